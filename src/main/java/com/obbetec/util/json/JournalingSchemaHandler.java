package com.obbetec.util.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the reason of each violation.
 */
public class JournalingSchemaHandler implements SchemaHandler {

    private final List<String> m_violations = new ArrayList<String>();

    @Override
    public void onViolation(ConstraintType type, JSONItem item, String reason) {
        this.m_violations.add(reason);
    }

    /**
     * @return The reasons, in the order they were found.
     */
    public Iterator<String> violations() { return this.m_violations.iterator(); }
}
