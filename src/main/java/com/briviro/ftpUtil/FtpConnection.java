/*
 * Declares the operations of an FTP client connection: connection settings (host, port, timeout,
 * passive and secure flags, verbosity), connecting and logging in, remote directory and file
 * commands, and transfers exposed as buffered readers, writers and streams. It holds no code of
 * its own, so an implementation supplies all behaviour and state. Most operations declare
 * IOException, so callers must handle those failures, and the package's FtpException types are
 * IOException subtypes that fit these signatures.
 */
package com.briviro.ftpUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

public interface FtpConnection {
	/**
	 * Interface members are implicitly public and abstract, so the explicit modifiers here and
	 * below change nothing.
	 */
	public abstract void rename(String from, String to) throws IOException;

	public abstract void login(String user, String password) throws IOException;

	public abstract boolean isConnected();

	public abstract String getHost();

	public abstract void setPort(int port);

	public abstract void changeDirectory(String path) throws IOException;

	public abstract String getWorkingDirectory();

	public abstract String getLastResponse();

	public abstract int getTimeout();

	/**
	 * Retrieve, store and append each return a buffered stream, reader or writer for the
	 * path. Ending a transfer is a separate call, finishTransfer.
	 */
	public abstract BufferedReader retrieveReader(String path) throws IOException;

	public abstract BufferedInputStream retrieveStream(String path)
			throws IOException;

	/**
	 * The offset is a long, so positions beyond the int range of about two gigabytes can be given.
	 */
	public abstract BufferedInputStream retrieveStreamAt(String path, long offset)
			throws IOException;

	public abstract BufferedWriter storeWriter(String path) throws IOException;

	public abstract BufferedOutputStream storeStream(String path) throws IOException;

	public abstract BufferedWriter appendWriter(String path) throws IOException;

	public abstract BufferedOutputStream appendStream(String path) throws IOException;

	public abstract BufferedInputStream openListStream() throws IOException;

	public abstract BufferedInputStream openDataStream() throws IOException;

	public abstract void finishTransfer() throws IOException;

	public abstract boolean isLoggedIn();

	public abstract void makeDirectory(String path) throws IOException;

	public abstract void deleteFile(String path) throws IOException;

	public abstract void setRestartOffset(long offset) throws IOException;

	/**
	 * Unlike isConnected and isLoggedIn, isAlive declares IOException, so callers must handle a
	 * failure from it.
	 */
	public abstract boolean isAlive() throws IOException;

	public abstract boolean isBinaryMode() throws IOException;

	public abstract void abort() throws IOException;

	public abstract void setTransferType(String type) throws IOException;

	public abstract void noop() throws IOException;

	public abstract void removeDirectory(String path) throws IOException;

	public abstract void uploadFile(String localPath) throws IOException;

	public abstract void sendCommand(String command) throws IOException;

	public abstract void logout() throws IOException;

	public abstract void flush() throws IOException;

	public abstract void connect() throws IOException;

	public abstract void disconnect() throws IOException;

	public abstract void setPassiveMode(boolean passive);

	public abstract void setVerbose(boolean verbose);

	public abstract void setTimeout(int timeout);

	public abstract int getPort();

	public abstract void setSecure(boolean secure);

	public abstract boolean isSecure();

}
