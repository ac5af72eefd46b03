/*
 * Wraps one commons-net FTPClient session behind FtpConnection. connect builds a fresh plain or
 * FTPS client from the host, port, timeout, passive, verbose and secure values set beforehand.
 * login then authenticates and, for FTPS, protects the data channel. Each operation turns a false
 * or null result from the library into an FtpException, or an FtpFileException for file and folder
 * commands, carrying the server's last reply. The stream methods leave the transfer open until the
 * caller closes the stream and calls finishTransfer.
 */
package com.briviro.ftpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * One FTP session over commons-net; explicit FTPS (PBSZ 0, PROT P) when setSecure(true) was
 * called before connect().
 */
public class FtpClient implements FtpConnection {
	String host;
	int port = 21;
	/**
	 * Zero means no connect or read timeout.
	 */
	int timeout = 0;
	boolean passive = false;
	boolean verbose = false;
	boolean secure = false;
	boolean loggedIn = false;
	/**
	 * Tracks the last type set through setTransferType; it stays false until then.
	 */
	boolean binary = false;
	FTPClient ftp = null;

	public FtpClient(String host) {
		this.host = host;
	}

	/**
	 * FTPClient keeps its raw data connections and control output to itself; these open them.
	 */
	static class PlainFtp extends FTPClient {
		Socket openData(String command) throws IOException {
			return _openDataConnection_(command, null);
		}

		void flushControl() throws IOException {
			_controlOutput_.flush();
		}
	}

	/**
	 * Gives the FTPS client the same access as PlainFtp, since FTPSClient is a separate subclass
	 * of FTPClient.
	 */
	static class SecureFtp extends FTPSClient {
		Socket openData(String command) throws IOException {
			return _openDataConnection_(command, null);
		}

		void flushControl() throws IOException {
			_controlOutput_.flush();
		}
	}

