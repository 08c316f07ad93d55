package com.obbetec.util.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A default nothing security model, just implement to allow
 * the model enforcers to not have to care.
 */
public class NullAuthenticationModel extends AbstractAuthenticationModel {

    private static final NullAuthenticationModel INSTANCE = new NullAuthenticationModel();

    private NullAuthenticationModel() {}

    @Override
    public boolean begin(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        return true;
    }

    @Override
    public void end(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {}

    public static NullAuthenticationModel getInstance() { return INSTANCE; }
}
