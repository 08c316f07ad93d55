// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.log;

/**
 * A log with levels from fatal to debug.
 */
public interface Log {

    boolean isLoggingEnabledForFatal();

    boolean isLoggingEnabledForError();

    boolean isLoggingEnabledForWarning();

    boolean isLoggingEnabledForInfo();

    boolean isLoggingEnabledForDebug();

    void fatal(String message);

    void fatal(String message, Throwable error);

    void error(String message, Throwable error);

    void warn(String message);

    void info(String message);

    void debug(String message);
}
