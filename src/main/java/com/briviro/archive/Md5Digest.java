package com.briviro.archive;

/**
   Computes 128-bit MD5 message digests of byte data.
   <p>
   @see Md5Context
 */

public class Md5Digest
{
    private Md5Context context;


    public static String toHex(byte[] fingerprint) {
        String hexDigits = "0123456789ABCDEF";
        StringBuffer hexstr = new StringBuffer();

        for (int i = 0; i < fingerprint.length; i++) {
            hexstr.append(hexDigits.charAt((fingerprint[i] >> 4) & 0x0F));
            hexstr.append(hexDigits.charAt(fingerprint[i] & 0x0F));
        }

        return hexstr.toString();
    }


    /** Create a new Md5Digest with a fresh context.
      */
    public Md5Digest() {
        context = new Md5Context();
    }


    /** Update the digest using the specified bytes.
     *  @param input the buffer to update the digest with.
     */
    public void update(byte[] input) {
        updateRange(input, 0, input.length);
    }


    /** Updates the message digest using the specified bytes,
     *  starting at the specified offset.
     *
     *  @param input the buffer to update the digest with.
     *  @param offset  offset to indicate where in the input array processing
     *         begins.
     *  @param len  the number of bytes processed.
     */
    public void updateRange(byte[] input, int offset, int len) {
        //  Position within the current 64-byte block
        int bufPos = (context.count[0] >>> 3) & 0x3F;
        //  Update the 64-bit count of bits, carrying into the high word (unsigned compare)
        int lenBits = len << 3;
        if (((context.count[0] += lenBits) ^ 0x80000000) < (lenBits ^ 0x80000000))
            context.count[1]++;
        context.count[1] += len >>> 29;
        int partLen = 64 - bufPos;    // bytes that fit into the remaining buffer
        int i;
        if (len >= partLen) {
            context.fillBuffer(bufPos, input, offset, partLen);
            processBlock(context.buffer, 0, 0);
            for (i = partLen; i + 63 < len; i += 64)
                processBlock(input, offset, i);
            bufPos = 0;
        } else {
            i = 0;
        }
        //  Keep the remaining input for the next call
        context.fillBuffer(bufPos, input, i + offset, len - i);
    }


    /**  Once the bytes are updated, this call closes out the
     *   message digest with the computed value.
     *   @return a 16-byte (128 bit integer) MD5 message digest.
     */
    public byte[] digest() {

        //  Save number of bits
        byte[] bits = wordsToBytes(context.count, 8);
        //  Pad out to 56 mod 64
        int index = (context.count[0] >>> 3) & 0x3f;
        int padLen = (index >= 56) ? 120 - index : 56 - index;
        if (padLen > 0) {
            byte[] padding = new byte[padLen];
            padding[0] = (byte)0x80;
            for (int i = 1; i < padLen; i++)
                padding[i] = (byte)0;
            updateRange(padding, 0, padLen);
        }
        //  Append length (before padding)
        updateRange(bits, 0, bits.length);
        byte[] digest = wordsToBytes(context.state, 16);
        // Clear the context buffers
        context.reset();
        return digest;
    }


    //  Main body of the MD5 algorithm uses these four
    //  bit-mangling functions receiving 32-bit inputs
    //  and emitting a resultant 32-bits.
    //
    //  F, G, H, and I are the basic MD5 functions.
    //
    //  @param x,y,z 32-bit data input words
    //
    private int auxF(int x, int y, int z) { return  ((x&y) | ((~x) & z)); }
    private int auxG(int x, int y, int z) { return  ((x&z) | (y & (~z))); }
    private int auxH(int x, int y, int z) { return  (x ^ y ^ z); }
    private int auxI(int x, int y, int z) { return  (y ^ (x | ~z)); }

    // input 32-bit data word to rotate, number of places to left shift
    private int rotateLeft(int b, int c) { return ((b << c) | (b >>> (32 - c))); }

