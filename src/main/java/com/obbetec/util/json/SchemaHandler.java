package com.obbetec.util.json;

/**
 * Hears each violation that {@link JSONSchema#validate(SchemaHandler, JSONItem)} finds.
 */
public interface SchemaHandler {

    /**
     * @param type The kind of constraint that was broken.
     * @param item The value that broke it.
     * @param reason What is wrong, naming the path.
     */
    void onViolation(ConstraintType type, JSONItem item, String reason);
}