	public void connect() throws IOException {
		// A new client is built on each connect, so settings made before connect apply to it; FTPS
		// needs setSecure to be called first.
		ftp = secure ? (FTPClient) new SecureFtp() : new PlainFtp();
		if (verbose) {
			ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
		}
		ftp.setConnectTimeout(timeout);
		ftp.connect(host, port);
		// The read timeout is set after connecting because the control socket exists only then.
		ftp.setSoTimeout(timeout);
		// A greeting that is not 2xx closes the socket and reports the server's reply.
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = getLastResponse();
			ftp.disconnect();
			throw new FtpException(reply);
		}
		// Reapplies the passive choice, which setPassiveMode could only store while no client
		// existed.
		setPassiveMode(passive);
	}

	public void login(String user, String password) throws IOException {
		if (!ftp.login(user, password)) {
			throw new FtpLoginException(getLastResponse());
		}
		// PBSZ 0 and PROT P make later data connections use TLS too, not only the control channel.
		if (secure) {
			((FTPSClient) ftp).execPBSZ(0);
			((FTPSClient) ftp).execPROT("P");
		}
		loggedIn = true;
	}

	void check(boolean ok) throws IOException {
		if (!ok) {
			throw new FtpException(getLastResponse());
		}
	}

	void checkFile(boolean ok) throws IOException {
		if (!ok) {
			throw new FtpFileException(getLastResponse());
		}
	}

	/**
	 * Lets the stream methods check for null and return the stream in one call; commons-net gives
	 * null when the server refuses the transfer.
	 */
	Object checkFile(Object stream) throws IOException {
		checkFile(stream != null);
		return stream;
	}

	public void rename(String from, String to) throws IOException {
		checkFile(ftp.rename(from, to));
	}

	public boolean isConnected() {
		return ftp != null && ftp.isConnected();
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
		checkFile(ftp.changeWorkingDirectory(path));
	}

	public String getWorkingDirectory() {
		// Null when PWD gets no usable reply or fails with an I/O error.
		try {
			return ftp.printWorkingDirectory();
		} catch (IOException e) {
			return null;
		}
	}

	public String getLastResponse() {
		// Empty when no client exists yet or no reply has been read.
		return ftp == null || ftp.getReplyString() == null ? "" : ftp.getReplyString().trim();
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

	public BufferedInputStream retrieveStream(String path) throws IOException {
		return new BufferedInputStream((InputStream) checkFile(ftp.retrieveFileStream(path)));
	}

	/**
	 * REST offset, then RETR.
	 */
	public BufferedInputStream retrieveStreamAt(String path, long offset) throws IOException {
		// The offset is used by the next transfer command, so it is set right before the RETR.
		ftp.setRestartOffset(offset);
		return retrieveStream(path);
	}

	public BufferedWriter storeWriter(String path) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(storeStream(path)));
	}

	public BufferedOutputStream storeStream(String path) throws IOException {
		// The caller must close the returned stream and then call finishTransfer to read the final
		// reply.
		return new BufferedOutputStream((OutputStream) checkFile(ftp.storeFileStream(path)));
	}

	public BufferedWriter appendWriter(String path) throws IOException {
		return new BufferedWriter(new OutputStreamWriter(appendStream(path)));
	}

	public BufferedOutputStream appendStream(String path) throws IOException {
		return new BufferedOutputStream((OutputStream) checkFile(ftp.appendFileStream(path)));
	}

	InputStream openData(String command) throws IOException {
		// Opens the data connection for a listing command directly, bypassing FTPClient's parsers;
		// only the input side is used.
		Socket socket = secure ? ((SecureFtp) ftp).openData(command) : ((PlainFtp) ftp).openData(command);
		check(socket != null);
		return socket.getInputStream();
	}

	/**
	 * The LIST of the working folder.
	 */
	public BufferedInputStream openListStream() throws IOException {
		return new BufferedInputStream(openData("LIST"));
	}

	/**
	 * The NLST of the working folder.
	 */
	public BufferedInputStream openDataStream() throws IOException {
		return new BufferedInputStream(openData("NLST"));
	}

	/**
	 * Reads the reply that ends the transfer whose stream was closed.
	 */
	public void finishTransfer() throws IOException {
		// Must follow closing a stream from a stream method, openListStream or openDataStream;
		// completePendingCommand reads the reply that ends that transfer.
		check(ftp.completePendingCommand());
	}

	public boolean isLoggedIn() {
		return loggedIn && isConnected();
	}

	public void makeDirectory(String path) throws IOException {
		checkFile(ftp.makeDirectory(path));
	}

	public void deleteFile(String path) throws IOException {
		checkFile(ftp.deleteFile(path));
	}

	public void removeDirectory(String path) throws IOException {
		checkFile(ftp.removeDirectory(path));
	}

	public void setRestartOffset(long offset) throws IOException {
		ftp.setRestartOffset(offset);
	}

	/**
	 * Whether a NOOP is answered.
	 */
	public boolean isAlive() throws IOException {
		return isConnected() && ftp.sendNoOp();
	}

	public boolean isBinaryMode() throws IOException {
		return binary;
	}

	public void abort() throws IOException {
		check(ftp.abort());
	}

	/**
	 * "A" for text, "I" for binary.
	 */
	public void setTransferType(String type) throws IOException {
		// Any value other than "I" selects ASCII.
		binary = type.equals("I");
		check(ftp.setFileType(binary ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
	}

	public void noop() throws IOException {
		check(ftp.sendNoOp());
	}

	/**
	 * Stores the local file under its own name in the working folder.
	 */
	public void uploadFile(String localPath) throws IOException {
		File file = new File(localPath);
		InputStream in = new FileInputStream(file);
		try {
			// Stored under the file's name, not its path, in the working folder.
			checkFile(ftp.storeFile(file.getName(), in));
		} finally {
			in.close();
		}
	}

	/**
	 * Sends a raw command line; the reply is in getLastResponse.
	 */
	public void sendCommand(String command) throws IOException {
		// The reply code is not checked here, so a refused command does not throw.
		ftp.sendCommand(command);
	}

	public void logout() throws IOException {
		loggedIn = false;
		check(ftp.logout());
	}

	public void flush() throws IOException {
		// Sends any commands written to the control channel but not yet flushed.
		if (secure) {
			((SecureFtp) ftp).flushControl();
		} else {
			((PlainFtp) ftp).flushControl();
		}
	}

	public void disconnect() throws IOException {
		loggedIn = false;
		// loggedIn is cleared in every case; the socket is closed only if it is connected.
		if (isConnected()) {
			ftp.disconnect();
		}
	}

	public void setPassiveMode(boolean passive) {
		this.passive = passive;
		// Before connect, only the choice is stored, and connect applies it.
		if (ftp != null && passive) {
			ftp.enterLocalPassiveMode();
		} else if (ftp != null) {
			ftp.enterLocalActiveMode();
		}
	}

	/**
	 * Prints the dialogue with the server to System.out, passwords left out.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isSecure() {
		return secure;
	}
}
