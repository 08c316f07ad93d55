package com.obbetec.util.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that pages of other origins may call. A request with an
 * <code>Origin</code> header is answered with <code>Access-Control-Allow-Origin</code>
 * naming that origin, and an <code>OPTIONS</code> preflight also with the methods
 * and headers allowed. Such callers read JSON, so it is the default output method.
 */
public class CrossDomainServlet extends BaseServlet {

    /**
     * Allows the request's origin, whatever the answer, errors included.
     *
     * {@inheritDoc}
     */
    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String origin = request.getHeader("Origin");
        if (origin != null) {
            response.setHeader("Access-Control-Allow-Origin", origin);
        }
        super.service(request, response);
    }

    /**
     * Answers a preflight with the methods allowed and the headers asked for.
     *
     * {@inheritDoc}
     */
    @Override
    protected void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        super.doOptions(request, response);
        response.setHeader("Access-Control-Allow-Methods", "GET, POST");
        final String headers = request.getHeader("Access-Control-Request-Headers");
        if (headers != null) {
            response.setHeader("Access-Control-Allow-Headers", headers);
        }
    }

    /**
     * @return {@link Output#JSON}, which cross-domain callers read.
     */
    @Override
    protected Output getDefaultOutputMethod() { return Output.JSON; }
}
