// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * A range of a char array, as a {@link CharSequence}.
 */
public final class CharArrayReference implements CharSequence {

    private final char[] m_array;

    private final int m_offset;

    private final int m_length;

    /**
     * @param array The array.
     * @param offset Where the range starts.
     * @param length The length of the range.
     */
    public CharArrayReference(char[] array, int offset, int length) {
        this.m_array = array;
        this.m_offset = offset;
        this.m_length = length;
    }

    @Override
    public int length() { return this.m_length; }

    @Override
    public char charAt(int index) {
        if (index < 0 || index >= this.m_length) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return this.m_array[this.m_offset + index];
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        if (start < 0 || start > end || end > this.m_length) {
            throw new IndexOutOfBoundsException(start + "," + end);
        }
        return new CharArrayReference(this.m_array, this.m_offset + start, end - start);
    }

    @Override
    public String toString() { return new String(this.m_array, this.m_offset, this.m_length); }
}
