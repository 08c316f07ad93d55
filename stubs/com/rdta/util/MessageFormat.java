// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util;

/**
 * Formats message templates with {0}-style placeholders.
 */
public final class MessageFormat {

    private MessageFormat() {}

    /**
     * @param template The template.
     * @param arguments The values of its placeholders.
     * @return The formatted message.
     */
    public static String format(String template, Object... arguments) {
        return java.text.MessageFormat.format(template, arguments);
    }
}
