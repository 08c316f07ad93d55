package com.obbetec.util.servlet;

import com.obbetec.util.servlet.io.HttpInteraction;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementations of this interface provide hooks so they can support a variety of
 * authentication models (perhaps retrieving the identity through another
 * servlet filter or by intercepting and abusing certain request parameters).
 */
public interface AuthenticationModel {

    /**
     * Called during {@link BaseServlet#init(javax.servlet.ServletConfig)} before
     * the {@link BaseServlet#doInit(javax.servlet.ServletConfig)} method is called
     * and before configuration from web.xml is parsed.
     *
     * @param servlet The servlet this is being called on.
     *
     * @throws ServletException If this raises an error.
     */
    void beginInit(BaseServlet servlet) throws ServletException;

    /**
     * Called during {@link BaseServlet#init(javax.servlet.ServletConfig)} after
     * the {@link BaseServlet#doInit(javax.servlet.ServletConfig)} method is called
     * and after configuration from web.xml is parsed.
     *
     * @param servlet The servlet this is being called on.
     *
     * @throws ServletException If this raises an error.
     */
    void endInit(BaseServlet servlet) throws ServletException;

    /**
     * Called at the beginning of
     * {@link BaseServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}
     * to authenticate a request.
     *
     * @param servlet The servlet this is being called on.
     *
     * @param request The request that is being serviced.
     *
     * @param response The response that is being constructed.
     *
     * @return Should the request proceed? Imagine a model like OpenID that
     * redirects the request to another web page to get login credentials.
     *
     * @throws IOException If this raises an error.
     *
     * @throws ServletException If this raises an error.
     */
    boolean begin(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

    /**
     * Called at the end of
     * {@link BaseServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)}
     * to clean-up state that was set by {@link #begin(com.obbetec.util.servlet.BaseServlet, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)}.
     * This is guaranteed to be executed if {@link #begin(com.obbetec.util.servlet.BaseServlet, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)}
     * returns true or raises an uncaught exception.
     *
     * @param servlet The servlet this is being called on.
     *
     * @param request The request that is being serviced.
     *
     * @param response The response that is being constructed.
     *
     * @throws IOException If this raises an error.
     *
     * @throws ServletException If this raises an error.
     */
    void end(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

    /**
     * Retrieves a request's scope.
     *
     * @param request The request scope is needed for.
     *
     * @return The scope or null if this is independent of scope.
     */
    String getScope(HttpServletRequest request);

    /**
     * Instantiates a {@link HttpInteraction} that should be used
     * to connect with {@link AbstractProxyServlet}.
     *
     * @return The instance that should be used.
     */
    HttpInteraction proxy();
}
