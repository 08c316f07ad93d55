// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {}

    /**
     * @param values The values to join.
     * @param separator Put between each two values.
     * @return The values as text, separated.
     */
    public static String join(Object[] values, char separator) {
        final StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(values[i]);
        }
        return joined.toString();
    }

    /**
     * @param value The string to check.
     * @param prefix The prefix to look for, in any case.
     * @return True if value starts with prefix.
     */
    public static boolean startsWithIgnoreCase(String value, String prefix) {
        return value.regionMatches(true, 0, prefix, 0, prefix.length());
    }
}
