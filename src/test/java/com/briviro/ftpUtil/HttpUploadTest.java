/*
 * Runs uploads through the HTTP path of TransferSettings against a local HTTP receiver that writes
 * into the remote temp folder, then compares what arrived with what was sent. Each test builds
 * settings from a TestView with no FTP connection, so httpUrl decides every transfer. UploadTask
 * runs on the test thread, and the view keeps the batch's status for the checks.
 */
package com.briviro.ftpUtil;

import static org.junit.jupiter.api.Assertions.*;

import standin.SerfoServer;

import com.briviro.transfer.TransferTask;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpUploadTest {
	@TempDir
	Path remote;
	@TempDir
	Path local;
	SerfoServer server;
	TestView view;
	TransferSettings settings;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the server pick a free port, which getPort reads back below.
		server = new SerfoServer(remote.toFile(), 0);
		view = new TestView();
		settings = view.settings(local.toFile(), null);
		settings.httpUrl = "http://127.0.0.1:" + server.getPort() + "/upload";
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	TransferSettings.TransferStatus upload(String name, byte[] data) throws Exception {
		File file = local.resolve(name).toFile();
		Files.write(file.toPath(), data);
		Vector paths = new Vector();
		paths.addElement(file.getPath());
		settings.new UploadTask(paths).run();
		return view.status;
	}

	@Test
	void uploadsInChunksPlainAndGzipped() throws Exception {
		byte[] data = new byte[200000];
		new Random(3).nextBytes(data);
		// Because the URL already holds a "?", upload appends "&file=zipped.bin&op=NEW" rather
		// than starting a second query.
		settings.httpUrl += "?gz=true";
		assertEquals("", upload("zipped.bin", data).getErrors());
		assertArrayEquals(data, Files.readAllBytes(remote.resolve("zipped.bin")));
		settings.httpUrl = "http://127.0.0.1:" + server.getPort() + "/upload";
		// URLEncoder sends the space as "+", so the remote name checks that the receiver turns it
		// back into a space.
		TransferSettings.TransferStatus status = upload("plain name.bin", data);
		assertEquals("", status.getErrors());
		assertEquals(200000, status.getCountBytes());
		assertArrayEquals(data, Files.readAllBytes(remote.resolve("plain name.bin")));
		// The task is built directly so an observer can watch it. The assertion below needs the
		// last notification the task sends to see isCancelled true.
		final TransferTask task = new TransferTask("last.bin", data.length, 0, new BufferedInputStream(new ByteArrayInputStream(data)),
				null, new URL(settings.httpUrl + "?file=last.bin&op=NEW"), true);
		task.setSettings(settings);
		final boolean[] endSeen = { false };
		task.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				endSeen[0] = task.isCancelled();
			}
		});
		task.run();
		assertTrue(endSeen[0]);
	}

	@Test
	void zeroLengthFileArrivesEmpty() throws Exception {
		settings.httpUrl += "?gz=true";
		assertEquals("", upload("empty.bin", new byte[0]).getErrors());
		assertEquals(0, Files.size(remote.resolve("empty.bin")));
	}

	@Test
	void existingNameFailsWithoutOverwrite() throws Exception {
		upload("twice.txt", "first".getBytes());
		view.autoOverwrite = false;
		TransferSettings.TransferStatus status = upload("twice.txt", "second".getBytes());
		// TransferStatus.finish writes this line: the file name, the 6 bytes of "second" the task
		// counted, and the task's error message. The file keeps its first content.
		assertEquals("twice.txt 6 failed: error: twice.txt exists\n", status.getErrors());
		assertEquals("first", new String(Files.readAllBytes(remote.resolve("twice.txt"))));
		view.autoOverwrite = true;
		assertEquals("", upload("twice.txt", "second".getBytes()).getErrors());
		assertEquals("second", new String(Files.readAllBytes(remote.resolve("twice.txt"))));
	}
}
