package com.briviro.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {


	/**
	 * Compresses the given files into a zip archive.
	 */
	public static void compress (File zipFile, Vector files) throws Exception {

		compress (zipFile, true, files, false);
	}

	/**
	 * Compresses the given files into a zip archive.
	 */
	public static void compress (File zipFile, boolean useRelativePath, Vector files) throws Exception {

		compress (zipFile, useRelativePath, files, false);
	}

	/**
	 * Compresses the given files into a zip archive.
	 */
	public static void compress (File zipFile, boolean useRelativePath, Vector files, boolean normalize) throws Exception {

		String fileSep = System.getProperty ("file.separator");

		// remove the specified zipFile
		zipFile.delete ();

		BufferedOutputStream bos = new BufferedOutputStream (new FileOutputStream (zipFile));
		ZipOutputStream out = new ZipOutputStream (bos);
		out.setLevel (Deflater.BEST_COMPRESSION);

		for (int i=0; i < files.size (); i++) {

			String path = (String)files.elementAt (i);
			System.out.println("[a] s1 = "+path);

			File file = new File(path);
			if (!file.isDirectory()) {

				String entryName = path;
				System.out.println("s2 = " + entryName);

				if (!useRelativePath) {
				System.out.println("IF");
					// keep only the file name
					entryName = entryName.substring (entryName.lastIndexOf (fileSep)+1, entryName.length());
				}
				else {
					if (fileSep.compareTo ("\\") == 0) {
						System.out.println("ELSE");
						// remove the char[0] and [1]
						entryName = entryName.substring (2, entryName.length());

						// replace the fileSep with a '/'
						entryName = entryName.replace (fileSep.charAt (0), '/');
					}
				}

				// check if the name starts with a '/' character
				if (entryName.startsWith ("/")) {
					entryName = entryName.substring (1, entryName.length());
				}

				// should we normalize file names?
				if (normalize) {
					entryName = normalizeName (entryName);
				}

				System.out.println("s2 = " + entryName);
				ZipEntry entry = new ZipEntry (entryName);

				// place a comment on the first entry
				if (i==0) {
					entry.setComment ("uftp archive");
				}

				out.putNextEntry (entry);
				BufferedInputStream in = new BufferedInputStream (new FileInputStream (file));
				int count = 0;
				byte data[] = new byte[2048];
				while ((count = in.read (data)) != -1) {
					System.out.println("Write Bytes to Server.......");
					out.write (data, 0, count);
				}
				in.close ();
				out.closeEntry ();
			}
		}
		out.finish ();
		out.close ();
	}


	/**
	 * Returns a list of zip entries in the specified file.
	 */
	public static Vector listEntries (File file) throws Exception {

		Vector list = new Vector ();
		BufferedInputStream bis = new BufferedInputStream (new FileInputStream (file));
		ZipEntry entry;

		ZipInputStream in = new ZipInputStream (bis);
		while ((entry = in.getNextEntry ()) != null) {
			if (!entry.isDirectory ()) {
				String s = entry.getName ();
				list.addElement (s);
				in.closeEntry ();
			}
		}
		in.close ();
		return list;
	}


	/**
	 * Extracts the specified zip file into the given directory.
	 */
	public static void extract (File file, String zapDir) throws Exception {

		String fileSep = System.getProperty ("file.separator");
		BufferedInputStream bis = new BufferedInputStream (new FileInputStream (file));
		ZipEntry entry;
		ZipInputStream in = new ZipInputStream (bis);

		while( (entry=in.getNextEntry ()) != null ) {

			// ensure a trailing separator
			if (! zapDir.endsWith (fileSep)) {
				zapDir += fileSep;
			}

			if( !entry.isDirectory () ) {
				// get the entry name
				String zapEntry = entry.getName ();

				// normalize the path separator
				if (fileSep.compareTo ("\\") == 0) {
					zapEntry = zapEntry.replace ('/', fileSep.charAt (0));
				}

				if (fileSep.compareTo ("/") == 0) {
					zapEntry = zapEntry.replace ('\\', fileSep.charAt (0));
				}

				// skip entries that would be written outside the target directory
				if (!isInsideDir (new File (zapDir), new File (zapDir, zapEntry))) {
					System.out.println ("skipping entry outside of " + zapDir + ": " + entry.getName ());
					continue;
				}

				String zapDirName = zapDir;

				// create any intervening dirs
				if (zapEntry.lastIndexOf (fileSep) != -1) {
					zapDirName += zapEntry.substring (0, zapEntry.lastIndexOf (fileSep));
				}

				// create intervening dirs one level at a time
				StringTokenizer tokenizer = new StringTokenizer (zapDirName, fileSep);
				// a relative target starts from the working folder, not from the root
				String createdDirName = (fileSep.compareTo ("/") == 0 && !zapDirName.startsWith (fileSep)) ? "." : "";
				if (fileSep.compareTo ("\\") == 0) {
					createdDirName += tokenizer.nextToken ();
				}
				while (tokenizer.hasMoreTokens ()) {
					createdDirName += fileSep;
					createdDirName += tokenizer.nextToken ();
					File createdDir = new File (createdDirName);
					createdDir.mkdir ();
				}


				// remove any trailing file separators
				while (zapDir.endsWith (fileSep)) {
					zapDir = zapDir.substring (0, zapDir.length() - 1);
				}

				// remove any preceding separators
				while (zapEntry.startsWith (fileSep)) {
					zapEntry = zapEntry.substring (1, zapEntry.length());
				}

				// create a new file
				File f = null;
				BufferedOutputStream bos = null;
				try {
					f = new File (zapDir + fileSep + zapEntry);

					// write this entry
					bos = new BufferedOutputStream (new FileOutputStream (f));

					// copy with 2K buffer
					int count=0,blockSize=2048;
					byte data[] = new byte[blockSize];
					while( (count=in.read (data)) != -1 ) {
						bos.write (data, 0, count);
					}

					// close the current file
					bos.close ();
					in.closeEntry ();
				}
				catch (Exception ex) {
					System.out.println ("failed to unzip " + f.getPath () + " " + ex.getClass () + ex.getMessage ());
					try { if (bos != null) bos.close (); } catch (IOException e) {}
				}
			}
		}
		in.close ();
	}


	/**
	 * Returns true if the target resolves to a location below the base directory.
	 */
	private static boolean isInsideDir (File baseDir, File target) throws IOException {

		String base = baseDir.getCanonicalPath ();
		if (!base.endsWith (File.separator)) {
			base += File.separator;
		}
		return target.getCanonicalPath ().startsWith (base);
	}


	/**
	 * Replaces accented letters with plain ASCII letters, quotes, dashes and
	 * commas with spaces, and path separators with underscores.
	 */
	static String normalizeName (String name) {

		// convert to a char array
		char[] nameArray = name.toCharArray ();

		// normalize the supplied string
		for (int i=0; i < nameArray.length; i++) {

			if ((nameArray[i] >= 0x00E0) && (nameArray[i] <= 0x00E5)) {
				nameArray[i] = (char)97;    // replace with ASCII 'a'
			}
			else if ((nameArray[i] >= 0x00E8) && (nameArray[i] <= 0x00EB)) {
				nameArray[i] = (char)101;   // replace with ASCII 'e'
			}
			else if ((nameArray[i] >= 0x00C0) && (nameArray[i] <= 0x00C6)) {
				nameArray[i] = (char)65;    // replace with ASCII 'A'
			}
			else if ((nameArray[i] >= 0x00C8) && (nameArray[i] <= 0x00CB)) {
				nameArray[i] = (char)69;    // replace with ASCII 'E'
			}
			else if (nameArray[i] == 0x00E7) {
				nameArray[i] = (char)99;    // replace with ASCII 'c'
			}
			else if (nameArray[i] == 0x00C7) {
				nameArray[i] = (char)67;    // replace with ASCII 'C'
			}
			else if ((nameArray[i] >= 0x00D2) && (nameArray[i] <= 0x00D6)) {
				nameArray[i] = (char)79;    // replace with ASCII 'O'
			}
			else if ((nameArray[i] >= 0x00F2) && (nameArray[i] <= 0x00F6)) {
				nameArray[i] = (char)111;   // replace with ASCII 'o'
			}
			else if ((nameArray[i] >= 0x00CC) && (nameArray[i] <= 0x00CF)) {
				nameArray[i] = (char)73;    // replace with ASCII 'I'
			}
			else if ((nameArray[i] >= 0x00EC) && (nameArray[i] <= 0x00EF)) {
				nameArray[i] = (char)105;   // replace with ASCII 'i'
			}
			else if ((nameArray[i] >= 0x00D9) && (nameArray[i] <= 0x00DC)) {
				nameArray[i] = (char)85;    // replace with ASCII 'U'
			}
			else if ((nameArray[i] >= 0x00F9) && (nameArray[i] <= 0x00FC)) {
				nameArray[i] = (char)117;   // replace with ASCII 'u'
			}
			else if ((nameArray[i] == 0x0022) ||      // replace with ASCII ' '
			(nameArray[i] == 0x0027) ||
			(nameArray[i] == 0x002D) ||
			(nameArray[i] == 0x002C)) {
				nameArray[i] = (char)32;    // replace with ASCII ' '
			}
			else if ((nameArray[i] == 0x005c) || (nameArray[i] == 0x002f)) { // '\' and '/'
				nameArray[i] = (char)95;    // replace with ASCII '_'
			}
		}
		return new String (nameArray);
	}
}
