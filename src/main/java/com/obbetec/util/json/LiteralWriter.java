package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes strings escaped for a JSON literal in a given quote.
 */
public class LiteralWriter {

    private final Writer m_out;

    private final char m_quote;

    /**
     * @param out Where to write.
     * @param quote The quote the literal stands in.
     */
    public LiteralWriter(Writer out, char quote) {
        this.m_out = out;
        this.m_quote = quote;
    }

    /**
     * Writes the string with the quote, backslash and control characters escaped.
     *
     * @param value The string.
     * @throws IOException If writing fails.
     */
    public void write(String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == this.m_quote || c == '\\') {
                this.m_out.write('\\');
                this.m_out.write(c);
            } else if (c == '\n') {
                this.m_out.write("\\n");
            } else if (c == '\r') {
                this.m_out.write("\\r");
            } else if (c == '\t') {
                this.m_out.write("\\t");
            } else if (c < 0x20) {
                this.m_out.write(String.format("\\u%04x", (int) c));
            } else {
                this.m_out.write(c);
            }
        }
    }
}
