/*
 * Holds an ordered list of JSON values that the parser fills through add and writes as a bracketed
 * list. copy rebuilds the list from a copy of each item, so the new array can be changed apart
 * from this one.
 */
package com.obbetec.util.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array.
 */
public final class JSONArray extends JSONItem {

    private final List<JSONItem> m_items = new ArrayList<JSONItem>();

    /**
     * Appends an item.
     */
    void add(JSONItem item) {
        this.m_items.add(item);
    }

    @Override
    public void serialize(Writer out) throws IOException {
        out.write('[');
        for (int i = 0; i < this.m_items.size(); i++) {
            // A comma goes before every item but the first, so no items give [] and two give
            // [1,2].
            if (i > 0) {
                out.write(',');
            }
            this.m_items.get(i).serialize(out);
        }
        out.write(']');
    }

    @Override
    public JSONItem copy() {
        final JSONArray copy = new JSONArray();
        for (JSONItem item : this.m_items) {
            copy.add(item.copy());
        }
        return copy;
    }
}
