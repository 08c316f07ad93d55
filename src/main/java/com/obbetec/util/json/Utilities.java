/*
 * Turns JSON text from a Reader into a JSONItem tree with a recursive descent Parser that keeps
 * one character of look-ahead. parse skips leading white space, parses one value and then demands
 * the end of the text. Each parse method is entered with its first character still unread and
 * stops right after its last one. Every error comes from unexpected, which names the next
 * character and its position counted from 1.
 */
package com.obbetec.util.json;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses JSON text.
 */
public final class Utilities {

    private Utilities() {}

    /**
     * Parses one JSON value.
     *
     * @param reader The JSON text.
     * @return The value, or null if the reader holds nothing but white space.
     * @throws IOException If reading fails.
     * @throws JSONException If the text is not well-formed JSON.
     */
    public static JSONItem parse(Reader reader) throws IOException, JSONException {
        final Parser parser = new Parser(reader);
        // Text of nothing but white space, such as " \r\n ", gives null instead of an error.
        if (parser.skipWhiteSpace() < 0) {
            return null;
        }
        final JSONItem root = parser.parseValue();
        // Anything after the value but white space is an error, so "1 2" fails at character 3.
        if (parser.skipWhiteSpace() >= 0) {
            throw parser.unexpected("the end of the text");
        }
        return root;
    }

    /**
     * A recursive descent parser with one character of look-ahead.
     */
    private static final class Parser {

        private final Reader m_reader;

        /**
         * The next character, -1 at the end, or -2 if it is not read yet.
         */
        private int m_next = -2;

        /**
         * The number of characters consumed.
         */
        private int m_position;

        private Parser(Reader reader) {
            this.m_reader = reader;
        }

        private int peek() throws IOException {
            // The reader is asked only when nothing is cached, so repeated peeks return the same
            // character; the end, -1, is cached too.
            if (this.m_next == -2) {
                this.m_next = this.m_reader.read();
            }
            return this.m_next;
        }

        private char read() throws IOException {
            final int c = peek();
            // Marks the cached character as consumed and counts it. Callers peek before they read,
            // so the end of the text is not consumed.
            this.m_next = -2;
            this.m_position++;
            return (char) c;
        }

        private int skipWhiteSpace() throws IOException {
            int c;
            while ((c = peek()) == ' ' || c == '\t' || c == '\n' || c == '\r') {
                read();
            }
            return c;
        }

        /**
         * @return An error for the next character, which is not what was expected.
         */
        private JSONException unexpected(String expected) throws IOException {
            final int c = peek();
            final String found = (c < 0) ? "the end of the text" : (c < 0x20) ? String.format("\\u%04x", c) : "'" + (char) c + "'";
            return new JSONException("Expected " + expected + " but found " + found + " at character " + (this.m_position + 1) + ".");
        }

        private JSONItem parseValue() throws IOException, JSONException {
            final int c = skipWhiteSpace();
            switch (c) {
                case '{':
                    return parseObject();
                case '[':
                    return parseArray();
                case '"':
                    return new JSONString(parseString());
                case 't':
                    expect("true");
                    return JSONBoolean.TRUE;
                case 'f':
                    expect("false");
                    return JSONBoolean.FALSE;
                case 'n':
                    expect("null");
                    return JSONNull.getInstance();
                default:
                    // A number starts with '-' or a digit; a leading '+' or '.' gets the error
                    // below.
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return parseNumber();
                    }
                    throw unexpected("a value");
            }
        }

        /**
         * Consumes the word one character at a time, so "tru" fails on the end of the text at
         * character 4.
         */
        private void expect(String word) throws IOException, JSONException {
            for (int i = 0; i < word.length(); i++) {
                if (peek() != word.charAt(i)) {
                    throw unexpected("'" + word + "'");
                }
                read();
            }
        }

