package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A JSON string.
 */
public final class JSONString extends JSONItem {

    private final String m_value;

    public JSONString(CharSequence value) {
        this.m_value = value.toString();
    }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write('"');
        new LiteralWriter(out, '"').write(this.m_value);
        out.write('"');
    }

    @Override
    public JSONItem copy() { return this; }

    @Override
    public boolean isString() { return true; }

    /**
     * @return The plain text of the string, not its JSON literal.
     */
    @Override
    public String toString() { return this.m_value; }
}
