/*
 * Exception for a POST request whose content type the method does not handle; that type fills the
 * message's placeholder.
 */
package com.obbetec.util.servlet;

public class UnsupportedPOSTType
    extends InternationalizedException
{

    public UnsupportedPOSTType(String contentType) {
        super("error.unsupported-post-type",
              "Method does not suppport POST content of type [{0}].",
              new Object[] { contentType });
    }
    
}
