/*
 * Reads bit fields of 0 to 63 bits from a byte stream, in either least-significant-bit-first order
 * (LITTLE_ENDIAN) or most-significant-bit-first order (any other byte order). readBits first asks
 * fillBuffer to append whole bytes to a 64-bit buffer. If that buffer still holds fewer bits than
 * requested, readBits splices in part of one more byte. Both paths return -1 once the stream ends
 * before enough bits arrive.
 */
package org.valtarex.bukkit.legendguns;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class BitReader implements Closeable {
    /**
     * MASKS[i] has its low i bits set, so MASKS[0] is 0 and MASKS[3] is 7; readBits ANDs values
     * with these to keep exactly the wanted width.
     */
    private static final long[] MASKS = new long[64];
    private final InputStream input;
    private final ByteOrder byteOrder;
    /**
     * In little-endian mode the next unread bits sit at the low end. In big-endian mode they are
     * the highest of the low bitCount bits, and bits above bitCount are ignored because every read
     * masks its result.
     */
    public long bitBuffer = 0L;
    public int bitCount = 0;

    public BitReader(final InputStream input, final ByteOrder byteOrder) {
        this.input = input;
        this.byteOrder = byteOrder;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    public final long readBits(final int count) throws IOException {
        if (count < 0 || count > 63) {
            throw new IllegalArgumentException("count must not be negative or greater than 63");
        }
        // fillBuffer stops at 57 bits because one more byte could overflow 64 bits, so a request
        // for 58 to 63 bits can still find too few bits buffered.
        if (this.fillBuffer(count)) {
            return -1L;
        }
        // Splice case: only part of the next byte is needed. For example, with little endian,
        // bitCount 58 and count 60, overflow is 2: the byte's low 2 bits go above bit 58, and its
        // other 6 bits become the new buffer with bitCount 6.
        if (this.bitCount < count) {
            final int overflow = count - this.bitCount;
            final int nextCount = 8 - overflow;
            final long nextByte = this.input.read();
            if (nextByte < 0L) {
                return nextByte;
            }
            long nextBuffer;
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                final long bitsToAddAtMsb = (nextByte & BitReader.MASKS[overflow]) << this.bitCount;
                this.bitBuffer |= bitsToAddAtMsb;
                nextBuffer = (nextByte >>> overflow & BitReader.MASKS[nextCount]);
            }
            else {
                this.bitBuffer <<= overflow;
                final long bitsToAddAtMsb = nextByte >>> nextCount & BitReader.MASKS[overflow];
                this.bitBuffer |= bitsToAddAtMsb;
                nextBuffer = (nextByte & BitReader.MASKS[nextCount]);
            }
            final long bitsOut = this.bitBuffer & BitReader.MASKS[count];
            this.bitBuffer = nextBuffer;
            this.bitCount = nextCount;
            return bitsOut;
        }
        final long bitsOut;
        if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
            bitsOut = (this.bitBuffer & BitReader.MASKS[count]);
            this.bitBuffer >>>= count;
        }
        else {
            // The wanted bits are the top count of the bitCount valid bits. Shifting right by
            // bitCount - count brings them to the bottom, and bitCount then drops so they are not
            // read again.
            bitsOut = (this.bitBuffer >> this.bitCount - count & BitReader.MASKS[count]);
        }
        this.bitCount -= count;
        return bitsOut;
    }

    private boolean fillBuffer(final int count) throws IOException {
        // Appends one byte (8 bits) per pass until the request is covered or 57 bits are held. A
        // true result means the stream ended first.
        while (this.bitCount < count && this.bitCount < 57) {
            final long nextByte = this.input.read();
            if (nextByte < 0L) {
                return true;
            }
            if (this.byteOrder == ByteOrder.LITTLE_ENDIAN) {
                this.bitBuffer |= nextByte << this.bitCount;
            }
            else {
                this.bitBuffer <<= 8;
                this.bitBuffer |= nextByte;
            }
            this.bitCount += 8;
        }
        return false;
    }

    static {
        // Each mask is the previous one shifted left with a 1 added, for example 7 becomes 15;
        // MASKS[0] stays 0.
        for (int i = 1; i <= 63; ++i) {
            BitReader.MASKS[i] = (BitReader.MASKS[i - 1] << 1) + 1L;
        }
    }
}
