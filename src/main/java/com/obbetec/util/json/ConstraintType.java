package com.obbetec.util.json;

/**
 * The kinds of constraint a {@link JSONSchema} checks.
 */
public enum ConstraintType {
    /** The path must hold a value. */
    REQUIRED,
    /** The value must be of one of the given classes. */
    TYPE,
    /** The value must be an int between two bounds, inclusive. */
    RANGE,
    /** The value must be a string naming a constant of an enum. */
    ENUM
}
