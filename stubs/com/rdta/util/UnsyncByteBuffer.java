// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

import java.io.ByteArrayOutputStream;

/**
 * A growing byte buffer whose array may be read in place.
 */
public final class UnsyncByteBuffer extends ByteArrayOutputStream {

    /**
     * @param capacity The initial capacity.
     */
    public UnsyncByteBuffer(int capacity) {
        super(capacity);
    }

    /**
     * Appends a range of bytes.
     */
    public void append(byte[] array, int offset, int length) {
        write(array, offset, length);
    }

    /**
     * Empties the buffer.
     */
    public void clear() { reset(); }

    /**
     * @return The array in place; only its first {@link #getLength()} bytes are held.
     */
    public byte[] getArray() { return this.buf; }

    public int getLength() { return this.count; }
}
