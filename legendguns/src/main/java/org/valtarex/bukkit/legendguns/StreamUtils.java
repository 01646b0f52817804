/*
 * Reads repeatedly until the array is full or the stream ends, and returns the number of bytes
 * read, which is less than the array length only at end of stream.
 */
package org.valtarex.bukkit.legendguns;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    public static int readFully(final InputStream inputStream, final byte[] b) throws IOException {
        final int len = b.length;
        if (len < 0 || len > b.length) {
            throw new IndexOutOfBoundsException();
        }
        int n = 0;
        while (n != len) {
            final int count = inputStream.read(b, n, len - n);
            if (count == -1) {
                break;
            }
            n += count;
        }
        return n;
    }
}
