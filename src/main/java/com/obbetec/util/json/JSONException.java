package com.obbetec.util.json;

/**
 * Raised when text is not well-formed JSON. The message says what is wrong and where.
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