        private JSONItem parseObject() throws IOException, JSONException {
            read();
            final JSONObject object = new JSONObject();
            // The empty object is tested apart because after a comma the loop demands a string
            // key, which makes {"a":1,} fail at character 8.
            if (skipWhiteSpace() == '}') {
                read();
                return object;
            }
            while (true) {
                if (skipWhiteSpace() != '"') {
                    throw unexpected("a string key");
                }
                final String key = parseString();
                if (skipWhiteSpace() != ':') {
                    throw unexpected("':'");
                }
                read();
                // With a repeated key, the later value replaces the earlier one in the map.
                object.put(key, parseValue());
                if (skipWhiteSpace() == '}') {
                    read();
                    return object;
                }
                if (peek() != ',') {
                    throw unexpected("',' or '}'");
                }
                read();
            }
        }

        private JSONItem parseArray() throws IOException, JSONException {
            read();
            final JSONArray array = new JSONArray();
            // As with objects, "[]" is accepted here, while "[1,]" fails because parseValue after
            // the comma finds ']' and wants a value.
            if (skipWhiteSpace() == ']') {
                read();
                return array;
            }
            while (true) {
                array.add(parseValue());
                if (skipWhiteSpace() == ']') {
                    read();
                    return array;
                }
                if (peek() != ',') {
                    throw unexpected("',' or ']'");
                }
                read();
            }
        }

        private String parseString() throws IOException, JSONException {
            read();
            final StringBuilder value = new StringBuilder();
            while (true) {
                final int c = peek();
                if (c == '"') {
                    read();
                    return value.toString();
                }
                // A raw character below 0x20 ends the string with an error. This includes -1 at
                // the end of the text, so an unclosed string or a raw newline fails.
                if (c < 0x20) {
                    throw unexpected("a closing '\"'");
                }
                read();
                if (c != '\\') {
                    value.append((char) c);
                    continue;
                }
                final int escape = peek();
                // The escape letter's index in the first table picks the character at the same
                // index in the second, so \n gives a line feed and \/ gives '/'.
                final int index = "\"\\/bfnrt".indexOf(escape);
                if (index >= 0) {
                    value.append("\"\\/\b\f\n\r\t".charAt(index));
                    read();
                } else if (escape == 'u') {
                    read();
                    int code = 0;
                    for (int i = 0; i < 4; i++) {
                        final int digit = Character.digit(peek(), 16);
                        if (digit < 0) {
                            throw unexpected("a hexadecimal digit");
                        }
                        read();
                        code = code * 16 + digit;
                    }
                    value.append((char) code);
                } else {
                    throw unexpected("an escape");
                }
            }
        }

        private JSONItem parseNumber() throws IOException, JSONException {
            final StringBuilder text = new StringBuilder();
            boolean integral = true;
            if (peek() == '-') {
                text.append(read());
            }
            // A leading zero is taken alone, so "012" parses 0 and then fails on the '1' as text
            // after the value.
            if (peek() == '0') {
                text.append(read());
            } else {
                digits(text);
            }
            if (peek() == '.') {
                integral = false;
                text.append(read());
                digits(text);
            }
            if (peek() == 'e' || peek() == 'E') {
                integral = false;
                text.append(read());
                if (peek() == '+' || peek() == '-') {
                    text.append(read());
                }
                digits(text);
            }
            // Only text without a fraction or an exponent becomes a JSONInt. If it overflows an
            // int, as 2147483648 does, it falls through with 1.5e-3 to a JSONNumber that keeps its
            // text.
            if (integral) {
                try {
                    return new JSONInt(Integer.parseInt(text.toString()));
                } catch (NumberFormatException beyondInt) {
                    // Falls through to a number that is no int.
                }
            }
            return new JSONNumber(text.toString());
        }

        private void digits(StringBuilder text) throws IOException, JSONException {
            // Demands at least one digit, so "-" and "1." fail, then takes every digit that
            // follows.
            if (peek() < '0' || peek() > '9') {
                throw unexpected("a digit");
            }
            while (peek() >= '0' && peek() <= '9') {
                text.append(read());
            }
        }
    }
}
