package com.obbetec.util.servlet;

/**
 * Thrown when a JSONP callback contains any characters other then
 * letters, numbers, periods, underscores, dollar signs and square-braces.
 * Really the only strait forward way to ensure we are only calling a function.
 */
public class InvalidJSONPCallbackException extends InternationalizedException {

    /**
     * Creates a new exception.
     *
     * @param callback The incorrect callback.
     */
    public InvalidJSONPCallbackException(String callback) {
        super("error.invalid-jsonp-callback",
                "Callback [{0}] contains illegal characters or additional JavaScript statements.", callback);
    }
}
