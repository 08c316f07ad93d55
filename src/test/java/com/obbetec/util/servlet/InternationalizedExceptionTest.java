/*
 * Checks that InvalidArgumentException builds its message from a template, adding the allowed
 * values joined by "|" only when some are given, and that once a resource bundle is set,
 * RequiredArgumentException takes its text from the bundle instead.
 */
package com.obbetec.util.servlet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;

public class InternationalizedExceptionTest {

    @Test
    public void testMessagesFromTemplateThenBundle() throws Exception {
        assertEquals("The value x for parameter v is invalid. Value must match 1|2.",
                new InvalidArgumentException("v", "x", new Object[] {1, 2}).getLocalizedMessage(Locale.ROOT));
        // With null allowed values the sentence ends after "is invalid.".
        assertEquals("The value x for parameter v is invalid.", new InvalidArgumentException("v", "x", null).getMessage());

        InternationalizedException.initResourceBundle("messages");
        try {
            assertEquals("Il manque l'argument g.", new RequiredArgumentException("g").getLocalizedMessage(Locale.ROOT));
        } finally {
            // Sets the static RESOURCES field back to null by reflection, so later tests in the
            // same JVM get template messages again.
            final Field resources = InternationalizedException.class.getDeclaredField("RESOURCES");
            resources.setAccessible(true);
            resources.set(null, null);
        }
    }
}
