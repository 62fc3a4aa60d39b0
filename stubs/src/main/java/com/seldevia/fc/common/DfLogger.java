/*
 * Stand-in for the platform's client library: the logging front that the project calls with
 * its own object (or its class name) as the source; it writes through java.util.logging under that class name.
 * Messages take MessageFormat-style arguments. getLogger hands out the log4j logger of the source's class
 * name; when log4j is not configured (its root logger has no appender), a NullAppender keeps it quiet.
 */
package com.seldevia.fc.common;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.log4j.varia.NullAppender;

public final class DfLogger
{
    private DfLogger() { }

    public static void debug(Object source, String message, String[] args, Throwable t)
    {
        log(Level.FINE, source, message, args, t);
    }

    public static void info(Object source, String message, String[] args, Throwable t)
    {
        log(Level.INFO, source, message, args, t);
    }

    public static void warn(Object source, String message, String[] args, Throwable t)
    {
        log(Level.WARNING, source, message, args, t);
    }

    public static void error(Object source, String message, String[] args, Throwable t)
    {
        log(Level.SEVERE, source, message, args, t);
    }

    /** The log4j logger of the source's class (a String source names the logger). */
    public static org.apache.log4j.Logger getLogger(Object source)
    {
        quietLog4j();
        return org.apache.log4j.Logger.getLogger(name(source));
    }

    private static boolean log4jChecked;

    /** Once: a NullAppender on the log4j root logger when log4j's own configuration gave it none. */
    private static synchronized void quietLog4j()
    {
        if (log4jChecked)
            return;
        log4jChecked = true;
        org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements())
            root.addAppender(new NullAppender());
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
        return Logger.getLogger(name(source));
    }

    private static String name(Object source)
    {
        if (source instanceof String)
            return (String) source;
        Class<?> c = source == null ? DfLogger.class : source instanceof Class ? (Class<?>) source : source.getClass();
        return c.getName();
    }

    /**
     * Unlike the library's logger, which writes through log4j, this goes through
     * java.util.logging, so only its levels decide what is written.
     */
    private static void log(Level level, Object source, String message, String[] args, Throwable t)
    {
        Logger logger = logger(source);
        if (logger.isLoggable(level)) {
            String text = args == null || args.length == 0 ? message : MessageFormat.format(message, (Object[]) args);
            logger.log(level, text, t);
        }
    }
}
