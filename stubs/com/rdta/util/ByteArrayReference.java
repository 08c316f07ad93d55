// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * A range of a byte array.
 */
public final class ByteArrayReference {

    private final byte[] m_array;

    private final int m_offset;

    private final int m_length;

    /**
     * @param array The array.
     * @param offset Where the range starts.
     * @param length The length of the range.
     */
    public ByteArrayReference(byte[] array, int offset, int length) {
        this.m_array = array;
        this.m_offset = offset;
        this.m_length = length;
    }

    public byte[] getArray() { return this.m_array; }

    public int getOffset() { return this.m_offset; }

    public int getLength() { return this.m_length; }

    /**
     * @param index The index in the range.
     * @return The byte at that index.
     */
    public byte byteAt(int index) {
        if (index < 0 || index >= this.m_length) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return this.m_array[this.m_offset + index];
    }
}
