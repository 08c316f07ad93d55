// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.io;

import com.rdta.util.ByteArrayReference;

import java.io.StreamCorruptedException;
import java.util.Base64;

/**
 * Decodes Base64 text.
 */
public final class Base64Decoder {

    private Base64Decoder() {}

    /**
     * @param text The Base64 text.
     * @return The bytes it encodes.
     * @throws StreamCorruptedException If the text is not Base64.
     */
    public static ByteArrayReference decode(CharSequence text) throws StreamCorruptedException {
        try {
            final byte[] bytes = Base64.getDecoder().decode(text.toString());
            return new ByteArrayReference(bytes, 0, bytes.length);
        } catch (IllegalArgumentException iae) {
            throw new StreamCorruptedException(iae.getMessage());
        }
    }
}
