/*
 * Stand-in for the host application's configuration service: trace switches and the trace output.
 */
package com.seldevia.services.config.util;

public class Trace
{
    /** Whether the qualifiers trace their warnings: the system property seldevia.trace.qualifier. */
    public static boolean QUALIFIER = Boolean.getBoolean("seldevia.trace.qualifier");

    public static void println(Object source, String message)
    {
        System.out.println(source.getClass().getName() + ": " + message);
    }
}
