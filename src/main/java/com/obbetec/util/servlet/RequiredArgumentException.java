package com.obbetec.util.servlet;

/**
 * This class represents an exception that is thrown when a request is missing a
 * required argument.
 */
public class RequiredArgumentException
    extends InternationalizedException
{

    /**
     * Creates a new instance of this exception, with the specified required
     * argument name embedded in the message.
     *
     * @param   argument    The name of the required argument.
     */
    public RequiredArgumentException(String argument)
    {
        super("error.required-argument",
              "Argument [{0}] required.",
              new Object[] { argument });
    }

}
