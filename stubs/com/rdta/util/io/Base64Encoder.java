// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.io;

import com.rdta.util.CharArrayReference;

import java.util.Base64;

/**
 * Encodes bytes in Base64.
 */
public final class Base64Encoder {

    private Base64Encoder() {}

    /**
     * @param bytes The bytes.
     * @return Their Base64 text.
     */
    public static CharArrayReference encodeBytes(byte[] bytes) {
        final char[] chars = Base64.getEncoder().encodeToString(bytes).toCharArray();
        return new CharArrayReference(chars, 0, chars.length);
    }
}
