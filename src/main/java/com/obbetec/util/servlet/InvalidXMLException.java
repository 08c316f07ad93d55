package com.obbetec.util.servlet;

/**
 * Thrown when posted XML does not parse.
 */
public class InvalidXMLException extends InternationalizedException {

    /**
     * Create a new exception instance.
     * 
     * @param cause The exception that was raised.
     */
    public InvalidXMLException(Exception cause) {
        super("error.invalid-xml",
                "XML specified in POST was either not well-formed, or not schema valid - {0}.", cause.getMessage());
        initCause(cause);
    }
}
