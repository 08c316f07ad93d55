/*
 * Checks through a test server that an authentication model bound in JNDI at
 * java:comp/env/auth/model wraps servlet calls unless the servlet's init parameter
 * no-authentication is true. RecordingModel logs each begin and end call, and the test reads that
 * log after each request.
 */
package com.obbetec.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetec.util.servlet.io.DefaultHttpInteraction;
import com.obbetec.util.servlet.io.DelegatingHttpInteraction;
import com.obbetec.util.servlet.io.HttpInteraction;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class AuthenticationModelTest {

    /**
     * Records its calls; refuses requests with an X-Deny header.
     */
    static final class RecordingModel extends AbstractAuthenticationModel {

        /**
         * Synchronized because the servlet side adds to the list while the test method reads and
         * clears it.
         */
        final List<String> m_calls = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public boolean begin(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) {
            this.m_calls.add("begin");
            // A refused begin sets 403 and returns false; the test expects an empty body and no
            // end call after it.
            if (request.getHeader("X-Deny") != null) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return false;
            }
            return true;
        }

        @Override
        public void end(BaseServlet servlet, HttpServletRequest request, HttpServletResponse response) {
            this.m_calls.add("end");
        }

        @Override
        public String getScope(HttpServletRequest request) {
            return "model-scope";
        }

        @Override
        public HttpInteraction proxy() {
            // An anonymous subclass, so its class name is the test class name followed by '$',
            // which the /bound proxy answer is checked against.
            return new DelegatingHttpInteraction(new DefaultHttpInteraction()) {};
        }
    }

    @Test
    public void testModelBoundByTheContainerUnlessNoAuthentication() throws Exception {
        final RecordingModel model = new RecordingModel();
        final Context comp = (Context) new InitialContext().lookup("java:comp");
        comp.createSubcontext("env").createSubcontext("auth").bind("model", model);
        final TestServer server = new TestServer()
                .add("/bound", new TestServlet())
                .add("/naive", new TestServlet(), "no-authentication", "true");
        try {
            server.start();
            assertEquals("model-scope", server.get("/bound?t=scope"));
            assertEquals("[begin, end]", model.m_calls.toString());
            final HttpURLConnection denied = server.call("GET", "/bound?t=scope", null, "X-Deny", "1");
            assertEquals(403, denied.getResponseCode());
            assertEquals("", TestServer.body(denied));
            assertEquals("[begin, end, begin]", model.m_calls.toString());
            assertTrue(server.get("/bound?t=proxy").startsWith(AuthenticationModelTest.class.getName() + "$"));

            model.m_calls.clear();
            // Without the model, the scope request reports a missing ak argument and the proxy is
            // a plain DefaultHttpInteraction, while the model's log stays empty.
            assertTrue(server.get("/naive?t=scope&o=xml").contains("Argument [ak] required."));
            assertEquals(DefaultHttpInteraction.class.getName(), server.get("/naive?t=proxy"));
            assertEquals("[]", model.m_calls.toString());
        } finally {
            server.stop();
            // Removing env unbinds the model so that later tests start without it.
            comp.destroySubcontext("env");
        }
    }
}
