// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Escapes text for XML.
 */
public final class XMLEncoder {

    private XMLEncoder() {}

    /**
     * Writes text escaped for an element's content.
     */
    public static void encodeXMLValue(Writer out, String value) throws IOException {
        encode(out, value, false);
    }

    /**
     * Writes text escaped for a double-quoted attribute.
     */
    public static void encodeDoubleQuote(Writer out, String value) throws IOException {
        encode(out, value, true);
    }

    private static void encode(Writer out, String value, boolean quote) throws IOException {
        if (value == null) {
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '&': out.write("&amp;"); break;
                case '<': out.write("&lt;"); break;
                case '>': out.write("&gt;"); break;
                case '"': out.write(quote ? "&quot;" : "\""); break;
                default: out.write(c);
            }
        }
    }
}
