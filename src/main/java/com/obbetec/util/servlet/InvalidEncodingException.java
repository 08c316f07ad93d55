package com.obbetec.util.servlet;

/**
 * Raised when an output encoding is not supported by the JVM.
 */
public class InvalidEncodingException extends InternationalizedException {

    /**
     * Creates a new exception.
     *
     * @param encoding The incorrect encoding.
     */
    public InvalidEncodingException(String encoding) {
        super("encoding.invalid",
                "Character encoding [{0}] is not supported by the system. Try UTF-8, UTF-16, ASCII, etc.", encoding);
    }
}
