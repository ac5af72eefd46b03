/*
 * Stand-in for the site the applet is served from: starts on loopback an FTP server (Apache
 * FtpServer, explicit FTPS on the same port with a keystore made by keytool at start), an SFTP
 * server (Apache MINA SSHD) and SerfoServer, each over a folder of a new temporary folder, then
 * AppletHost with the parameters that point the applet at them (FTPS unless useSerfo= is given;
 * other name=value arguments are passed on). The tests start the same servers through it.
 */

package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class LocalServers {
	public static final String USER = "user";
	public static final String PASSWORD = "secret";
	public static final String STORE_PASSWORD = "changeit";

	/**
	 * A PKCS12 keystore with a self-signed key for localhost, made by the JDK's keytool.
	 */
	public static File makeKeystore(File dir) throws Exception {
		File store = new File(dir, "localhost.p12");
		if (!store.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
					"CN=localhost", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass",
					STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		return store;
	}

	/**
	 * An FTP server on 127.0.0.1 (port 0: a free one) for USER/PASSWORD with write access to
	 * root; with a keystore it also takes AUTH TLS.
	 */
	public static FtpServer startFtp(File root, int port, File keystore) throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		if (keystore != null) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystoreType("PKCS12");
			ssl.setKeystorePassword(STORE_PASSWORD);
			ssl.setKeyPassword(STORE_PASSWORD);
			listener.setSslConfiguration(ssl.createSslConfiguration());
			listener.setImplicitSsl(false);
		}
		serverFactory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.getAbsolutePath());
		List authorities = new ArrayList();
		authorities.add(new WritePermission());
		user.setAuthorities(authorities);
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		FtpServer server = serverFactory.createServer();
		server.start();
		return server;
	}

	public static int port(FtpServer server) {
		return ((DefaultFtpServer) server).getListener("default").getPort();
	}

	/**
	 * An SFTP server on 127.0.0.1 (port 0: a free one) for USER/PASSWORD over root; its host key
	 * is kept in keyDir.
	 */
	public static SshServer startSftp(File root, int port, File keyDir) throws IOException {
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(keyDir, "hostkey.ser").toPath()));
		server.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String password, ServerSession session) {
				return USER.equals(user) && PASSWORD.equals(password);
			}
		});
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File root = Files.createTempDirectory("localservers").toFile();
		File ftpRoot = new File(root, "ftp");
		File sftpRoot = new File(root, "sftp");
		File httpRoot = new File(root, "http");
		ftpRoot.mkdirs();
		sftpRoot.mkdirs();
		httpRoot.mkdirs();
		Files.write(new File(ftpRoot, "welcome.txt").toPath(), "Served by the local FTP server.\n".getBytes());
		Files.write(new File(sftpRoot, "welcome.txt").toPath(), "Served by the local SFTP server.\n".getBytes());
		File keystore = makeKeystore(root);
		System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
		FtpServer ftp = startFtp(ftpRoot, 0, keystore);
		SshServer sftp = startSftp(sftpRoot, 0, root);
		SerfoServer http = new SerfoServer(httpRoot, 0);
		Hashtable parameters = new Hashtable();
		parameters.put("server", "127.0.0.1");
		parameters.put("username", USER);
		parameters.put("password", PASSWORD);
		parameters.put("useSerfo", "FTPS");
		parameters.put("SerfoLocation", "http://127.0.0.1:" + http.getPort() + "/upload");
		parameters.put("sendLogsToURL", "http://127.0.0.1:" + http.getPort() + "/logs");
		for (int i = 0; i < args.length; i++) {
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		if (!parameters.containsKey("port")) {
			boolean sftpMode = "SFTP".equalsIgnoreCase((String) parameters.get("useSerfo"));
			parameters.put("port", "" + (sftpMode ? sftp.getPort() : port(ftp)));
		}
		System.out.println("FTP and FTPS on 127.0.0.1:" + port(ftp) + " over " + ftpRoot);
		System.out.println("SFTP on 127.0.0.1:" + sftp.getPort() + " over " + sftpRoot);
		System.out.println("HTTP receiver on 127.0.0.1:" + http.getPort() + " over " + httpRoot);
		Vector list = new Vector();
		for (Enumeration e = parameters.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			list.addElement(name + "=" + parameters.get(name));
		}
		String[] hostArgs = new String[list.size()];
		list.copyInto(hostArgs);
		AppletHost.main(hostArgs);
	}
}
