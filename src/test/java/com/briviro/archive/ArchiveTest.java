/*
 * Tests for the archive helpers: a zip is built, listed and unpacked back, and the MD5 digest is
 * checked against known values and the JDK's own. The tests also cover case-insensitive string
 * sorting, scrambling that round-trips, and BMP decoding from files built by ImageIO or by hand.
 * Files go into a fresh JUnit temp folder or stay in memory.
 */
package com.briviro.archive;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveTest {
	@TempDir
	Path dir;

	@Test
	void zipCompressListAndExtractRoundTrip() throws Exception {
		File a = dir.resolve("a.txt").toFile();
		File b = dir.resolve("b.bin").toFile();
		Files.write(a.toPath(), "hello".getBytes());
		byte[] data = new byte[5000];
		new Random(1).nextBytes(data);
		Files.write(b.toPath(), data);
		Vector files = new Vector();
		files.addElement(a.getPath());
		// The temp folder itself sits between the two files; the assertion below expects only the
		// two names, so neither a folder entry nor a second copy of a file.
		files.addElement(dir.toString());
		files.addElement(b.getPath());
		File zip = dir.resolve("out.zip").toFile();
		ZipUtil.compress(zip, false, files);
		assertEquals("[a.txt, b.bin]", ZipUtil.listEntries(zip).toString());
		File out = dir.resolve("x").toFile();
		out.mkdir();
		ZipUtil.extract(zip, out.getPath());
		assertEquals("hello", new String(Files.readAllBytes(new File(out, "a.txt").toPath())));
		assertArrayEquals(data, Files.readAllBytes(new File(out, "b.bin").toPath()));
	}

	@Test
	void extractSkipsEntriesOutsideTheFolderAndKeepsSubfoldersInARelativeOne() throws Exception {
		File zip = dir.resolve("evil.zip").toFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// "../evil.txt" would land in dir, the parent of target; the assertion checks it was not
		// written.
		out.putNextEntry(new ZipEntry("../evil.txt"));
		out.write(1);
		out.putNextEntry(new ZipEntry("sub/ok.txt"));
		out.write(2);
		out.close();
		File target = dir.resolve("t").toFile();
		target.mkdir();
		ZipUtil.extract(zip, target.getPath());
		assertFalse(dir.resolve("evil.txt").toFile().exists());
		assertTrue(new File(target, "sub/ok.txt").exists());
		// A relative target resolves against the working directory, so extraction must also work
		// when the folder path is not absolute.
		File relative = new File("target/extract-" + System.nanoTime());
		relative.mkdirs();
		ZipUtil.extract(zip, relative.getPath());
		assertTrue(new File(relative, "sub/ok.txt").exists());
	}

	@Test
	void md5MatchesKnownDigestsAndSplitInput() throws Exception {
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", md5(new byte[0]));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", md5("abc".getBytes()));
		byte[] data = new byte[1000];
		new Random(2).nextBytes(data);
		Md5Digest digest = new Md5Digest();
		// Uneven pieces, 7 + 100 + 893 = 1000 bytes, must give the same digest as the JDK over the
		// whole array in one call.
		digest.updateRange(data, 0, 7);
		digest.updateRange(data, 7, 100);
		digest.updateRange(data, 107, 893);
		assertEquals(Md5Digest.toHex(MessageDigest.getInstance("MD5").digest(data)), Md5Digest.toHex(digest.digest()));
		// The same object is reused after digest(), so the known "abc" value only comes out if
		// digest() resets the state.
		digest.update("abc".getBytes());
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Digest.toHex(digest.digest()));
		MessageDigest java = MessageDigest.getInstance("MD5");
		// 300 blocks of 1 MiB are 314,572,800 bytes, or 2,516,582,400 bits, past the int range, so
		// the message length must be counted in a wider type.
		byte[] block = new byte[1 << 20];
		for (int i = 0; i < 300; i++) {
			digest.update(block);
			java.update(block);
		}
		assertEquals(Md5Digest.toHex(java.digest()), Md5Digest.toHex(digest.digest()));
	}

	static String md5(byte[] data) {
		Md5Digest digest = new Md5Digest();
		digest.update(data);
		return Md5Digest.toHex(digest.digest());
	}

	@Test
	void stringSorterIgnoresCase() {
		String[] names = { "beta", "Alpha", "gamma", "alpha2" };
		int[] order = StringSorter.sortedIndices(names);
		// Original positions in sorted order: Alpha is 1, alpha2 is 3, beta is 0, gamma is 2.
		assertArrayEquals(new int[] { 1, 3, 0, 2 }, order);
		StringSorter.sort(names);
		assertArrayEquals(new String[] { "Alpha", "alpha2", "beta", "gamma" }, names);
	}

	@Test
	void scramblerRoundTripAndSubstitute() {
		Scrambler scrambler = new Scrambler();
		String scrambled = scrambler.scramble("secret text");
		assertNotEquals("secret text", scrambled);
		assertEquals("secret text", scrambler.descramble(scrambled));
		assertEquals("6C5F0B192A83D74E", Scrambler.substitute("E47D38A291B0F5C6"));
	}

	@Test
	void bmpDecoderReadsPixelsTopDown() throws Exception {
		// BMP stores rows bottom-up, so finding (0,0) at index 0 and (2,1) at index 5 (y * 3 + x)
		// shows the decoder flips them; every pixel gains alpha 0xFF.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_3BYTE_BGR);
		image.setRGB(0, 0, 0xFF0000);
		image.setRGB(2, 1, 0x00FF00);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", bytes);
		BmpDecoder decoder = new BmpDecoder();
		decoder.decode(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(0xFFFF0000, decoder.rgbPixels[0]);
		assertEquals(0xFF00FF00, decoder.rgbPixels[5]);
		assertNotNull(decoder.createImageSource());
		try {
			new BmpDecoder().decode(new ByteArrayInputStream("GIF89a....".getBytes()));
			fail("a GIF is no BMP");
		} catch (Exception e) {
			assertEquals("Not a BMP file", e.getMessage());
		}
	}

	@Test
	void bmpDecoderReads32BitPixelsLongerHeadersAndShortReads() throws Exception {
		BmpDecoder decoder = new BmpDecoder();
		// Two 32-bit pixels in B,G,R,X order give red, then green; the wrapper caps each read at 5
		// bytes, so the decoder must loop over short reads.
		decoder.decode(new FilterInputStream(new ByteArrayInputStream(bmp(40, 32, new byte[0], new byte[] { 0, 0, -1, 0, 0, -1, 0, 0 }))) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 5));
			}
		});
		assertEquals(0xFFFF0000, decoder.rgbPixels[0]);
		assertEquals(0xFF00FF00, decoder.rgbPixels[1]);
		decoder = new BmpDecoder();
		// A 108-byte header is skipped by its stated size; the 8-bit palette has 8 / 4 = 2 B,G,R,X
		// entries (blue, then red), and the row 1,0,0,0 holds indices 1 and 0 plus two pad bytes.
		decoder.decode(new ByteArrayInputStream(bmp(108, 8, new byte[] { -1, 0, 0, 0, 0, 0, -1, 0 }, new byte[] { 1, 0, 0, 0 })));
		assertEquals((byte) 0xFF, decoder.paletteBlue[0]);
		assertEquals((byte) 0xFF, decoder.paletteRed[1]);
		assertArrayEquals(new byte[] { 1, 0 }, decoder.indexedPixels);
	}

	// One row of two pixels after a file header, an info header of the given size and the palette
	static byte[] bmp(int headerSize, int bitsPerPixel, byte[] palette, byte[] row) {
		ByteBuffer b = ByteBuffer.allocate(14 + headerSize + palette.length + row.length).order(ByteOrder.LITTLE_ENDIAN);
		// Signature, file size, reserved word, then the offset of the pixel data after both
		// headers and the palette.
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + headerSize + palette.length);
		// Info header size, width 2, height 1, one plane, bits per pixel.
		b.putInt(headerSize).putInt(2).putInt(1).putShort((short) 1).putShort((short) bitsPerPixel);
		// No compression, no image size, zero resolutions, the palette entry count, then important
		// colours.
		b.putInt(0).putInt(0).putInt(0).putInt(0).putInt(palette.length / 4).putInt(0);
		// Any header bytes past the written fields stay zero.
		b.position(14 + headerSize);
		return b.put(palette).put(row).array();
	}
}
