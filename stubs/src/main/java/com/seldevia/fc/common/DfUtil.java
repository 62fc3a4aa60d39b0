/*
 * Stand-in for the platform's client library: helpers for DQL text and values.
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.IDfSession;

public final class DfUtil
{
    private DfUtil() { }

    /** The text in single quotes, its quotes doubled: a DQL string literal ('' for null). */
    public static String toQuotedString(String text)
    {
        return "'" + (text == null ? "" : escapeQuotedString(text)) + "'";
    }

    /** The text, "" for null. */
    public static String toString(String text)
    {
        return text == null ? "" : text;
    }

    /** The arguments of a server API call: comma-separated, null as empty. */
    public static String buildArgs(String... args)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < args.length; i++)
            sb.append(i > 0 ? "," : "").append(toString(args[i]));
        return sb.toString();
    }

    /** The numeric parts of the session's server version ("6.6.0.000  Linux.Oracle" gives 6, 6, 0, 000). */
    public static String[] getServerVersionAsArray(IDfSession session) throws DfException
    {
        return session.getServerVersion().trim().split("\\s+")[0].split("\\.");
    }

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
