package com.obbetec.util.servlet;

import com.rdta.util.MessageFormat;
import com.rdta.util.xml.XMLEncoder;
import com.obbetec.util.json.JSONItem;
import com.obbetec.util.json.LiteralWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Base exception these servlets use. In order to support multi-language
 * gracefully, these will wrap a simple code that may be used as a
 * key in resource bundles.
 */
public class InternationalizedException extends ServletException {

    /**
     * Code to pass to i18n catalog to locate error message.
     */
    private final String m_code;

    /**
     * Used in formatting the {@link #getLocalizedMessage(java.util.Locale)}.
     */
    private final Object[] m_arguments;

    /**
     * The i18n string bundle, if not null.
     */
    private static ResourceBundle RESOURCES = null;

    /**
     * Instantiates this class with the given code and error text.
     * All messages are currently in English.
     *
     * @param code The error code.
     * @param arguments Optional arguments to {@link MessageFormat#format(String, Object...)}.
     */
    protected InternationalizedException(String code, Object... arguments) {
        super((RESOURCES != null) ? MessageFormat.format(RESOURCES.getString(code), arguments) : code);
        this.m_code = code;
        this.m_arguments = arguments;
    }

    /**
     * A convenience constructor for exceptions that need the template too so
     * they can format non english catalogs correctly.
     *
     * @param code The error code.
     * @param template The message template used if no i18n catalog is loaded.
     * @param arguments Arguments to {@link MessageFormat#format(String, Object...)}.
     */
    protected InternationalizedException(String code, String template, Object... arguments) {
        super(MessageFormat.format((RESOURCES != null) ? RESOURCES.getString(code) : template, arguments));
        this.m_code = code;
        this.m_arguments = arguments;
    }

    /**
     * Loads the i18n resource bundle used to look up messages by code.
     *
     * @param baseName The full path to the properties file.
     */
    public static void initResourceBundle(String baseName) {
        // Pick up language and locale from the platform.
        RESOURCES = ResourceBundle.getBundle(baseName);
    }

    /**
     * Gets an internationalized version of the message.
     *
     * @param locale The locale to get the message for.
     *
     * @return The internationalized message.
     */
    public String getLocalizedMessage(Locale locale) {
        return RESOURCES != null ? MessageFormat.format(RESOURCES.getString(m_code), m_arguments) : getMessage();
    }

    public final void emitAsJSON(Writer writer, Locale locale) throws IOException {
        emitAsJSON(writer, m_code, getLocalizedMessage(locale), null, null);
    }

    /**
     * Allows one to add custom keys to a standard errors JSON.
     * 
     * @param writer The place where we write.
     * @param locale The locale our message needs to be translated into.
     * @param key The key to add.
     * @param item The value for the key.
     * @throws IOException If we fail to write.
     */
    public final void emitAsJSON(Writer writer, Locale locale, String key, JSONItem item) throws IOException {
        emitAsJSON(writer, m_code, getLocalizedMessage(locale), key, item);
    }

    /**
     * Emits the error in an XML format. Useful for error sub-classes that have information
     * to send back to the client.
     * 
     * @param writer The place to write the error to.
     * @param locale The locale to translate the message into?
     * @throws IOException If we fail to write.
     */
    public final void emitAsXML(Writer writer, Locale locale) throws IOException {
        emitAsXML(writer, m_code, getLocalizedMessage(locale));
    }

    public static void emitAsJSON(Writer writer, String code, String message) throws IOException {
        emitAsJSON(writer, code, message, null, null);
    }

    public static void emitAsJSON(Writer writer, String code, String message, String key, JSONItem value) throws IOException {
        final LiteralWriter encoder = new LiteralWriter(writer, '"');
        
        writer.write("{\"code\":\"");
        encoder.write(code);
        writer.write("\",\"message\":\"");
        encoder.write(message);
        writer.write('\"');
        if (key != null) {
            writer.write(",\"");
            writer.write(key);
            writer.write("\":");
            value.serialize(writer);
        }
        writer.write('}');
    }

    /**
     * Emits the error in a TagLib API XML format. <b>Do not
     * add elements, if a client gets this error and is expecting a value it
     * will throw out the parse.</b>
     * 
     * @param writer The place to write to.
     * @param code The error code.
     * @param message The error message.
     * @throws IOException If an error occurs while writing XML.
     */
    public static void emitAsXML(Writer writer, String code, String message) throws IOException {
        writer.write("<error code=\"");
        writer.write(code);
        writer.write("\">");
        XMLEncoder.encodeXMLValue(writer, message);
        writer.write("</error>");
    }
}
