// Stand-in for the com.rdta library, which no registry serves: only the members this project calls.
package com.rdta.util.log;

/**
 * A log that logs nothing.
 */
public final class NullLog implements Log {

    private static final NullLog INSTANCE = new NullLog();

    private NullLog() {}

    public static NullLog getInstance() { return INSTANCE; }

    @Override
    public boolean isLoggingEnabledForFatal() { return false; }

    @Override
    public boolean isLoggingEnabledForError() { return false; }

    @Override
    public boolean isLoggingEnabledForWarning() { return false; }

    @Override
    public boolean isLoggingEnabledForInfo() { return false; }

    @Override
    public boolean isLoggingEnabledForDebug() { return false; }

    @Override
    public void fatal(String message) {}

    @Override
    public void fatal(String message, Throwable error) {}

    @Override
    public void error(String message, Throwable error) {}

    @Override
    public void warn(String message) {}

    @Override
    public void info(String message) {}

    @Override
    public void debug(String message) {}
}
