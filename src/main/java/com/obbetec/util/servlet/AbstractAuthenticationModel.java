package com.obbetec.util.servlet;

import com.obbetec.util.servlet.io.DefaultHttpInteraction;
import com.obbetec.util.servlet.io.HttpInteraction;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Supports the {@link AuthenticationModel} removing the need
 * to implement all elements of the {@link AuthenticationModel}
 * when writing an implementation that does something.
 */
public abstract class AbstractAuthenticationModel implements AuthenticationModel {

    @Override
    public void beginInit(BaseServlet servlet) throws ServletException {}

    @Override
    public void endInit(BaseServlet servlet) throws ServletException {}

    @Override
    public String getScope(HttpServletRequest request) {
        return null;
    }

    @Override
    public HttpInteraction proxy() {
        return new DefaultHttpInteraction();
    }
}
