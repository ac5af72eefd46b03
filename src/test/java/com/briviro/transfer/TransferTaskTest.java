package com.briviro.transfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransferTaskTest {
	static byte[] data(int n) {
		byte[] data = new byte[n];
		new Random(n).nextBytes(data);
		return data;
	}

	@Test
	void streamCopyFinishesWhole() {
		byte[] data = data(10000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransferTask task = new TransferTask("f", data.length, 0, new BufferedInputStream(new ByteArrayInputStream(data)),
				new BufferedOutputStream(out));
		final int[] notified = { 0 };
		task.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				notified[0]++;
			}
		});
		task.run();
		assertArrayEquals(data, out.toByteArray());
		assertTrue(task.isCancelled());
		assertFalse(task.isFailed());
		assertEquals(100, task.getPercent());
		assertTrue(notified[0] > 1);
	}

	@Test
	void streamCutOffIsFailedAndIncomplete() {
		byte[] data = data(5000);
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		OutputStream cut = new OutputStream() {
			public void write(int b) throws IOException {
				if (sink.size() >= 1024) {
					throw new SocketException("Connection reset");
				}
				sink.write(b);
			}
		};
		TransferTask task = new TransferTask("f", data.length, 0, new BufferedInputStream(new ByteArrayInputStream(data)),
				new BufferedOutputStream(cut, 1));
		task.setBufferSize(256);
		task.run();
		assertTrue(task.isFailed());
		assertTrue(task.isIncomplete());
		assertEquals(1024, task.getTransferred());
		assertEquals("Connection reset", task.getErrorMessage());
	}

	@Test
	void resumeAppendsToRandomAccessFile(@TempDir Path dir) throws Exception {
		byte[] data = data(3000);
		Path file = dir.resolve("part");
		Files.write(file, Arrays.copyOf(data, 1000));
		RandomAccessFile raf = new RandomAccessFile(file.toFile(), "rw");
		raf.seek(raf.length());
		TransferTask task = new TransferTask("part", data.length, 1000,
				new BufferedInputStream(new ByteArrayInputStream(Arrays.copyOfRange(data, 1000, 3000))), raf);
		task.run();
		assertArrayEquals(data, Files.readAllBytes(file));
		assertEquals(3000, task.getTransferred());
		assertEquals(2000, task.getSessionBytes());
		assertEquals(100, task.getPercent());
		assertFalse(task.isFailed());
	}

	@Test
	void characterModeCopiesTextExactly() {
		String text = "line one\nline two\r\n\u00e9t\u00e9\n";
		StringWriter out = new StringWriter();
		TransferTask task = new TransferTask("t", text.length(), 0, new BufferedReader(new StringReader(text)),
				new BufferedWriter(out));
		task.run();
		assertEquals(text, out.toString());
		assertTrue(task.isCancelled());
		assertFalse(task.isFailed());
		assertEquals(100, task.getPercent());
	}
}
