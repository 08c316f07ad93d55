/*
 * Maps string keys to JSON values in the order they were first put; a repeated put replaces the
 * value but keeps its place. A missing key reads as JSONNull, so getProperty can walk a dotted
 * path without null checks.
 */
package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object. Keeps its keys in the order they were first put.
 */
public final class JSONObject extends JSONItem {

    private final Map<String, JSONItem> m_properties = new LinkedHashMap<String, JSONItem>();

    @Override
    JSONItem get(String key) {
        final JSONItem value = this.m_properties.get(key);
        return (value != null) ? value : JSONNull.getInstance();
    }

    @Override
    public void put(String key, JSONItem value) {
        this.m_properties.put(key, value);
    }

    @Override
    public void serialize(Writer out) throws IOException {
        final LiteralWriter keys = new LiteralWriter(out, '"');
        // The separator starts as '{', so the first property opens the object; if it is still '{'
        // after the loop, there were no properties and "{}" is written. Keys are escaped like
        // string values.
        char separator = '{';
        for (Map.Entry<String, JSONItem> property : this.m_properties.entrySet()) {
            out.write(separator);
            out.write('"');
            keys.write(property.getKey());
            out.write("\":");
            property.getValue().serialize(out);
            separator = ',';
        }
        out.write(separator == '{' ? "{}" : "}");
    }

    @Override
    public JSONItem copy() {
        final JSONObject copy = new JSONObject();
        for (Map.Entry<String, JSONItem> property : this.m_properties.entrySet()) {
            copy.put(property.getKey(), property.getValue().copy());
        }
        return copy;
    }
}
