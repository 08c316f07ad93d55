package com.obbetec.util.servlet;

import com.rdta.util.Strings;

/**
 * Thrown when an argument's data is invalid. These should be
 * replaced with subclasses that provide hints about proper values
 * when possible.
 */
public class InvalidArgumentException extends InternationalizedException {

    /**
     * Creates a new exception indicating a parameter has a bad value.
     *
     * @param name The argument name.
     * @param value The value of that argument.
     * @param domain If not null, lists the possible values for this parameter.
     */
    public InvalidArgumentException(String name, String value, Object[] domain) {
        super("error.invalid-argument",
                (domain != null) ? "The value {1} for parameter {0} is invalid. Value must match {2}." : "The value {1} for parameter {0} is invalid.",
                name, value, (domain != null) ? Strings.join(domain,'|') : null);
    }
}
