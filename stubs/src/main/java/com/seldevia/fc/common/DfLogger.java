/*
 * Stand-in for the platform's client library: the logging front that the project calls with
 * its own object (or its class name) as the source; it writes through java.util.logging under that class name.
 * Messages take MessageFormat-style arguments.
 */
package com.seldevia.fc.common;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DfLogger
{
    private DfLogger() { }

    public static void debug(Object source, String message, String[] args, Throwable t)
    {
        log(Level.FINE, source, message, args, t);
    }

    public static void warn(Object source, String message, String[] args, Throwable t)
    {
        log(Level.WARNING, source, message, args, t);
    }

    public static void error(Object source, String message, String[] args, Throwable t)
    {
        log(Level.SEVERE, source, message, args, t);
    }

    public static boolean isDebugEnabled(Object source)
    {
        return logger(source).isLoggable(Level.FINE);
    }

    public static boolean isWarnEnabled(Object source)
    {
        return logger(source).isLoggable(Level.WARNING);
    }

    /** The logger of the source's class; a String source names the logger. */
    private static Logger logger(Object source)
    {
        if (source instanceof String)
            return Logger.getLogger((String) source);
        Class<?> c = source == null ? DfLogger.class : source instanceof Class ? (Class<?>) source : source.getClass();
        return Logger.getLogger(c.getName());
    }

    private static void log(Level level, Object source, String message, String[] args, Throwable t)
    {
        Logger logger = logger(source);
        if (logger.isLoggable(level)) {
            String text = args == null || args.length == 0 ? message : MessageFormat.format(message, (Object[]) args);
            logger.log(level, text, t);
        }
    }
}
