package com.briviro.ftpUtil;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One SFTP session over JSch, with the contract of an FTP connection.
 */
public class SftpClient implements FtpConnection {
	String host;
	int port = 22;
	int timeout = 0;
	boolean connected = false;
	long restartOffset = 0;
	String lastResponse = "";
	Session session = null;
	ChannelSftp sftp = null;

	public SftpClient(String host) {
		this.host = host;
	}

	/**
	 * SFTP has no step before the login: the session opens there.
	 */
	public void connect() throws IOException {
		connected = true;
	}

	/**
	 * Opens the session and the sftp channel.
	 */
	public void login(String user, String password) throws IOException {
		try {
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setTimeout(timeout);
			session.connect();
			sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			lastResponse = "230 " + user + " logged in";
		} catch (JSchException e) {
			lastResponse = e.getMessage();
			if (String.valueOf(e.getMessage()).indexOf("Auth") != -1) {
				throw new FtpLoginException(e.getMessage());
			}
			throw new FtpException(e.getMessage());
		}
	}

	FtpFileException refused(SftpException e) {
		lastResponse = e.getMessage();
		return new FtpFileException(e.getMessage());
	}

	public void rename(String from, String to) throws IOException {
		try {
			sftp.rename(from, to);
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public boolean isConnected() {
		return connected || isLoggedIn();
	}

	public String getHost() {
		return host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void changeDirectory(String path) throws IOException {
		try {
			sftp.cd(path);
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public String getWorkingDirectory() {
		try {
			return sftp.pwd();
		} catch (SftpException e) {
			return null;
		}
	}

	public String getLastResponse() {
		return lastResponse;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public BufferedReader retrieveReader(String path) throws IOException {
		return new BufferedReader(new InputStreamReader(retrieveStream(path)));
	}

	/**
	 * Starts at the restart offset, if one was set, and clears it.
	 */
	public BufferedInputStream retrieveStream(String path) throws IOException {
		try {
			long offset = restartOffset;
			restartOffset = 0;
			return new BufferedInputStream(sftp.get(path, null, offset));
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public BufferedInputStream retrieveStreamAt(String path, long offset) throws IOException {
		setRestartOffset(offset);
		return retrieveStream(path);
	}

	public BufferedWriter storeWriter(String path) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(storeStream(path)));
	}

	public BufferedOutputStream storeStream(String path) throws IOException {
		return put(path, ChannelSftp.OVERWRITE);
	}

	BufferedOutputStream put(String path, int mode) throws IOException {
		try {
			return new BufferedOutputStream(sftp.put(path, mode));
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public BufferedWriter appendWriter(String path) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(appendStream(path)));
	}

	public BufferedOutputStream appendStream(String path) throws IOException {
		return put(path, ChannelSftp.APPEND);
	}

	/**
	 * The working folder's entries as long (ls -l) names, one a line.
	 */
	public BufferedInputStream openListStream() throws IOException {
		return list(true);
	}

	/**
	 * The working folder's names, one a line.
	 */
	public BufferedInputStream openDataStream() throws IOException {
		return list(false);
	}

	BufferedInputStream list(boolean longNames) throws IOException {
		try {
			Vector entries = sftp.ls(".");
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < entries.size(); i++) {
				ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) entries.elementAt(i);
				text.append((longNames ? entry.getLongname() : entry.getFilename()) + "\r\n");
			}
			return new BufferedInputStream(new ByteArrayInputStream(text.toString().getBytes("UTF-8")));
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	/**
	 * SFTP sends no closing reply: a transfer is over when its stream is closed.
	 */
	public void finishTransfer() throws IOException {
	}

	public boolean isLoggedIn() {
		return sftp != null && sftp.isConnected();
	}

	public void makeDirectory(String path) throws IOException {
		try {
			sftp.mkdir(path);
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public void deleteFile(String path) throws IOException {
		try {
			sftp.rm(path);
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public void removeDirectory(String path) throws IOException {
		try {
			sftp.rmdir(path);
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	public void setRestartOffset(long offset) throws IOException {
		restartOffset = offset;
	}

	/**
	 * Whether the server answers a path request.
	 */
	public boolean isAlive() throws IOException {
		try {
			return isLoggedIn() && sftp.realpath(".") != null;
		} catch (SftpException e) {
			return false;
		}
	}

	/**
	 * SFTP always moves the bytes as they are.
	 */
	public boolean isBinaryMode() throws IOException {
		return true;
	}

	/**
	 * SFTP has no abort: a transfer ends when its stream is closed.
	 */
	public void abort() throws IOException {
	}

	/**
	 * SFTP has no transfer type: the bytes go as they are, whatever the type.
	 */
	public void setTransferType(String type) throws IOException {
	}

	public void noop() throws IOException {
		if (!isAlive()) {
			throw new FtpException("no answer");
		}
	}

	/**
	 * Stores the local file under its own name in the working folder.
	 */
	public void uploadFile(String localPath) throws IOException {
		try {
			sftp.put(localPath, new File(localPath).getName());
		} catch (SftpException e) {
			throw refused(e);
		}
	}

	/**
	 * Understands "SITE CHMOD mode path"; the answer is in getLastResponse.
	 */
	public void sendCommand(String command) throws IOException {
		StringTokenizer st = new StringTokenizer(command, " ");
		if (st.countTokens() < 4 || !st.nextToken().equalsIgnoreCase("SITE") || !st.nextToken().equalsIgnoreCase("CHMOD")) {
			lastResponse = "502 Command not implemented: " + command;
			return;
		}
		String mode = st.nextToken();
		String path = st.nextToken("").trim();
		try {
			sftp.chmod(Integer.parseInt(mode, 8), path);
			lastResponse = "200 CHMOD " + mode + " " + path;
		} catch (SftpException e) {
			lastResponse = "550 " + e.getMessage();
		} catch (NumberFormatException e) {
			lastResponse = "501 Bad mode " + mode;
		}
	}

	public void logout() throws IOException {
		disconnect();
	}

	/**
	 * Each SFTP request is sent whole: nothing waits to be flushed.
	 */
	public void flush() throws IOException {
	}

	public void disconnect() throws IOException {
		connected = false;
		if (sftp != null) {
			sftp.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}

	/**
	 * SFTP runs over its one session: there are no active and passive modes.
	 */
	public void setPassiveMode(boolean passive) {
	}

	/**
	 * Prints the session's log to System.out.
	 */
	public void setVerbose(boolean verbose) {
		if (verbose) {
			JSch.setLogger(new Logger() {
				public boolean isEnabled(int level) {
					return true;
				}

				public void log(int level, String message) {
					System.out.println(message);
				}
			});
		}
	}

	/**
	 * SFTP is always encrypted.
	 */
	public void setSecure(boolean secure) {
	}

	public boolean isSecure() {
		return true;
	}
}
