/*
 * Base for an LZW decoder stream. Subclasses implement readCode, which reads one code and decodes
 * it into outBuffer, and addEntry, which grows the dictionary. Each dictionary entry is a prefix
 * code plus one suffix byte, so decodeString rebuilds a string by following prefixes back to the
 * start. read hands out the decoded bytes from outBuffer[bufferStart..end] and calls readCode only
 * when that range is empty. Codes are read codeSize bits at a time through a BitReader.
 */
package org.valtarex.bukkit.legendguns;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public abstract class LzwInputStream extends ByteCountingInputStream {
    private final byte[] oneByte = new byte[1];
    private BitReader bitReader;
    public int prevCode = -1;
    public int codeSize = 9;
    /**
     * The first byte of the most recently decoded string, which decodeNext needs to build an entry
     * that is not yet in the dictionary.
     */
    private byte lastByte;
    private int lastCode = -1;
    public int nextCode;
    public int[] prefixes;
    public byte[] suffixes;
    public byte[] outBuffer;
    /**
     * Decoded but unread bytes run from bufferStart to the end of outBuffer; decodeString writes
     * leftwards from here, which works because read calls readCode only once this range is empty.
     */
    public int bufferStart;

    public LzwInputStream(final InputStream input, final ByteOrder byteOrder) {
        this.bitReader = new BitReader(input, byteOrder);
    }

    @Override
    public void close() throws IOException {
        this.bitReader.close();
    }

    @Override
    public int read() throws IOException {
        // Masks the byte to 0..255 so that only -1 signals end of stream.
        final int ret = this.read(this.oneByte);
        if (ret < 0) {
            return ret;
        }
        return 0xff & this.oneByte[0];
    }

    @Override
    public int read(final byte[] array, final int offset, final int length) throws IOException {
        int bytesRead = this.drainBuffer(array, offset, length);
        while (length - bytesRead > 0) {
            final int result = this.readCode();
            if (result < 0) {
                // Bytes already copied are returned first; end of stream is reported on the next
                // call.
                if (bytesRead > 0) {
                    this.addRead(bytesRead);
                    return bytesRead;
                }
                return result;
            }
            else {
                bytesRead += this.drainBuffer(array, offset + bytesRead, length - bytesRead);
            }
        }
        this.addRead(bytesRead);
        return bytesRead;
    }

    public abstract int readCode() throws IOException;

    public final int readCodeBits() throws IOException {
        // The bit value is cast to int, so wider codes could not be returned.
        if (this.codeSize > 31) {
            throw new IllegalArgumentException("code size must not be bigger than 31");
        }
        return (int)this.bitReader.readBits(this.codeSize);
    }

    public abstract int addEntry(final int p0, final byte p1);

    /**
     * Handles a code that refers to the entry about to be created: it is built from the previous
     * code plus that string's first byte. The caller then passes true to decodeString so the entry
     * is not added twice.
     */
    public final int decodeNext() throws IOException {
        if (this.lastCode == -1) {
            throw new IOException("The first code can't be a reference to its preceding code");
        }
        return this.addEntry(this.lastCode, this.lastByte);
    }

    public final int decodeString(final int code, final boolean addedUnfinishedEntry) {
        // walk the prefix chain, filling the output buffer from the back
        for (int index = code; index >= 0; index = this.prefixes[index]) {
            // The walk stops at a negative prefix. For a chain a, then b, then c, it writes c, b
            // and a backwards, so the buffer reads "abc".
            this.outBuffer[--this.bufferStart] = this.suffixes[index];
        }
        // The ordinary LZW step: the new entry is the previous string plus the first byte of the
        // string just decoded.
        if (this.lastCode != -1 && !addedUnfinishedEntry) {
            this.addEntry(this.lastCode, this.outBuffer[this.bufferStart]);
        }
        this.lastCode = code;
        this.lastByte = this.outBuffer[this.bufferStart];
        return this.bufferStart;
    }

    private int drainBuffer(final byte[] array, final int offset, final int length) {
        // After a full drain bufferStart equals outBuffer.length and this length is 0.
        final int bufferLength = this.outBuffer.length - this.bufferStart;
        if (bufferLength > 0) {
            final int len = Math.min(bufferLength, length);
            System.arraycopy(this.outBuffer, this.bufferStart, array, offset, len);
            this.bufferStart += len;
            return len;
        }
        return 0;
    }
}
