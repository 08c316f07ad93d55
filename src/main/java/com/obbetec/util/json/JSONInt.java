package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A JSON number that is an int.
 */
public final class JSONInt extends JSONItem {

    private final int m_value;

    public JSONInt(int value) {
        this.m_value = value;
    }

    /**
     * @return The number.
     */
    int intValue() { return this.m_value; }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write(Integer.toString(this.m_value));
    }

    @Override
    public JSONItem copy() { return this; }
}
