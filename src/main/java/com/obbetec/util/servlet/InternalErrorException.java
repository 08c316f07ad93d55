package com.obbetec.util.servlet;

import com.rdta.error.TLException;

import java.util.Locale;

/**
 * Thrown when error's occur inside this process, or in
 * the enterprise layers which the agent can't parse.
 */
public class InternalErrorException extends InternationalizedException {

    /**
     * Creates a new exception.
     *
     * @param cause The exception that occurred.
     */
    public InternalErrorException(Exception cause) {
        super("error.internal",
                "{0}", cause.getMessage());
    }

    /**
     * Creates a new exception but with a human readable error message.
     *
     * @param tle The exception that had the message.
     *
     * @param locale The locale to translate the message in.
     */
    public InternalErrorException(TLException tle, Locale locale) {
        super("error.internal",
                "{0}", tle.getMessage(locale != null ? locale.toString() : null, true));
    }
}
