package com.briviro.archive;

/** The Md5Context holds all the intermediate calculation results
 *  and internal buffers used by the Md5Digest.
 */

class Md5Context
{
    int[]   state;              // intermediate chaining state
    int[]   count;              // message length in bits, taken mod 2^64
    byte[]  buffer;             // 512-bit input buffer block

    Md5Context() {
        buffer = new byte[64];  // 512-bit input buffer
        state = new int[4];
        count = new int[2];
        reset();
    }


    //  Begin with these initial values:
    void reset() {
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        count[0] = count[1] = 0;
        for (int i = 0; i < 64; i++)
            buffer[i] = 0;
    }


    void fillBuffer(int bufPos, byte[] input, int inputPos, int len) {
        if (inputPos == input.length)  {
            return;
        }
        System.arraycopy(input, inputPos, buffer, bufPos, len);
    }

}
