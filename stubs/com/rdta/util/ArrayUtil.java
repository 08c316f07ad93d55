// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * Array helpers.
 */
public final class ArrayUtil {

    private ArrayUtil() {}

    /**
     * Compares a range of one array with the start of another.
     *
     * @param array The array holding the range.
     * @param offset Where the range starts.
     * @param length The length of the range.
     * @param other The array whose first length bytes are compared.
     * @return True if both hold the range, byte for byte.
     */
    public static boolean equals(byte[] array, int offset, int length, byte[] other) {
        if (offset < 0 || offset + length > array.length || length > other.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (array[offset + i] != other[i]) {
                return false;
            }
        }
        return true;
    }
}
