/*
 * Stand-in for the platform's client library: helpers for DQL text, message templates and values.
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.IDfSession;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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

    /**
     * The template with each %1 .. %n replaced by that argument (a null argument by nothing); a % not
     * followed by the number of an argument stays as it is. The arguments are not read for markers.
     */
    public static String formatString(String template, String[] args)
    {
        if (template == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            int end = i + 1;
            while (c == '%' && end < template.length() && end - i < 9 && Character.isDigit(template.charAt(end)))
                end++;
            int n = end > i + 1 ? Integer.parseInt(template.substring(i + 1, end)) : 0;
            if (args != null && n >= 1 && n <= args.length) {
                sb.append(toString(args[n - 1]));
                i = end - 1;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The template with %1, %2 and %3 replaced as by {@link #formatString}. */
    public static String substStringParams(String template, String arg1, String arg2, String arg3)
    {
        return formatString(template, new String[] {arg1, arg2, arg3});
    }

    /** The rest of the stream as UTF-8 text. */
    public static String streamToString(InputStream in) throws IOException
    {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The text cut into pieces of at most maxBytes UTF-8 bytes each, no character split (none for ""). */
    public static Collection<String> splitByMaxUTF8Length(String text, int maxBytes)
    {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        int bytes = 0;
        for (int i = 0; text != null && i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int cp = text.codePointAt(i);
            int size = cp < 0x80 ? 1 : cp < 0x800 ? 2 : cp < 0x10000 ? 3 : 4;
            if (bytes + size > maxBytes && i > start) {
                pieces.add(text.substring(start, i));
                start = i;
                bytes = 0;
            }
            bytes += size;
        }
        if (text != null && start < text.length())
            pieces.add(text.substring(start));
        return pieces;
    }
}
