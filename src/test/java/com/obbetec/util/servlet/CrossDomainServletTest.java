/*
 * Runs UploadServlet on its own server and checks its cross-origin answers: a request that carries
 * an Origin gets that origin echoed in Access-Control-Allow-Origin, a preflight OPTIONS lists the
 * allowed methods and echoes the requested headers, and a request without Origin gets no such
 * header but still answers its error in JSON without any o argument.
 */
package com.obbetec.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbetec.util.servlet.upload.UploadServlet;

import java.net.HttpURLConnection;

import org.junit.Test;

public class CrossDomainServletTest {

    @Test
    public void testOtherOriginsAreAnsweredInJSON() throws Exception {
        final TestServer server = new TestServer().add("/upload", new UploadServlet()).start();
        try {
            final HttpURLConnection start = server.call("GET", "/upload?a=start&g=cors", null, "Origin", "http://pages.example");
            assertEquals("http://pages.example", start.getHeaderField("Access-Control-Allow-Origin"));
            // The id is 36 hex digits and dashes, the UUID text form, and transferred is written
            // as the string "0".
            assertTrue(TestServer.body(start).matches("\\{\"id\":\"[0-9a-f-]{36}\",\"state\":\"ACTIVE\",\"transferred\":\"0\"\\}"));

            final HttpURLConnection preflight = server.call("OPTIONS", "/upload", null,
                    "Origin", "http://pages.example", "Access-Control-Request-Headers", "X-Requested-With");
            assertEquals(200, preflight.getResponseCode());
            assertEquals("http://pages.example", preflight.getHeaderField("Access-Control-Allow-Origin"));
            assertEquals("GET, POST", preflight.getHeaderField("Access-Control-Allow-Methods"));
            assertEquals("X-Requested-With", preflight.getHeaderField("Access-Control-Allow-Headers"));

            // No Origin and no g: the missing g is reported, and no CORS header is added.
            final HttpURLConnection error = server.call("GET", "/upload?a=start", null);
            assertNull(error.getHeaderField("Access-Control-Allow-Origin"));
            assertEquals("{\"code\":\"error.required-argument\",\"message\":\"Argument [g] required.\"}", TestServer.body(error));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
