/*
 * Drives an NTLM handshake against a servlet whose authentication model is NTLMSingleSignOn. With
 * no Authorization it gets a 401 with WWW-Authenticate NTLM; a type 1 message gets a 401 with a
 * type 2 challenge; a well-formed type 3 message is served; a type 3 message whose field points
 * past its end, or a message with the wrong signature, is answered with
 * error.invalid-ntlm-response. The message helper builds each header, with a fixed area of fields
 * followed by the payload.
 */
package com.obbetec.util.servlet.ntlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetec.util.servlet.AuthenticationModel;
import com.obbetec.util.servlet.BaseServlet;
import com.obbetec.util.servlet.TestServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class NTLMSingleSignOnTest {

    /**
     * A servlet behind NTLM single sign-on.
     */
    public static final class IntranetServlet extends BaseServlet {

        @Override
        protected AuthenticationModel getDefaultAuthenticationModel() { return NTLMSingleSignOn.getInstance(); }

        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.getWriter().write("served");
        }
    }

    /**
     * An NTLMSSP message of the type, with the fields given as offset, value pairs of little-endian shorts.
     */
    private static String message(int type, byte[] payload, int length, int... fields) {
        // The buffer is the fixed area followed by the payload: type 1 with length 32 and
        // "HOSTDOMAIN" is 32 + 10 = 42 bytes.
        final ByteBuffer message = ByteBuffer.allocate(length + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        // The 8-byte signature, then the type as a little-endian int at offset 8.
        message.put("NTLMSSP\0".getBytes()).putInt(type);
        for (int i = 0; i < fields.length; i += 2) {
            // Absolute puts do not move the position, so it stays at 12 after the header.
            message.putShort(fields[i], (short) fields[i + 1]);
        }
        // Jumping to length leaves any unset field bytes zero and starts the payload right after
        // the fixed area.
        message.position(length);
        message.put(payload);
        return "NTLM " + Base64.getEncoder().encodeToString(message.array());
    }

    @Test
    public void testHandshake() throws Exception {
        final TestServer server = new TestServer().add("/intranet", new IntranetServlet()).start();
        try {
            final HttpURLConnection none = server.call("GET", "/intranet", null);
            assertEquals(401, none.getResponseCode());
            assertEquals("NTLM", none.getHeaderField("WWW-Authenticate"));

            final HttpURLConnection type1 = server.call("GET", "/intranet", null, "Authorization",
                    message(1, "HOSTDOMAIN".getBytes(), 32, 16, 4, 24, 6));
            assertEquals(401, type1.getResponseCode());
            final String challenge = type1.getHeaderField("WWW-Authenticate");
            assertTrue(challenge.startsWith("NTLM "));
            // substring(5) drops the "NTLM " prefix before decoding.
            final byte[] type2 = Base64.getDecoder().decode(challenge.substring(5));
            assertEquals("NTLMSSP\0", new String(type2, 0, 8, "US-ASCII"));
            assertEquals(2, ByteBuffer.wrap(type2).order(ByteOrder.LITTLE_ENDIAN).getInt(8));
            // all 64 bits of the challenge are random, its first byte too
            int first = type2[24];
            // ORs byte 24 of four challenges; for random bytes all four are zero only once in 2^32
            // tries.
            for (int i = 0; i < 3; i++) {
                first |= Base64.getDecoder().decode(server.call("GET", "/intranet", null, "Authorization",
                        message(1, new byte[0], 32)).getHeaderField("WWW-Authenticate").substring(5))[24];
            }
            assertTrue(first != 0);

            // Three characters in UTF-16LE, 2 bytes each, 6 bytes in all; each field pair sets 2
            // at offsets 28, 36 and 44.
            final byte[] names = "D\0U\0W\0".getBytes("US-ASCII");
            final HttpURLConnection type3 = server.call("GET", "/intranet", null, "Authorization",
                    message(3, names, 64, 28, 2, 36, 2, 44, 2));
            assertEquals("served", TestServer.body(type3));

            // as the specification lays it out: domain, user, workstation, LM, NT, session key (length at 52, offset at 56)
            final byte[] full = Arrays.copyOf("C\0O\0R\0P\0a\0l\0i\0c\0e\0P\0C\01\0".getBytes("US-ASCII"), 88);
            final HttpURLConnection spec3 = server.call("GET", "/intranet", null, "Authorization",
                    message(3, full, 64, 12, 24, 14, 24, 16, 88, 20, 24, 22, 24, 24, 112, 28, 8, 30, 8, 32, 64,
                            36, 10, 38, 10, 40, 72, 44, 6, 46, 6, 48, 82, 52, 16, 54, 16, 56, 136));
            assertEquals("served", TestServer.body(spec3));

            // The value 200 at offset 44 while the message is only 64 + 6 = 70 bytes long.
            final HttpURLConnection short3 = server.call("GET", "/intranet?o=xml", null, "Authorization",
                    message(3, names, 64, 28, 2, 36, 2, 44, 200));
            assertTrue(TestServer.body(short3).contains("error.invalid-ntlm-response"));

            // "NTLMSSX" instead of "NTLMSSP\0", padded with zeros to 40 bytes.
            final HttpURLConnection unsigned = server.call("GET", "/intranet?o=xml", null, "Authorization",
                    "NTLM " + Base64.getEncoder().encodeToString(Arrays.copyOf("NTLMSSX".getBytes(), 40)));
            assertEquals("<error code=\"error.invalid-ntlm-response\">Invalid response detected in NTLM challenge.</error>", TestServer.body(unsigned));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
