package com.obbetec.util.servlet;

/**
 * Thrown when a posted JSON object parses, but is
 * not the requested data type.
 */
public class IncorrectJSONException extends InternationalizedException {

    /**
     * Creates a new exception.
     *
     * @param name The name of the expected JSON parameter.
     * @param explanation The problem with the JSON.
     */
    public IncorrectJSONException(String name, String explanation) {
        super("error.incorrect-json", "JSON parameter [{0}] does not match the constraints of the required object format - {1}.", name, explanation);
    }
}
