package com.seldevia.message.common;

import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Helpers of the message archive: address text, dates.
 */
public final class Util
{
    /**
     * A shared zone for callers that need GMT dates, for example with midnight.
     */
    public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    private Util()
    {
    }

    /**
     * The text with its backslash escapes resolved: a backslash keeps the character after it.
     */
    public static String unescapeString(String text)
    {
        // Null comes back as null, and text without a backslash comes back as the same instance.
        if (text == null || text.indexOf('\\') < 0)
            return text;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // The backslash is dropped and the next character kept: `a\"b` gives `a"b` and `a\\b`
            // gives `a\b`. A trailing lone backslash is kept.
            if (c == '\\' && i + 1 < text.length())
                c = text.charAt(++i);
            out.append(c);
        }
        return out.toString();
    }

    /**
     * The start of the day of the date in the time zone.
     */
    public static Calendar midnight(Date date, TimeZone zone)
    {
        // Fields are cleared in the given zone, so one instant can fall on different days in
        // different zones.
        Calendar day = Calendar.getInstance(zone);
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The repository time of a calendar; the null date for none.
     */
    public static IDfTime toDfTime(Calendar calendar)
    {
        // A null calendar gives the repository's null time rather than null.
        return calendar == null ? new DfTime((Date) null) : new DfTime(calendar.getTime());
    }
}
