package com.obbetec.util.servlet;

import com.obbetec.util.json.JSONException;

/**
 * Thrown when a posted JSON object does not parse.
 */
public class InvalidJSONException extends InternationalizedException {

    /**
     * Creates a new exception.
     *
     * @param parameter The name of the expected JSON parameter.
     * @param cause The exception thrown during parsing.
     */
    public InvalidJSONException(String parameter, JSONException cause) {
        super("error.invalid-json",
                "Argument [{0}] is not valid json - {1}", parameter, cause.getMessage());
    }
    
    /**
     * Creates a new exception.
     *
     * @param parameter The name of the expected JSON parameter.
     */
    public InvalidJSONException(String parameter) {
        super("error.invalid-json",
                "Argument [{0}] is not valid json.", parameter);
    }
}
