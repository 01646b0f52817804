/*
 * Wraps a stream so that closing the wrapper does nothing, leaving the wrapped stream open for the
 * code that owns it.
 */
package org.valtarex.bukkit.legendguns;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class UncloseableInputStream extends FilterInputStream {
    public UncloseableInputStream(final InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public final void close() {
    }
}
