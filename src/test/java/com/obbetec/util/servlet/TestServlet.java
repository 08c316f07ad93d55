/*
 * A BaseServlet subclass whose GET calls one of the library's argument getters or response
 * helpers, chosen by the argument t, and writes the result's string form, while POST checks the
 * body against Schema and writes the parsed JSON back. Failures are thrown out of doGet and
 * doPost, and the tests show them rendered in the format asked for by o.
 */
package com.obbetec.util.servlet;

import com.obbetec.util.json.ConstraintType;
import com.obbetec.util.json.JSONInt;
import com.obbetec.util.json.JSONSchema;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet as a user of the library writes one: the argument <code>t</code> picks what it does.
 */
public class TestServlet extends BaseServlet {

    /**
     * The schema posted JSON is checked by: an int count from 1 to 10 and a name.
     */
    static final class Schema extends JSONSchema {
        /**
         * Requires item.name and limits item.count to 1 through 10, with both ends allowed.
         */
        Schema() {
            addConstraint(ConstraintType.REQUIRED, "item.name", null);
            addRangeConstraint("item.count", new JSONInt(1), new JSONInt(10));
        }
    }

    /**
     * The modification time that conditional GETs are checked against.
     */
    static final long MODIFIED = 1000000000000L;

    /**
     * t, r and u are read before the branch, so a malformed r or u fails every branch, not only
     * the ones that use them.
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        final String test = getRequired(request, "t");
        final boolean required = getParameter(request, "r", false, false);
        final boolean unbounded = getParameter(request, "u", false, false);
        final Object value;
        if (test.equals("required")) {
            value = getRequired(request, "name", "alias", "other");
        } else if (test.equals("long")) {
            value = getRequiredLong(request, "v");
        } else if (test.equals("string")) {
            value = getParameter(request, "v", "default");
        } else if (test.equals("boolean")) {
            value = getParameter(request, "v", (Boolean) null, required);
        } else if (test.equals("int")) {
            value = getParameter(request, "v", (Integer) 7, required, unbounded);
        } else if (test.equals("longint")) {
            value = getParameter(request, "v", (Long) 7L, required, unbounded);
        } else if (test.equals("enum")) {
            value = getEnumerated(request, "v", Output.HTML, required);
        } else if (test.equals("callback")) {
            value = getCallback(request, "callback", required);
        } else if (test.equals("scope")) {
            value = getScope(request);
        } else if (test.equals("encoding")) {
            value = getOutputEncoding(request);
        } else if (test.equals("answer")) {
            // Writes its own response and returns, so nothing more is appended to the body.
            doBooleanResponse(request, response, true);
            return;
        } else if (test.equals("modified")) {
            // When checkNotModified answers false the value is null and no body is written.
            value = checkNotModified(request, response, MODIFIED) ? "served" : null;
        } else if (test.equals("redirect")) {
            // Thrown rather than sent, so BaseServlet turns it into the status and the Location
            // header.
            throw new RedirectException(HttpServletResponse.SC_FOUND, "/elsewhere");
        } else if (test.equals("proxy")) {
            value = proxy().getClass().getName();
        } else if (test.equals("cookie")) {
            value = ServletFunctions.getCookie(request, "flavour").getValue();
        } else {
            // Any other t, such as "crash" in the tests, exercises the path for errors of no known
            // kind.
            throw new IllegalStateException("boom");
        }
        // A null value, for example an absent optional boolean, leaves the body empty.
        if (value != null) {
            response.getWriter().write(String.valueOf(value));
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Parses the body, checks it against a new Schema, then serializes the result onto the
        // response.
        getPOSTAsJSON(request, new Schema()).serialize(response.getWriter());
    }
}
