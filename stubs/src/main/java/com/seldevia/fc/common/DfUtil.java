/*
 * Stand-in for the platform's client library: helpers for DQL text and values.
 */
package com.seldevia.fc.common;

public final class DfUtil
{
    private DfUtil() { }

    /** Doubles each single quote so the text can stand in a quoted DQL string. */
    public static String escapeQuotedString(String text)
    {
        return text == null ? null : text.replace("'", "''");
    }

    /** True for "true", "T", "yes", "Y" and "1" in any case. */
    public static boolean toBoolean(String text)
    {
        if (text == null)
            return false;
        String t = text.trim();
        return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("t") || t.equalsIgnoreCase("yes")
            || t.equalsIgnoreCase("y") || t.equals("1");
    }
}
