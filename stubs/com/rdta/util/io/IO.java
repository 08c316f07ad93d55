// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public final class IO {

    private IO() {}

    /**
     * Closes quietly.
     *
     * @param closeable What to close, or null.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {}
        }
    }
}
