/*
 * Reads a BMP stream in the order decode fixes: the file header, then the info header, then a
 * check that the data is uncompressed, then the palette and pixel rows. The result is kept in
 * fields, and createImageSource turns it into an image after decode returns. Depths up to 8 bits
 * fill a byte array of palette indices, and deeper images fill an int array of opaque ARGB pixels.
 * Every read counts itself in bytesRead, which is how the decoder finds its position against the
 * data offset from the header.
 */
package com.briviro.archive;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes uncompressed BMP images into a MemoryImageSource.
 */
public class BmpDecoder
{
    int           width;
    int           height;
    short         bitsPerPixel;
    int           compression;
    int           imageSize;
    /**
     * Bytes per stored row, padded to a multiple of four.
     */
    int           rowStride;
    int           colorsUsed;
    InputStream   input;
    int           dataOffset;
    /**
     * Must count every byte consumed, or the palette bound and the skip to dataOffset would be
     * wrong.
     */
    int           bytesRead = 0;
    int           paletteSize;
    byte[]        paletteRed;
    byte[]        paletteGreen;
    byte[]        paletteBlue;
    byte[]        indexedPixels;
    int[]         rgbPixels;


    private int readInt() throws IOException {
        int     b0;
        int     b1;
        int     b2;
        int     b3;

        b0 = input.read();
        b1 = input.read();
        b2 = input.read();
        b3 = input.read();
        bytesRead += 4;

        // Assembles a little-endian value, so bytes 01 00 00 00 give 1.
        return (((b3 << 24) + (b2 << 16) + (b1 << 8) + (b0 << 0)));
    }


    private short readShort() throws IOException {
        int     b0;
        int     b1;

        b0 = input.read();
        b1 = input.read();
        bytesRead += 2;

        return ((short) ((b1 << 8) + b0));
    }


    void readFileHeader() throws IOException, Exception {
        // "BM" read as a little-endian short
        short magic = readShort();
        if (magic != 19778)
            throw new Exception("Not a BMP file");
        // Per the BMP layout, skips the file size and two reserved shorts.
        readInt();
        readShort();
        readShort();
        dataOffset = readInt();
    }


    void readInfoHeader() throws IOException {
        int headerStart = bytesRead;
        int headerSize = readInt();
        width = readInt();
        height = readInt();
        // Skips planes here; later reads drop compressed size, resolutions and important-colour
        // count.
        readShort();
        bitsPerPixel = readShort();
        compression = readInt();
        int declaredImageSize = readInt();
        readInt();
        readInt();
        int declaredColors = readInt();
        readInt();
        // Later header versions are longer; the palette starts after the whole header
        while (bytesRead < headerStart + headerSize) {
            input.read();
            bytesRead++;
        }

        if (width < 0 || height < 0 || bitsPerPixel <= 0)
            throw new IOException("Invalid image dimensions");
        // Rounds bits per row up to whole 32-bit words, e.g. width 10 at 24 bits gives (240 + 31)
        // / 32 = 8 words, so 32 bytes.
        long stride = (((long) width * bitsPerPixel + 31) / 32) * 4;
        // Longs keep the products from wrapping before the int arrays are sized from them.
        if ((long) width * height > Integer.MAX_VALUE || stride * height > Integer.MAX_VALUE)
            throw new IOException("Invalid image dimensions");

        rowStride = (int) stride;
        if (declaredImageSize != 0)
            imageSize = declaredImageSize;
        else
            imageSize = rowStride * height;

        // With no declared count, depths below 16 get a full palette, e.g. 8 bits gives 256
        // entries; deeper images get none.
        if (declaredColors != 0)
            colorsUsed = declaredColors;
        else if (bitsPerPixel < 16)
            colorsUsed = 1 << bitsPerPixel;
        else
            colorsUsed = 0;
    }


    void readPalette() throws IOException {
        paletteSize = colorsUsed;
        // Each entry takes four bytes and must fit before the pixel data, so 256 colours need 1024
        // bytes between here and dataOffset.
        if (paletteSize > 0 && (long) paletteSize * 4 > (long) dataOffset - bytesRead)
            throw new IOException("Invalid palette size");
        if (paletteSize > 0) {
            paletteRed = new byte[paletteSize];
            paletteGreen = new byte[paletteSize];
            paletteBlue = new byte[paletteSize];
            for (int i = 0; i < paletteSize; i++) {
                // Entries are stored blue, green, red, then a pad byte that is read and dropped.
                paletteBlue[i] = (byte) input.read();
                paletteGreen[i] = (byte) input.read();
                paletteRed[i] = (byte) input.read();
                input.read();
                bytesRead += 4;
            }
        }
    }


