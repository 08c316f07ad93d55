package com.obbetec.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JSONTest {

    private static JSONItem parse(String text) throws Exception {
        return Utilities.parse(new StringReader(text));
    }

    @Test
    public void testRoundTripAndPaths() throws Exception {
        final String text = "{\"s\":\"q\\\"b\\\\n\\nt\\u0001\",\"n\":[-12,0,2147483648,1.5e-3,true,false,null],\"o\":{\"p\":{\"q\":\"deep\"}},\"e\":{}}";
        final JSONItem root = parse(" \n" + text + "\t");
        assertEquals(text, root.toString());
        assertEquals(text, root.copy().toString());
        assertEquals("q\"b\\n\nt\u0001", root.getProperty("s").toString());
        assertEquals("\u00e9", parse("\"\\u00E9\\/\"").toString().substring(0, 1));
        assertEquals("deep", root.getProperty("o.p.q").toString());
        assertFalse(root.getProperty("o.x.q").isDefined());
        assertFalse(root.getProperty("s.q").isDefined());
        assertNull(parse(" \r\n "));

        final JSONItem copy = root.getProperty("o").copy();
        copy.put("added", new JSONInt(1));
        assertEquals("{\"p\":{\"q\":\"deep\"}}", root.getProperty("o").toString());
        try {
            root.getProperty("s").put("k", new JSONInt(1));
            fail("A string has no keys.");
        } catch (UnsupportedOperationException expected) {}
    }

    @Test
    public void testMalformedText() throws Exception {
        final String[][] cases = {
            {"{\"a\":1,}", "Expected a string key but found '}' at character 8."},
            {"[1 2]", "Expected ',' or ']' but found '2' at character 4."},
            {"{\"a\" 1}", "Expected ':' but found '1' at character 6."},
            {"{\"a\":1", "Expected ',' or '}' but found the end of the text at character 7."},
            {"\"a\nb\"", "Expected a closing '\"' but found \\u000a at character 3."},
            {"\"\\x\"", "Expected an escape but found 'x' at character 3."},
            {"\"\\u12g4\"", "Expected a hexadecimal digit but found 'g' at character 6."},
            {"tru", "Expected 'true' but found the end of the text at character 4."},
            {"-", "Expected a digit but found the end of the text at character 2."},
            {"1.", "Expected a digit but found the end of the text at character 3."},
            {"1 2", "Expected the end of the text but found '2' at character 3."},
            {"@", "Expected a value but found '@' at character 1."},
        };
        for (String[] c : cases) {
            try {
                parse(c[0]);
                fail(c[0]);
            } catch (JSONException e) {
                assertEquals(c[0], c[1], e.getMessage());
            }
        }
    }

    enum Colour { RED, GREEN }

    @Test
    public void testEachConstraintReportsItsViolation() throws Exception {
        final JSONSchema schema = new JSONSchema() {
            {
                addConstraint(ConstraintType.REQUIRED, "a.id", null);
                addConstraint("a.name", new Class[] {JSONString.class, JSONNull.class});
                addRangeConstraint("a.n", new JSONInt(1), new JSONInt(3));
                addEnumConstraint("a.colour", Colour.class);
            }
        };
        final List<String> found = new ArrayList<String>();
        final SchemaHandler handler = new SchemaHandler() {
            @Override
            public void onViolation(ConstraintType type, JSONItem item, String reason) {
                found.add(type + " " + item + " " + reason);
            }
        };
        schema.validate(handler, parse("{\"a\":{\"id\":0,\"name\":\"x\",\"n\":3,\"colour\":\"GREEN\"}}"));
        assertEquals("[]", found.toString());
        schema.validate(handler, parse("{\"a\":{\"name\":1,\"n\":4,\"colour\":\"red\"}}"));
        schema.validate(handler, parse("{\"a\":{\"id\":1,\"n\":\"2\",\"colour\":2}}"));
        assertEquals("[REQUIRED null [a.id] is required, "
                + "TYPE 1 [a.name] must be one of [JSONString, JSONNull], "
                + "RANGE 4 [a.n] must be an integer in [1,3], "
                + "ENUM red [a.colour] must be one of [RED, GREEN], "
                + "RANGE 2 [a.n] must be an integer in [1,3], "
                + "ENUM 2 [a.colour] must be one of [RED, GREEN]]", found.toString());

        final JournalingSchemaHandler journal = new JournalingSchemaHandler();
        schema.validate(journal, parse("[]"));
        assertEquals("[a.id] is required", journal.violations().next());
    }
}
