package com.obbetec.util.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 * Indicates that a client should communicate with another
 * endpoint to service their request.
 */
public class RedirectException extends RuntimeException {

    /**
     * The status code indicating to the client how to
     * get to the service they are expecting they can use.
     */
    private final int m_code;

    /**
     * The endpoint the server wants the client to be redirected to.
     * See <code>m_code</code> for explanation on how to notify the client.
     */
    private final String m_endpoint;

    /**
     * Creates an exception with the correct information to redirect the client.
     *
     * @param code The status code explaining why to the client.
     * @param endpoint The endpoint they should redirect to.
     */
    public RedirectException(int code, String endpoint) {
        assert code >= HttpServletResponse.SC_MULTIPLE_CHOICES && code < HttpServletResponse.SC_BAD_REQUEST : "Redirect codes should be in the 3xx range.";
        this.m_code = code;
        this.m_endpoint = endpoint;
    }

    /**
     * Applies the redirection information to a client's request.
     *
     * @param response The response to apply the redirect to's request.
     */
    public final void applyTo(HttpServletResponse response) {
        response.setStatus(m_code);
        response.addHeader("Location", m_endpoint);
    }
}
