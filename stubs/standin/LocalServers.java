/*
 * Stand-in for the site the applet is served from: starts on loopback an FTP server (Apache
 * FtpServer, explicit FTPS on the same port with a keystore made by keytool at start) over a
 * folder, and the helpers the tests use to start the same servers.
 */

package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
}
