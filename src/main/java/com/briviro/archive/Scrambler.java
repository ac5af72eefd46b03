/*
 * Hides text by XOR-ing each byte of its default-charset encoding with one fixed key and appending
 * random padding bytes, and reverses that when the same padding is used. A static method maps
 * characters by position between two lookup strings.
 */
package com.briviro.archive;

public class Scrambler {

	private byte key = (byte)50;

	/** The number of random chars to add to the end of the returned string. */
	private int padding = 0;


	/**
	 * Default constructor.
	 */
	public Scrambler () {
	}


	/**
	 * Constructor.
	 */
	public Scrambler (int padding) {

		super ();
		this.padding = padding;
	}


	////////////////////////////////////////////////////////////////////
	////////////// Public Methods //////////////////////////////////////
	////////////////////////////////////////////////////////////////////

	public String scramble (String clearText) {

		int i;
		byte[] byteArray = clearText.getBytes ();
		// The padding bytes follow the XORed text; after the first loop i equals byteArray.length,
		// so the padding loop writes from there.
		byte[] scrambledArray = new byte[byteArray.length + padding];
		for (i=0; i < byteArray.length; i++) {
			scrambledArray[i] = (byte)(byteArray[i] ^ key);
		}

		// now pad if necessary
		for (int j=0; j < padding; j++) {

			// store a random char
			scrambledArray[j+i] = (byte)(Math.random() * 255);
		}
		return new String (scrambledArray);
	}


	public String descramble (String scrambled) {

		int i;
		byte[] scrambledArray = scrambled.getBytes ();
		// Drops the last padding bytes; padding larger than the input length gives a negative size
		// and throws.
		byte[] byteArray = new byte[scrambledArray.length - padding];
		for (i=0; i < scrambledArray.length - padding; i++) {
			// XOR with the same key is its own inverse, so this restores the original bytes.
			byteArray[i] = (byte)(scrambledArray[i] ^ key);
		}
		return new String (byteArray);
	}


	public static String substitute (String text) {

		String pattern1 = "E47D38A291B0F5C6";
		String pattern2 = "6C5F0B192A83D74E";
		char[] inputChars = text.toCharArray ();
		char[] outputChars = new char[inputChars.length];
		for (int i=0; i < inputChars.length; i++) {
			// A character absent from pattern1 gives -1, and charAt then throws
			// StringIndexOutOfBoundsException.
			int index = pattern1.indexOf (inputChars[i]);
			outputChars[i] = pattern2.charAt (index);
		}
		return new String (outputChars);
	}


	/**
	 * Prints a sample scramble and descramble round trip.
	 */
	public static void demo (String[] args) {

		String s = "";
		Scrambler h = new Scrambler ();
		System.out.println("original  = " + s);

		String munged = h.scramble (s);
		System.out.println("Munged    = " + munged);

		String unMunged = h.descramble (munged);
		System.out.println("De-munged = " + unMunged);
	}
}
