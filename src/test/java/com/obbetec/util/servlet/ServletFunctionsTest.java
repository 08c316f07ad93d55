/*
 * Checks ServletFunctions: reading one cookie out of a header that holds several, and form-style
 * UTF-8 encoding and decoding.
 */
package com.obbetec.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ServletFunctionsTest {

    @Test
    public void testCookieAndUTF8() throws Exception {
        final TestServer server = new TestServer().add("/t", new TestServlet()).start();
        try {
            assertEquals("mint", server.get("/t?t=cookie", "Cookie", "size=2; flavour=mint"));
        } finally {
            server.stop();
        }
        // A space becomes "+", "/" becomes %2F and é becomes its two UTF-8 bytes %C3%A9.
        assertEquals("a+b%2F%C3%A9", ServletFunctions.encodeUTF8("a b/\u00e9"));
        assertEquals("a b/\u00e9", ServletFunctions.decodeUTF8("a+b%2F%C3%A9"));
        // Null in gives null out rather than an exception.
        assertNull(ServletFunctions.encodeUTF8(null));
    }
}
