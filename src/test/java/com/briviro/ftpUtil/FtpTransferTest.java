/*
 * Tests TransferSettings upload and download tasks, FtpZipSender and FtpClient against a local FTP
 * server that also offers TLS. The server and its keystore are made once, and the JVM trust store
 * points at the generated PKCS12 file so FTPS handshakes accept the local certificate. Each test
 * logs a passive-mode client into a fresh remote subfolder, hands it to TransferSettings through
 * TestView with a fresh local folder, and disconnects it afterward. CuttingClient and cutAfter
 * break streams at set byte counts to drive the retry and resume paths.
 */
package com.briviro.ftpUtil;

import static org.junit.jupiter.api.Assertions.*;

import standin.LocalServers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;

import org.apache.ftpserver.FtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FtpTransferTest {
	static File base;
	static FtpServer server;
	File remote;
	File local;
	TestView view;
	TransferSettings settings;

	@BeforeAll
	static void startServer() throws Exception {
		base = Files.createTempDirectory("ftptest").toFile();
		server = LocalServers.startFtp(base, 0, LocalServers.makeKeystore(base));
		// System-wide trust store for TLS clients in this JVM, set before any FTPS connection is
		// made.
		System.setProperty("javax.net.ssl.trustStore", new File(base, "localhost.p12").getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", LocalServers.STORE_PASSWORD);
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	@BeforeEach
	void connect() throws Exception {
		remote = Files.createTempDirectory(base.toPath(), "remote").toFile();
		local = Files.createTempDirectory("local").toFile();
		view = new TestView();
		// TestView builds the settings and holds the status, disabled-control count and cancel
		// switch the tests read.
		settings = view.settings(local, login(new FtpClient("127.0.0.1")));
	}

	@AfterEach
	void disconnect() throws IOException {
		settings.connection.disconnect();
	}

	/**
	 * Works for any FtpClient subclass, so CuttingClient reuses it; the client ends up in this
	 * test's remote folder.
	 */
	FtpConnection login(FtpClient client) throws IOException {
		client.setPort(LocalServers.port(server));
		client.setPassiveMode(true);
		client.connect();
		client.login(LocalServers.USER, LocalServers.PASSWORD);
		client.changeDirectory(remote.getName());
		return client;
	}

	/**
	 * Creates parent folders, then fills the file with random bytes seeded by its size, so the
	 * same size always gives the same content; size 0 gives an empty file.
	 */
	static byte[] write(File file, int size) throws IOException {
		file.getParentFile().mkdirs();
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		Files.write(file.toPath(), data);
		return data;
	}

	static void assertSame(File expected, File actual) throws IOException {
		// Byte-for-byte comparison, with the actual path as the failure message.
		assertArrayEquals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()), actual.getPath());
	}

	/**
	 * One or two entries; a null b leaves just a.
	 */
	static Vector names(String a, String b) {
		Vector v = new Vector();
		v.addElement(a);
		if (b != null) {
			v.addElement(b);
		}
		return v;
	}

	@Test
	void uploadTaskSendsFilesAndFoldersWhole() throws Exception {
		write(new File(local, "a.bin"), 300000);
		write(new File(local, "dir/b.bin"), 1000);
		// An empty file must still be created and counted.
		write(new File(local, "dir/sub/c.bin"), 0);
		settings.new UploadTask(names(new File(local, "a.bin").getPath(), new File(local, "dir").getPath())).run();
		TransferSettings.TransferStatus status = view.status;
		assertTrue(status.isDone());
		assertEquals(3, status.getFileCount());
		// 300000 + 1000 + 0 = 301000 bytes over three files.
		assertEquals(301000, status.getTotalSize());
		assertEquals(301000, status.getCountBytes());
		assertEquals("", status.getErrors());
		assertSame(new File(local, "a.bin"), new File(remote, "a.bin"));
		assertSame(new File(local, "dir/b.bin"), new File(remote, "dir/b.bin"));
		assertSame(new File(local, "dir/sub/c.bin"), new File(remote, "dir/sub/c.bin"));
		// Every control disabled during the task is enabled again, and busy is cleared.
		assertEquals(0, view.controlsDisabled);
		assertFalse(settings.busy);
	}

	@Test
	void cancelStopsTheFileMovingAndSkipsTheRest() throws Exception {
		write(new File(local, "one.bin"), 300000);
		write(new File(local, "two.bin"), 300000);
		// TestView cancels when bytes first move: one.bin is left short, two.bin is never started,
		// and the control connection stays usable.
		view.cancelOnFirstBytes = true;
		settings.new UploadTask(names(new File(local, "one.bin").getPath(), new File(local, "two.bin").getPath())).run();
		assertTrue(view.status.isDone());
		assertTrue(new File(remote, "one.bin").length() < 300000);
		assertFalse(new File(remote, "two.bin").exists());
		assertTrue(settings.connection.isAlive());
	}

	@Test
	void characterViewSendsTextInAsciiMode() throws Exception {
		File text = new File(local, "t.txt");
		Files.write(text.toPath(), "one\ntwo\nthree\n".getBytes());
		// Character view sends ASCII: the text arrives with its \n line ends and the client is
		// left out of binary mode.
		settings.characterView = true;
		TransferSettings.UploadTask task = settings.new UploadTask(names(text.getPath(), null));
		task.setTargetName("renamed.txt");
		task.run();
		assertEquals("one\ntwo\nthree\n", new String(Files.readAllBytes(new File(remote, "renamed.txt").toPath())));
		assertFalse(((FtpClient) settings.connection).isBinaryMode());
	}

	@Test
	void downloadTaskFetchesFilesAndFolders() throws Exception {
		write(new File(remote, "x.bin"), 200000);
		write(new File(remote, "d/y.bin"), 5000);
		write(new File(remote, "d/e/z.bin"), 7);
		settings.new DownloadTask(names("x.bin", "d/")).run();
		assertTrue(view.status.isDone());
		// 200000 + 5000 + 7 = 205007 bytes in three files, from one file and a two-level folder.
		assertEquals(205007, view.status.getTotalSize());
		assertEquals(3, view.status.getFileCount());
		assertSame(new File(remote, "x.bin"), new File(local, "x.bin"));
		assertSame(new File(remote, "d/y.bin"), new File(local, "d/y.bin"));
		assertSame(new File(remote, "d/e/z.bin"), new File(local, "d/e/z.bin"));
		// After walking into d/ and d/e/, the working directory is back at the test's remote
		// folder.
		assertEquals(remote.getName(), new File(settings.connection.getWorkingDirectory()).getName());
	}

	/**
	 * A connection whose first upload and first download break after 100000 bytes; the upload's
	 * last 10000 of them, still in flight, never arrive.
	 */
	class CuttingClient extends FtpClient {
		/**
		 * Counts storeStream and retrieveStream calls together; only the first store, and a
		 * retrieve made while the count is still 1 or less, are cut.
		 */
		int cuts = 0;

		CuttingClient() {
			super("127.0.0.1");
		}

		public BufferedOutputStream storeStream(String path) throws IOException {
			final BufferedOutputStream out = super.storeStream(path);
			if (cuts++ > 0) {
				return out;
			}
			// Buffer size 1 makes any write of one byte or more pass straight to the filter, so
			// each write call sees the caller's own chunk sizes.
			return new BufferedOutputStream(new FilterOutputStream(out) {
				int sent = 0;

				public void write(byte[] b, int off, int len) throws IOException {
					// A write that would pass 100000 bytes closes the real stream and marks it
					// broken with sent = -1, so this and every later call throw.
					if (sent + len > 100000) {
						out.close();
						sent = -1;
					}
					broken();
					// Chunks starting at 90000 or more are counted but dropped, so the server
					// stores fewer bytes than the client counted as sent; a chunk starting below
					// 90000 is written whole.
					if (sent < 90000) {
						out.write(b, off, len);
					}
					sent += len;
				}

				// a broken socket fails on flush and close too
				public void flush() throws IOException {
					broken();
					out.flush();
				}

				public void close() throws IOException {
					broken();
					out.close();
				}

				void broken() throws SocketException {
					if (sent < 0) {
						throw new SocketException("Broken pipe");
					}
				}
			}, 1);
		}

		public BufferedInputStream retrieveStream(String path) throws IOException {
			BufferedInputStream in = super.retrieveStream(path);
			// Cut only while at most one earlier store or retrieve has been made; later retrieves
			// pass through.
			if (cuts++ > 1) {
				return in;
			}
			return cutAfter(in, 100000);
		}
	}

	/**
	 * A stream that breaks after limit bytes.
	 */
	static BufferedInputStream cutAfter(BufferedInputStream in, final int limit) {
		// Each read is capped at the bytes left before limit, and once limit is reached the next
		// read throws: with limit 100000 and 60000 already read, a request for 65536 is cut to
		// 40000.
		return new BufferedInputStream(new FilterInputStream(in) {
			int read = 0;

			public int read(byte[] b, int off, int len) throws IOException {
				if (read >= limit) {
					throw new SocketException("cut");
				}
				int n = super.read(b, off, Math.min(len, limit - read));
				read += n;
				return n;
			}
		});
	}

	@Test
	void cutOffTransfersResumeWithAppendAndRestart() throws Exception {
		// The default connection is closed and replaced by a CuttingClient logged into the same
		// folder.
		settings.connection.disconnect();
		settings.connection = login(new CuttingClient());
		settings.maxRetries = 2;
		settings.waitRetry = 10;
		write(new File(local, "big.bin"), 250000);
		// 250000 bytes runs past the 100000 cut, yet the upload must finish identical with no
		// errors recorded.
		settings.new UploadTask(names(new File(local, "big.bin").getPath(), null)).run();
		assertSame(new File(local, "big.bin"), new File(remote, "big.bin"));
		assertEquals("", view.status.getErrors());
		// Deleting the local copy makes the download recreate it from the remote file, through its
		// own cut.
		new File(local, "big.bin").delete();
		settings.new DownloadTask(names("big.bin", null)).run();
		assertSame(new File(remote, "big.bin"), new File(local, "big.bin"));
		// Three store and retrieve calls in total reached the cutting client.
		assertEquals(3, ((CuttingClient) settings.connection).cuts);
		assertEquals("", view.status.getErrors());
	}

	@Test
	void zipAndSendUploadsTheArchiveAndDeletesIt() throws Exception {
		write(new File(local, "one.bin"), 3000);
		write(new File(local, "two.bin"), 4000);
		// Sender fields are set directly: the view for status, localDir, and the shared
		// connection.
		FtpZipSender sender = new FtpZipSender();
		sender.view = view;
		sender.localDir = local.getPath();
		sender.connection = settings.connection;
		// The archive is written in its own temp folder so its removal can be checked.
		File zip = new File(Files.createTempDirectory("zip").toFile(), "pack.zip");
		sender.zipAndSend(zip.getPath(), false, names(new File(local, "one.bin").getPath(), new File(local, "two.bin").getPath()));
		view.waitDone();
		// Removal of the local archive is polled for up to 100 × 50 ms after waitDone.
		for (int i = 0; i < 100 && zip.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(zip.exists());
		assertEquals("[one.bin, two.bin]", com.briviro.archive.ZipUtil.listEntries(new File(remote, "pack.zip")).toString());
	}

	@Test
	void ftpClientCommandsAndRefusals() throws Exception {
		FtpClient client = new FtpClient("127.0.0.1");
		client.setPort(LocalServers.port(server));
		client.connect();
		try {
			// A wrong password raises FtpLoginException carrying the 530 reply.
			client.login(LocalServers.USER, "wrong");
			fail("login with a wrong password");
		} catch (FtpLoginException e) {
			assertTrue(e.getMessage().startsWith("530"), e.getMessage());
		}
		FtpConnection ftp = settings.connection;
		try {
			// RETR of a missing file raises FtpFileException with the 550 reply.
			ftp.retrieveStream("missing.bin");
			fail("RETR of a missing file");
		} catch (FtpFileException e) {
			assertTrue(e.getMessage().startsWith("550"), e.getMessage());
		}
		ftp.makeDirectory("made");
		assertTrue(new File(remote, "made").isDirectory());
		write(new File(remote, "old.txt"), 10);
		ftp.rename("old.txt", "new.txt");
		assertTrue(new File(remote, "new.txt").exists());
		ftp.deleteFile("new.txt");
		assertFalse(new File(remote, "new.txt").exists());
		ftp.removeDirectory("made");
		assertFalse(new File(remote, "made").exists());
		// Only the reply format is checked: three digits followed by a space or, for a multi-line
		// reply, a hyphen.
		ftp.sendCommand("SITE CHMOD 644 x");
		assertTrue(ftp.getLastResponse().matches("\\d\\d\\d[ -].*"), ftp.getLastResponse());
		assertTrue(ftp.isAlive());
		client.disconnect();
	}

	@Test
	void ftpsLogsInAndUploadsOverTls() throws Exception {
		FtpClient client = new FtpClient("127.0.0.1");
		// Secure mode is set before login so the session runs over TLS, trusting the store set up
		// in startServer.
		client.setSecure(true);
		login(client);
		File file = new File(local, "secure.bin");
		write(file, 20000);
		client.setTransferType("I");
		client.uploadFile(file.getPath());
		assertSame(file, new File(remote, "secure.bin"));
		// The wrapped Apache Commons Net client must be its FTPS variant.
		assertTrue(client.ftp instanceof org.apache.commons.net.ftp.FTPSClient);
		client.disconnect();
	}
}
