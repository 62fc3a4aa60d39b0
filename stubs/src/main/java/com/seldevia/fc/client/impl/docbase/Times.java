/*
 * Stand-in for the platform's repository server: the date form the docbase reads and writes.
 */
package com.seldevia.fc.client.impl.docbase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Times
{
    public static final String PATTERN = "yyyy/MM/dd HH:mm:ss";
    private static final String[] PATTERNS = {PATTERN, "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss",
                                              "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy"};

    private Times() { }

    public static String format(Date date)
    {
        return date == null ? "" : new SimpleDateFormat(PATTERN).format(date);
    }

    /** Parses the usual date forms; null for an empty or unreadable text (the null date). */
    public static Date parse(String text)
    {
        if (text == null || text.trim().isEmpty() || "nulldate".equalsIgnoreCase(text.trim()))
            return null;
        for (String p : PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
