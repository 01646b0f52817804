/*
 * Abstract input stream that keeps a running total of bytes read, skipping the -1 end-of-stream
 * result.
 */
package org.valtarex.bukkit.legendguns;

import java.io.InputStream;

public abstract class ByteCountingInputStream extends InputStream {
    private long bytesRead = 0;

    public final void addRead(int n) {
        if (n != -1) bytesRead += n;
    }
}
