package com.obbetec.util.servlet;

/**
 * This class represents an exception that is thrown when a request requires
 * system level access.
 */
public class SystemRequiredException
    extends InternationalizedException
{
    /**
     * Creates a new instance of this exception.
     */
    public SystemRequiredException()
    {
        super("error.system-only",
              "This service requires system level access.",
              new Object[] { });
    }
}