    void unpackRgb(byte[] inputBuffer, int start, int[] outputBuffer, int outputStart, int pixelCount)
    {
        int     outputPos = outputStart;
        int     inputPos = start;
        char    byteMask = '\u00FF';

        for (int i = 0; i < pixelCount; i++) {
            // Pixels are stored blue first; the fields are shifted into ARGB with alpha forced to
            // 0xFF, matching the default RGB model.
            int   b = inputBuffer[inputPos++] & byteMask;
            int   g = (inputBuffer[inputPos++] & byteMask) << 8;
            int   r = (inputBuffer[inputPos++] & byteMask) << 16;
            int   a = 0xFF << 24;
            // A 32-bit pixel has a fourth byte, which is skipped.
            if (bitsPerPixel == 32)
                inputPos++;
            outputBuffer[outputPos] = a + r + g + b;
            outputPos++;
        }
    }


    // Splits packed 1-, 4- or 8-bit palette indices into one byte per pixel.
    void unpackIndexed(byte[] inputBuffer, int start, int bitsPerPixel, byte[] outputBuffer, int outputStart,
            int pixelCount) throws Exception
    {
        byte    mask;
        byte    pixelsPerByte;
        int     inputPos = start;
        int     outputPos = outputStart;
        int     pixelsUnpacked = 0;

        switch (bitsPerPixel) {
            case 1: { mask = (byte) 1; pixelsPerByte = (byte) 8; break; }
            case 4: { mask = (byte) 15; pixelsPerByte = (byte) 2; break; }
            case 8: { mask = (byte) 255; pixelsPerByte = (byte) 1; break; }
            default:
                throw new Exception("Unsupported bits-per-pixel value");
        }

        while (true) {
            // Indices sit high bits first; for 4 bits the byte 0xAB yields 10 at shift 4, then 11
            // at shift 0. The sign extension from the byte shift is removed by the mask.
            int shift = (8 - bitsPerPixel);
            for (int i = 0; i < pixelsPerByte; i++) {
                byte packed = inputBuffer[inputPos];
                packed >>= shift;
                outputBuffer[outputPos] = (byte) (packed & mask);
                outputPos++;
                pixelsUnpacked++;
                // Stopping at pixelCount leaves the row padding and any spare low bits unread.
                if (pixelsUnpacked == pixelCount)
                    return;
                shift -= bitsPerPixel;
            }
            inputPos++;
        }
    }


    void readPixels() throws IOException, Exception {
        // Stops early if skip makes no progress, so the pixel reads start where the stream is.
        long bytesToSkip = dataOffset - bytesRead;
        while (bytesToSkip > 0) {
            long skipped = input.skip(bytesToSkip);
            if (skipped <= 0)
                break;
            bytesRead += skipped;
            bytesToSkip -= skipped;
        }
        int rowBytes = rowStride;

        // The RGB path reads at least three bytes per pixel, so a shorter row is refused.
        if (bitsPerPixel > 8 && rowBytes < 3L * width)
            throw new Exception("Unsupported bits-per-pixel value");

        if (bitsPerPixel > 8)
            rgbPixels = new int[width * height];
        else
            indexedPixels = new byte[width * height];

        byte[] scanLine = new byte[rowBytes];
        int  offset = 0;
        // Rows are stored bottom-up, so fill the output from the last row
        int  destPos = (height - 1) * width;

        for (int y = height - 1; y >= 0; y--) {
            int n = 0;
            int r;
            // A stream may return part of a row; read on until the row is full
            while (n < rowBytes && (r = input.read(scanLine, offset + n, rowBytes - n)) > 0)
                n += r;
            if (n < rowBytes)
                throw new Exception(
                  new StringBuffer()
                  .append("Scan line ended prematurely after ")
                  .append(n).append(" bytes").toString()
                );

            if (bitsPerPixel > 8)
                unpackRgb(scanLine, offset, rgbPixels, destPos, width);
            else
                unpackIndexed(scanLine, offset, bitsPerPixel, indexedPixels, destPos, width);

            // Steps one row up in the output after each row.
            destPos -= width;
        }
    }


    public void decode(InputStream stream) throws IOException, Exception {
        input = stream;
        readFileHeader();
        readInfoHeader();
        // Only uncompressed data is decoded, so other values stop here before the palette is read.
        if (compression != 0)
            throw new Exception("Compression not supported");
        readPalette();
        readPixels();
    }


    public MemoryImageSource createImageSource() {

        MemoryImageSource imageSource = null;

        ColorModel cm;
        // The model follows whether a palette was read, while the pixel array follows the depth;
        // both rely on decode having filled the fields.
        if (paletteSize > 0) cm = new IndexColorModel(bitsPerPixel, paletteSize, paletteRed, paletteGreen, paletteBlue);
        else cm = ColorModel.getRGBdefault();

        if (bitsPerPixel > 8)
            imageSource = new MemoryImageSource(width, height, cm, rgbPixels, 0, width);
        else
            imageSource = new MemoryImageSource(width, height, cm, indexedPixels, 0, width);

        return imageSource;
    }

}
