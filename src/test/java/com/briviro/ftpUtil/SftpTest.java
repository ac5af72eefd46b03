/*
 * Drives SftpClient and the TransferSettings batches against one local SSH server, started once
 * for the whole class and serving the base temp folder. Each test gets a fresh remote folder under
 * base and a fresh local folder. It then logs in and changes into the remote folder, so listings
 * and relative names resolve there. The files on disk are compared on both sides.
 */
package com.briviro.ftpUtil;

import static org.junit.jupiter.api.Assertions.*;

import standin.LocalServers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SftpTest {
	static File base;
	static SshServer server;
	File remote;
	File local;
	TestView view;
	TransferSettings settings;

	@BeforeAll
	static void startServer() throws Exception {
		base = Files.createTempDirectory("sftptest").toFile();
		// Port 0 picks a free port, and login reads it back with getPort.
		server = LocalServers.startSftp(base, 0, base);
	}

	@AfterAll
	static void stopServer() throws IOException {
		server.stop();
	}

	@BeforeEach
	void connect() throws Exception {
		remote = Files.createTempDirectory(base.toPath(), "remote").toFile();
		local = Files.createTempDirectory("local").toFile();
		view = new TestView();
		settings = view.settings(local, login(new SftpClient("127.0.0.1"), LocalServers.PASSWORD));
	}

	@AfterEach
	void disconnect() throws IOException {
		settings.connection.disconnect();
	}

	FtpConnection login(SftpClient client, String password) throws IOException {
		client.setPort(server.getPort());
		// For SFTP, connect only sets a flag; the session and channel open in login.
		client.connect();
		client.login(LocalServers.USER, password);
		// The remote folder is reached by its bare name from the folder the login lands in.
		client.changeDirectory(remote.getName());
		return client;
	}

	@Test
	void refusedLoginIsALoginException() throws Exception {
		try {
			login(new SftpClient("127.0.0.1"), "wrong");
			fail("login with a wrong password");
		} catch (FtpLoginException e) {
			// login turns a JSch failure whose message holds "Auth" into FtpLoginException.
			assertTrue(e.getMessage().indexOf("Auth") != -1, e.getMessage());
		}
	}

	@Test
	void listRemoteParsesTheLongNames() throws Exception {
		FtpTransferTest.write(new File(remote, "f.bin"), 1234);
		new File(remote, "sub").mkdir();
		FTPFile[] files = settings.listRemote();
		// listRemote drops "." and "..", so only the file and the folder count.
		assertEquals(2, files.length);
		FTPFile file = files[0].getName().equals("f.bin") ? files[0] : files[1];
		FTPFile folder = files[0] == file ? files[1] : files[0];
		assertEquals(1234, file.getSize());
		assertTrue(file.isFile());
		assertEquals("sub", folder.getName());
		assertTrue(folder.isDirectory());
	}

	@Test
	void uploadAndDownloadMoveFilesAndFolders() throws Exception {
		FtpTransferTest.write(new File(local, "a.bin"), 200000);
		FtpTransferTest.write(new File(local, "dir/sub/b.bin"), 3000);
		// listFiles yields dir, then dir/sub, then dir/sub/b.bin, so remoteName's relative names
		// create each folder before the file lands in it.
		settings.new UploadTask(FtpTransferTest.names(new File(local, "a.bin").getPath(), new File(local, "dir").getPath())).run();
		assertEquals("", view.status.getErrors());
		FtpTransferTest.assertSame(new File(local, "a.bin"), new File(remote, "a.bin"));
		FtpTransferTest.assertSame(new File(local, "dir/sub/b.bin"), new File(remote, "dir/sub/b.bin"));
		File back = Files.createTempDirectory("back").toFile();
		settings.localDir = back.getPath();
		settings.new DownloadTask(FtpTransferTest.names("a.bin", "dir/")).run();
		// The total is 200000 + 3000. Folder entries carry size -1 and are made locally without
		// adding bytes.
		assertEquals(203000, view.status.getCountBytes());
		FtpTransferTest.assertSame(new File(remote, "a.bin"), new File(back, "a.bin"));
		FtpTransferTest.assertSame(new File(remote, "dir/sub/b.bin"), new File(back, "dir/sub/b.bin"));
	}

	@Test
	void cutOffDownloadResumesAtItsOffset() throws Exception {
		// The first client is closed here because the AfterEach only disconnects whatever
		// connection settings holds at the end.
		settings.connection.disconnect();
		SftpClient cutting = new SftpClient("127.0.0.1") {
			boolean cut = false;

			public BufferedInputStream retrieveStream(String path) throws IOException {
				BufferedInputStream in = super.retrieveStream(path);
				if (cut) {
					return in;
				}
				cut = true;
				// Only the first retrieve is cut after 50000 bytes. The retry's retrieveStreamAt
				// goes through retrieveStream again and gets the whole stream from its offset.
				return FtpTransferTest.cutAfter(in, 50000);
			}
		};
		settings.connection = login(cutting, LocalServers.PASSWORD);
		// One retry is allowed (tries 0 < 1), and a 10 ms wait keeps the test short.
		settings.maxRetries = 1;
		settings.waitRetry = 10;
		FtpTransferTest.write(new File(remote, "big.bin"), 150000);
		settings.new DownloadTask(FtpTransferTest.names("big.bin", null)).run();
		assertEquals("", view.status.getErrors());
		FtpTransferTest.assertSame(new File(remote, "big.bin"), new File(local, "big.bin"));
	}

	@Test
	void renameDeleteAndChmodReachTheServer() throws Exception {
		FtpConnection sftp = settings.connection;
		FtpTransferTest.write(new File(remote, "old.txt"), 10);
		sftp.rename("old.txt", "new.txt");
		assertTrue(new File(remote, "new.txt").exists());
		// The mode is read as octal, so 600 gives rw------- for the owner only.
		sftp.sendCommand("SITE CHMOD 600 new.txt");
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(remote, "new.txt").toPath())));
		assertTrue(sftp.getLastResponse().startsWith("200"), sftp.getLastResponse());
		sftp.deleteFile("new.txt");
		assertFalse(new File(remote, "new.txt").exists());
		try {
			sftp.deleteFile("new.txt");
			fail("delete of a missing file");
		} catch (FtpFileException e) {
			// refused stores the server's message before throwing, so lastResponse is not empty.
			assertTrue(sftp.getLastResponse().length() > 0);
		}
	}
}
