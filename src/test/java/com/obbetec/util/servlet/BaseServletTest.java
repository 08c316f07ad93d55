/*
 * Starts one embedded server with TestServlet at /t for the whole class and checks, by the exact
 * text it answers, how BaseServlet parses arguments, renders errors, writes boolean answers,
 * handles conditional GETs and checks posted JSON. Each request picks the servlet branch with the
 * argument t and the output format with o, while r and u switch the typed getters to required and
 * unbounded. All tests share the one server, which is started before the first test and stopped
 * after the last.
 */
package com.obbetec.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BaseServletTest {

    /**
     * Shared by every test in the class; set by start before any test runs.
     */
    private static TestServer s_server;

    @BeforeClass
    public static void start() throws Exception {
        s_server = new TestServer().add("/t", new TestServlet()).start();
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    /**
     * Prefixes "/t?", so get("t=long&v=-42") requests "/t?t=long&v=-42" and answers the body as a
     * string.
     */
    private static String get(String query) throws Exception {
        return s_server.get("/t?" + query);
    }

    @Test
    public void testErrorsInTheAskedFormat() throws Exception {
        // Uses call instead of get to see the status: an error rendered in the asked format still
        // comes back as 200.
        final HttpURLConnection xml = s_server.call("GET", "/t?t=required&o=xml", null);
        assertEquals(200, xml.getResponseCode());
        assertEquals("<error code=\"error.required-argument\">Argument [name] required.</error>", TestServer.body(xml));
        assertEquals("{\"code\":\"error.required-argument\",\"message\":\"Argument [name] required.\"}", get("t=required&o=json"));
        assertEquals("cb({\"code\":\"error.required-argument\",\"message\":\"Argument [name] required.\"})", get("t=required&o=JSONP&callback=cb"));
        assertEquals("alert({\"code\":\"error.unknown\",\"message\":\"boom\"})", get("t=crash&o=jsonp&callback=alert(1)"));
        // With no t at all the required check fails, and with no o the message is written as plain
        // text.
        assertEquals("Argument [t] required.", get(""));
        // An o value that is not a known format gets the XML error form.
        assertEquals("<error code=\"error.unknown\">boom</error>", get("t=crash&o=svg"));

        // TestServer turns off redirect following, so the 302 that RedirectException produces
        // stays visible along with its Location header.
        final HttpURLConnection redirect = s_server.call("GET", "/t?t=redirect&o=xml", null);
        assertEquals(302, redirect.getResponseCode());
        assertTrue(redirect.getHeaderField("Location").endsWith("/elsewhere"));
    }

    @Test
    public void testArguments() throws Exception {
        // The name is absent, so the first present name in the listed order (alias) wins over
        // other.
        assertEquals("b", get("t=required&alias=b&other=c"));
        assertEquals("n", get("t=required&name=n&alias=a"));
        assertEquals("-42", get("t=long&v=-42"));
        // "4x2" is not a long, so the message states the full long range as the accepted values.
        assertTrue(get("t=long&v=4x2&o=json").contains("\"The value 4x2 for parameter v is invalid. Value must match [-9223372036854775808,9223372036854775807].\""));
        assertEquals("default", get("t=string"));
        assertEquals("true", get("t=boolean&v=TRUE"));
        assertEquals("false", get("t=boolean&v=0"));
        // Absent, not required and with a null default, the value stays null and TestServlet
        // writes an empty body.
        assertEquals("", get("t=boolean"));
        // Parsing ignores case (TRUE was accepted above), but only 1, 0, true and false are
        // allowed.
        assertTrue(get("t=boolean&v=yes&o=xml").contains("Value must match 1|0|true|false."));
        assertTrue(get("t=boolean&r=1&o=xml").contains("error.required-argument"));
        assertEquals("7", get("t=int"));
        assertEquals("-3", get("t=int&v=-3"));
        // With u=true the word unbounded, in any case, maps to Integer.MAX_VALUE.
        assertEquals(String.valueOf(Integer.MAX_VALUE), get("t=int&v=Unbounded&u=true"));
        assertTrue(get("t=int&v=x&u=1&o=xml").contains("Value must match [-2147483648,2147483647]|unbounded."));
        assertTrue(get("t=int&r=true&o=xml").contains("error.required-argument"));
        assertEquals(String.valueOf(Long.MAX_VALUE), get("t=longint&v=unbounded&u=true"));
        // 8589934592 is 2^33, beyond int, so it only parses through the long getter.
        assertEquals("8589934592", get("t=longint&v=8589934592"));
        // Matching of enum names ignores case, the constant name is written back, and an absent
        // value gives the default HTML.
        assertEquals("JSONP", get("t=enum&v=jsonp"));
        assertEquals("XML", get("t=enum&v=Xml"));
        assertEquals("HTML", get("t=enum"));
        assertTrue(get("t=enum&r=1&o=xml").contains("error.required-argument"));
        // Dots and brackets are accepted in a callback name; parentheses, as in the next
        // assertion, are not.
        assertEquals("my.cb[0]", get("t=callback&callback=my.cb[0]"));
        assertTrue(get("t=callback&callback=alert(1)&o=xml").contains("error.invalid-jsonp-callback"));
        assertTrue(get("t=callback&r=1&o=xml").contains("error.required-argument"));
        assertEquals("key", get("t=scope&ak=key"));
        assertTrue(get("t=scope&o=xml").contains("Argument [ak] required."));
        // Without oe the output encoding is UTF-8; an unknown charset name is reported as
        // encoding.invalid.
        assertEquals("UTF-8", get("t=encoding"));
        assertEquals("UTF-16", get("t=encoding&oe=UTF-16"));
        assertTrue(get("t=encoding&oe=klingon&o=xml").contains("encoding.invalid"));
    }

    @Test
    public void testUnboundedForABoundedArgumentIsInvalid() throws Exception {
        // The word unbounded is only accepted when u is set; otherwise it fails like any other
        // non-number.
        assertTrue(get("t=int&v=unbounded&o=xml").contains("The value unbounded for parameter v is invalid. Value must match [-2147483648,2147483647]."));
        assertTrue(get("t=longint&v=unbounded&o=xml").contains("The value unbounded for parameter v is invalid. Value must match [-9223372036854775808,9223372036854775807]."));
    }

    @Test
    public void testPostedJSON() throws Exception {
        // Escaped quotes, nesting and an array of a double, a boolean and null must round-trip to
        // the identical text.
        final String good = "{\"item\":{\"name\":\"a \\\"b\\\"\",\"count\":10,\"tags\":[1.5,true,null]}}";
        assertEquals(good, TestServer.body(s_server.call("POST", "/t", good.getBytes("UTF-8"))));
        // The '1' is the ninth character of {"item" 1}, so positions are counted from 1.
        assertEquals("{\"code\":\"error.invalid-json\",\"message\":\"Argument [{POST}] is not valid json - Expected ':' but found '1' at character 9.\"}",
                TestServer.body(s_server.call("POST", "/t?o=json", "{\"item\" 1}".getBytes("UTF-8"))));
        // A body of only whitespace fails without any position detail.
        assertEquals("{\"code\":\"error.invalid-json\",\"message\":\"Argument [{POST}] is not valid json.\"}",
                TestServer.body(s_server.call("POST", "/t?o=json", " \n".getBytes("UTF-8"))));
        // A count of 11 breaks the [1,10] range that TestServlet.Schema sets on item.count.
        assertEquals("{\"code\":\"error.incorrect-json\",\"message\":\"JSON parameter [{POST}] does not match the constraints of the required object format - [item.count] must be an integer in [1,10].\"}",
                TestServer.body(s_server.call("POST", "/t?o=json", "{\"item\":{\"name\":\"n\",\"count\":11}}".getBytes("UTF-8"))));
    }

    @Test
    public void testBooleanAnswerAndConditionalGet() throws Exception {
        assertEquals("true", get("t=answer"));
        assertEquals("<result>true</result>", get("t=answer&o=xml"));
        assertEquals("{\"result\":true}", get("t=answer&o=json"));
        assertEquals("cb({\"result\":true})", get("t=answer&o=jsonp&callback=cb"));

        // The HTTP date form, in GMT and US English day and month names, which is what
        // If-Modified-Since carries.
        final SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // One minute after and one minute before MODIFIED: a later date means unchanged (304), an
        // earlier one means served.
        final String laterDate = http.format(new Date(TestServlet.MODIFIED + 60000));
        final String earlierDate = http.format(new Date(TestServlet.MODIFIED - 60000));
        final HttpURLConnection later = s_server.call("GET", "/t?t=modified", null, "If-Modified-Since", laterDate);
        assertEquals(304, later.getResponseCode());
        final HttpURLConnection earlier = s_server.call("GET", "/t?t=modified", null, "If-Modified-Since", earlierDate);
        assertEquals("served", TestServer.body(earlier));
        assertEquals("served", get("t=modified"));

        // Many at once, each judged by its own date.
        final ExecutorService pool = Executors.newFixedThreadPool(8);
        // 400 requests on 8 threads alternate the two dates; futures are kept in submit order, so
        // index parity tells which date each one sent.
        try {
            final List<Future<String>> answers = new ArrayList<Future<String>>();
            for (int i = 0; i < 400; i++) {
                final String date = (i % 2 == 0) ? laterDate : earlierDate;
                answers.add(pool.submit(() -> {
                    final HttpURLConnection answer = s_server.call("GET", "/t?t=modified", null, "If-Modified-Since", date);
                    return answer.getResponseCode() + TestServer.body(answer);
                }));
            }
            for (int i = 0; i < answers.size(); i++) {
                // A 304 has an empty body, so even indexes read just "304", odd ones "200served".
                assertEquals((i % 2 == 0) ? "304" : "200served", answers.get(i).get());
            }
        } finally {
            // In finally, so the pool's threads are shut down even when an assertion fails.
            pool.shutdown();
        }
    }
}
