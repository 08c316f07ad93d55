/*
 * Runs NodeServlet on its own server and drives it through a DelegatingHttpInteraction wrapped
 * around a DefaultHttpInteraction: one GET that sends a header and reads back the body, status and
 * echoed header, then one POST that reads back the echoed body and the 202 status. Each exchange
 * goes begin, request, read, end, and the same object is reused for the second.
 */
package com.obbetec.util.servlet.io;

import static org.junit.Assert.assertEquals;

import com.obbetec.util.servlet.BaseServlet;
import com.obbetec.util.servlet.TestServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class HttpInteractionTest {

    /**
     * Echoes the X-Test header and the posted body of another node.
     */
    public static final class NodeServlet extends BaseServlet {

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // Copies the request's X-Test header into X-Echo, so the test can see that headers set
            // through the interaction arrive.
            response.setHeader("X-Echo", request.getHeader("X-Test"));
            response.getWriter().write("got");
        }

        @Override
        protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The status is set before the body is written, so it is the status the client reads.
            response.setStatus(HttpServletResponse.SC_ACCEPTED);
            response.getWriter().write("posted " + TestServer.read(request.getInputStream()));
        }
    }

    @Test
    public void testGetAndPostThroughADelegate() throws Exception {
        // The trailing pair sets the init parameter "no-authentication" to "true" on the servlet.
        final TestServer server = new TestServer().add("/node", new NodeServlet(), "no-authentication", "true").start();
        // The empty {} body makes an anonymous subclass that overrides nothing, so each call runs
        // DelegatingHttpInteraction's own code.
        final HttpInteraction http = new DelegatingHttpInteraction(new DefaultHttpInteraction()) {};
        try {
            http.begin(server.url("/node"));
            http.addHeader("X-Test", "hello");
            assertEquals("got", TestServer.read(http.get()));
            assertEquals(200, http.getResponseCode());
            assertEquals("hello", http.getHeader("X-Echo"));
            http.end();

            http.begin(server.url("/node"));
            // post answers the response stream; its text and the 202 come from NodeServlet's
            // doPost.
            assertEquals("posted payload", TestServer.read(http.post(new ByteArrayInputStream("payload".getBytes("UTF-8")))));
            assertEquals(202, http.getResponseCode());
            http.end();
        } finally {
            server.stop();
        }
    }
}
