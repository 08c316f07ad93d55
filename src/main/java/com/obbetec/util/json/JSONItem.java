package com.obbetec.util.json;

import com.rdta.util.CharArrayReference;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * A JSON value: an object, array, string, number, boolean or null.
 */
public abstract class JSONItem {

    /**
     * Writes this value as JSON text.
     *
     * @param out Where to write.
     * @throws IOException If writing fails.
     */
    public abstract void serialize(Writer out) throws IOException;

    /**
     * @return A copy of this value that may be changed apart from it.
     */
    public abstract JSONItem copy();

    /**
     * Looks up one key. Only objects have keys.
     *
     * @param key The key.
     * @return The value under the key, or {@link JSONNull} if there is none.
     */
    JSONItem get(String key) { return JSONNull.getInstance(); }

    /**
     * Follows a dotted path through nested objects, such as <code>props.sig</code>.
     *
     * @param path The keys to follow, separated by dots.
     * @return The value at the path, or {@link JSONNull} if there is none.
     */
    public final JSONItem getProperty(String path) {
        JSONItem item = this;
        for (String key : path.split("\\.")) {
            item = item.get(key);
        }
        return item;
    }

    /**
     * @return False for {@link JSONNull} alone.
     */
    public boolean isDefined() { return true; }

    /**
     * @return True if this is a {@link JSONString}.
     */
    public boolean isString() { return false; }

    /**
     * @return The characters of {@link #toString()}.
     */
    public CharArrayReference asString() {
        final char[] chars = toString().toCharArray();
        return new CharArrayReference(chars, 0, chars.length);
    }

    /**
     * Sets a key of an object. Other values have no keys and refuse it.
     *
     * @param key The key.
     * @param value Its value.
     */
    public void put(String key, JSONItem value) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no keys.");
    }

    /**
     * @return The JSON text of this value.
     */
    @Override
    public String toString() {
        final StringWriter out = new StringWriter();
        try {
            serialize(out);
        } catch (IOException ioe) {
            assert false : "A StringWriter does not fail.";
        }
        return out.toString();
    }
}
