/*
 * Offers exactly two shared values, TRUE and FALSE, which the parser returns for the words true
 * and false; since the constructor is private and the value never changes, copy hands back the
 * same instance.
 */
package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;

/**
 * The JSON true and false.
 */
public final class JSONBoolean extends JSONItem {

    public static final JSONBoolean TRUE = new JSONBoolean(true);

    public static final JSONBoolean FALSE = new JSONBoolean(false);

    private final boolean m_value;

    private JSONBoolean(boolean value) {
        this.m_value = value;
    }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write(this.m_value ? "true" : "false");
    }

    @Override
    public JSONItem copy() { return this; }
}
