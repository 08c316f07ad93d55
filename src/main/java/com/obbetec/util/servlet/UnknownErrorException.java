package com.obbetec.util.servlet;

/**
 * This class represents an unknown exception when a request is received.
 */
public class UnknownErrorException
    extends InternationalizedException
{
    /**
     * Creates a new instance of this exception, with the message of the
     * specified cause embedded in the message.
     */
    public UnknownErrorException(Exception e) {
        super("error.unknown", "{0}", new Object[] { e.getMessage() });
        initCause(e);
    }
}