    //  The encoded message digest is created in four rounds
    //  consisting of operations performed in sixteen steps.  The steps
    //  of each round are performed on four data buffers, named {a,b,c,d},
    //  of 32-bits each.
    //
    //  Each step modifies buffer [a] with the bit-fiddled contents of
    //  the other buffers, rotates it, then adds in [b].
    private int stepFF(int a, int b, int c, int d, int k, int s, int ti) {
        a += auxF(b, c, d) + k + ti;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }
    private int stepGG(int a, int b, int c, int d, int k, int s, int ti) {
        a += auxG(b, c, d) + k + ti;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }
    private int stepHH(int a, int b, int c, int d, int k, int s, int ti) {
        a += auxH(b, c, d) + k + ti;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }
    private int stepII(int a, int b, int c, int d, int k, int s, int ti) {
        a += auxI(b, c, d) + k + ti;
        a = rotateLeft(a, s);
        a += b;
        return a;
    }


    private void processBlock(byte[] buffer, int o, int block) {
        //  Raw MD5 algorithm's data buffers
        int a = context.state[0];
        int b = context.state[1];
        int c = context.state[2];
        int d = context.state[3];

        //  X # is a clear-text group of sixteen 32-bit
        //  ordered words making a 512-bit input data block
        int[] x = bytesToWords(buffer, o, block, 64);

        // Round 1
        a = stepFF(a, b, c, d, x[ 0],  7, 0xd76aa478); //  1  Steps 1-16
        d = stepFF(d, a, b, c, x[ 1], 12, 0xe8c7b756); //  2
        c = stepFF(c, d, a, b, x[ 2], 17, 0x242070db); //  3
        b = stepFF(b, c, d, a, x[ 3], 22, 0xc1bdceee); //  4

        a = stepFF(a, b, c, d, x[ 4],  7, 0xf57c0faf); //  5
        d = stepFF(d, a, b, c, x[ 5], 12, 0x4787c62a); //  6
        c = stepFF(c, d, a, b, x[ 6], 17, 0xa8304613); //  7
        b = stepFF(b, c, d, a, x[ 7], 22, 0xfd469501); //  8

        a = stepFF(a, b, c, d, x[ 8],  7, 0x698098d8); //  9
        d = stepFF(d, a, b, c, x[ 9], 12, 0x8b44f7af); //  10
        c = stepFF(c, d, a, b, x[10], 17, 0xffff5bb1); //  11
        b = stepFF(b, c, d, a, x[11], 22, 0x895cd7be); //  12

        a = stepFF(a, b, c, d, x[12],  7, 0x6b901122); //  13
        d = stepFF(d, a, b, c, x[13], 12, 0xfd987193); //  14
        c = stepFF(c, d, a, b, x[14], 17, 0xa679438e); //  15
        b = stepFF(b, c, d, a, x[15], 22, 0x49b40821); //  16

        // Round 2
        a = stepGG(a, b, c, d, x[ 1],  5, 0xf61e2562); //  17  Steps 17-32
        d = stepGG(d, a, b, c, x[ 6],  9, 0xc040b340); //  18
        c = stepGG(c, d, a, b, x[11], 14, 0x265e5a51); //  19
        b = stepGG(b, c, d, a, x[ 0], 20, 0xe9b6c7aa); //  20

        a = stepGG(a, b, c, d, x[ 5],  5, 0xd62f105d); //  21
        d = stepGG(d, a, b, c, x[10],  9, 0x02441453); //  22
        c = stepGG(c, d, a, b, x[15], 14, 0xd8a1e681); //  23
        b = stepGG(b, c, d, a, x[ 4], 20, 0xe7d3fbc8); //  24

        a = stepGG(a, b, c, d, x[ 9],  5, 0x21e1cde6); //  25
        d = stepGG(d, a, b, c, x[14],  9, 0xc33707d6); //  26
        c = stepGG(c, d, a, b, x[ 3], 14, 0xf4d50d87); //  27
        b = stepGG(b, c, d, a, x[ 8], 20, 0x455a14ed); //  28

        a = stepGG(a, b, c, d, x[13],  5, 0xa9e3e905); //  29
        d = stepGG(d, a, b, c, x[ 2],  9, 0xfcefa3f8); //  30
        c = stepGG(c, d, a, b, x[ 7], 14, 0x676f02d9); //  31
        b = stepGG(b, c, d, a, x[12], 20, 0x8d2a4c8a); //  32

        // Round 3
        a = stepHH(a, b, c, d, x[ 5],  4, 0xfffa3942); //  33  Steps 33-48
        d = stepHH(d, a, b, c, x[ 8], 11, 0x8771f681); //  34
        c = stepHH(c, d, a, b, x[11], 16, 0x6d9d6122); //  35
        b = stepHH(b, c, d, a, x[14], 23, 0xfde5380c); //  36

        a = stepHH(a, b, c, d, x[ 1],  4, 0xa4beea44); //  37
        d = stepHH(d, a, b, c, x[ 4], 11, 0x4bdecfa9); //  38
        c = stepHH(c, d, a, b, x[ 7], 16, 0xf6bb4b60); //  39
        b = stepHH(b, c, d, a, x[10], 23, 0xbebfbc70); //  40

        a = stepHH(a, b, c, d, x[13],  4, 0x289b7ec6); //  41
        d = stepHH(d, a, b, c, x[ 0], 11, 0xeaa127fa); //  42
        c = stepHH(c, d, a, b, x[ 3], 16, 0xd4ef3085); //  43
        b = stepHH(b, c, d, a, x[ 6], 23, 0x04881d05); //  44

        a = stepHH(a, b, c, d, x[ 9],  4, 0xd9d4d039); //  45
        d = stepHH(d, a, b, c, x[12], 11, 0xe6db99e5); //  46
        c = stepHH(c, d, a, b, x[15], 16, 0x1fa27cf8); //  47
        b = stepHH(b, c, d, a, x[ 2], 23, 0xc4ac5665); //  48

        // Round 4
        a = stepII(a, b, c, d, x[ 0],  6, 0xf4292244); //  49  Steps 49-64
        d = stepII(d, a, b, c, x[ 7], 10, 0x432aff97); //  50
        c = stepII(c, d, a, b, x[14], 15, 0xab9423a7); //  51
        b = stepII(b, c, d, a, x[ 5], 21, 0xfc93a039); //  52

        a = stepII(a, b, c, d, x[12],  6, 0x655b59c3); //  53
        d = stepII(d, a, b, c, x[ 3], 10, 0x8f0ccc92); //  54
        c = stepII(c, d, a, b, x[10], 15, 0xffeff47d); //  55
        b = stepII(b, c, d, a, x[ 1], 21, 0x85845dd1); //  56

        a = stepII(a, b, c, d, x[ 8],  6, 0x6fa87e4f); //  57
        d = stepII(d, a, b, c, x[15], 10, 0xfe2ce6e0); //  58
        c = stepII(c, d, a, b, x[ 6], 15, 0xa3014314); //  59
        b = stepII(b, c, d, a, x[13], 21, 0x4e0811a1); //  60

        a = stepII(a, b, c, d, x[ 4],  6, 0xf7537e82); //  61
        d = stepII(d, a, b, c, x[11], 10, 0xbd3af235); //  62
        c = stepII(c, d, a, b, x[ 2], 15, 0x2ad7d2bb); //  63
        b = stepII(b, c, d, a, x[ 9], 21, 0xeb86d391); //  64

        context.state[0] += a;
        context.state[1] += b;
        context.state[2] += c;
        context.state[3] += d;

        // zeroize sensitive information
        for (int i = 0; i < x.length; i++)
            x[i] = 0;
        x = null;
    }



    private byte[] wordsToBytes(int[] words, int len) {
        byte[] bytes = new byte[len];
        for (int i = 0, j = 0; i < len; i += 4, j++) {
            bytes[i]   = (byte) (words[j] & 0xff);
            bytes[i+1] = (byte) ((words[j] >>> 8) & 0xff);
            bytes[i+2] = (byte) ((words[j] >>> 16) & 0xff);
            bytes[i+3] = (byte) ((words[j] >>> 24) & 0xff);
        }
        return bytes;
    }

    int[] bytesToWords(byte[] bytes, int o, int fromIndex, int nBytes) {
        int[] words = new int[nBytes/4];
        for (int i = fromIndex + o, j = 0, n = nBytes + fromIndex + o; i < n; i += 4, j++) {
            words[j] = (bytes[i] & 0xff) |
                        ((bytes[i+1] & 0xff) << 8) |
                        ((bytes[i+2] & 0xff) << 16) |
                        ((bytes[i+3] & 0xff) << 24);
        }
        return words;
    }
}
