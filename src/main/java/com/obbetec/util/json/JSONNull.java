package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * The JSON null, which also stands for a value that is not there.
 */
public final class JSONNull extends JSONItem {

    private static final JSONNull INSTANCE = new JSONNull();

    private JSONNull() {}

    public static JSONNull getInstance() { return INSTANCE; }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write("null");
    }

    @Override
    public JSONItem copy() { return this; }

    @Override
    public boolean isDefined() { return false; }
}
