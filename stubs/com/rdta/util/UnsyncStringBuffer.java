// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

import java.nio.charset.StandardCharsets;

/**
 * Builds strings from encoded bytes.
 */
public final class UnsyncStringBuffer {

    private final StringBuilder m_chars = new StringBuilder();

    /**
     * @return This, with the ASCII bytes of the range appended.
     */
    public UnsyncStringBuffer appendAsASCIIChars(byte[] array, int offset, int length) {
        this.m_chars.append(new String(array, offset, length, StandardCharsets.US_ASCII));
        return this;
    }

    /**
     * @return This, with the UTF-16LE bytes of the range appended.
     */
    public UnsyncStringBuffer appendAsUTF16LEChars(byte[] array, int offset, int length) {
        this.m_chars.append(new String(array, offset, length, StandardCharsets.UTF_16LE));
        return this;
    }

    @Override
    public String toString() { return this.m_chars.toString(); }
}
