// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * Parses integers from character sequences.
 */
public final class SimpleIntParser {

    private SimpleIntParser() {}

    /**
     * @param chars The characters.
     * @param start Where the number starts.
     * @param end Where it ends, exclusive.
     * @return The decimal number.
     * @throws NumberFormatException If the range is no decimal long.
     */
    public static long parseLong(CharSequence chars, int start, int end) {
        return Long.parseLong(chars.subSequence(start, end).toString());
    }
}
