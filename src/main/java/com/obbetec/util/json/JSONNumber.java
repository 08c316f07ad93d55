package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A JSON number that is no int: a fraction, an exponent or beyond an int's range.
 * It keeps the text it was parsed from, so it is written back unchanged.
 */
public final class JSONNumber extends JSONItem {

    private final String m_text;

    /**
     * @param text The number as valid JSON text.
     */
    JSONNumber(String text) {
        this.m_text = text;
    }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write(this.m_text);
    }

    @Override
    public JSONItem copy() { return this; }
}
