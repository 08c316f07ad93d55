package com.obbetec.util.servlet;

/**
 * This class represents an exception that is thrown when a request is missing a
 * required header.
 */
public class RequiredHeaderException
    extends InternationalizedException
{

    /**
     * Creates a new instance of this exception, with the specified required
     * header name embedded in the message.
     *
     * @param   header
     *        The name of the required header.
     */
    public RequiredHeaderException(String header)
    {
        super("error.required-header",
              "Required header [{0}] was not included in the request.",
              new Object[] { header });
    }

}
