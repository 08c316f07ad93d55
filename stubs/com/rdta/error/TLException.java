// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.error;

/**
 * An exception that carries an error code beside its message.
 */
public class TLException extends Exception {

    /**
     * The error code.
     */
    private final String m_code;

    /**
     * Creates a new exception.
     *
     * @param code The error code.
     * @param message The message, in the one language of this stand-in.
     */
    public TLException(String code, String message) {
        super(message);
        this.m_code = code;
    }

    /**
     * @return The error code.
     */
    public String getCode() { return this.m_code; }

    /**
     * Gets the message for a locale. This stand-in holds one language, so the locale is not used.
     *
     * @param locale The locale's name, or null.
     * @param readable If true the plain message, otherwise the message after its code.
     * @return The message.
     */
    public String getMessage(String locale, boolean readable) {
        return readable ? getMessage() : this.m_code + ": " + getMessage();
    }
}
