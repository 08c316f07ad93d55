package com.obbetec.util.servlet;

/**
 * This flag allows you to specify in an <code>o</code> field what
 * a servlet strongly should emit. Automatically adds the
 * Content-Type to the {@link javax.servlet.ServletResponse}.
 */
public enum Output {
    
    XML("text/xml"),
    HTML("text/html"),
    JSON("text/plain"),
    JSONP("text/plain");

    /**
     * The MIME type this output method emits.
     */
    private final String m_mime;

    /**
     * Creates a new instance.
     *
     * @param mime The MIME type to get if the user decides to use this.
     */
    private Output(String mime) {
        this.m_mime = mime;
    }

    /**
     * Returns the mime type this output method produces.
     *
     * @return The MIME type.
     */
    public final String getMIMEType() { return m_mime; }
}
