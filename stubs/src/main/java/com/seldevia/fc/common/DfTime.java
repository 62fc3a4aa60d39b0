/*
 * Stand-in for the platform's client library: a time. Patterns are the repository's
 * (yyyy, mm, dd, hh, mi, ss) or java.text ones.
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.impl.docbase.Times;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DfTime implements IDfTime
{
    private final Date date;

    /** The current time. */
    public DfTime()
    {
        this(new Date());
    }

    public DfTime(Date date)
    {
        this.date = date;
    }

    /** The time read from text in a pattern (null: the docbase's forms); unreadable text is the null date. */
    public DfTime(String time, String pattern)
    {
        Date d = null;
        if (pattern == null) {
            d = Times.parse(time);
        } else if (time != null) {
            try {
                d = new SimpleDateFormat(javaPattern(pattern)).parse(time.trim());
            } catch (ParseException e) {
                // the null date
            }
        }
        this.date = d;
    }

    public Date getDate()
    {
        return date;
    }

    public boolean isNullDate()
    {
        return date == null;
    }

    public boolean isValid()
    {
        return date != null;
    }

    public String asString(String pattern)
    {
        if (date == null)
            return "";
        if (pattern == null)
            return Times.format(date);
        return new SimpleDateFormat(javaPattern(pattern)).format(date);
    }

    /**
     * A repository pattern (with "mi" for minutes, or a date alone with "mm" for the month, as "mm/dd/yyyy") as a
     * java.text one; a java.text pattern as it is.
     */
    private static String javaPattern(String pattern)
    {
        boolean repository = pattern.contains("mi")
            || pattern.contains("mm") && !pattern.contains("MM") && !pattern.contains(":");
        return repository ? pattern.replace("mm", "MM").replace("mi", "mm").replace("hh", "HH") : pattern;
    }

    public int getYear() { return field(Calendar.YEAR, 0); }

    public int getMonth() { return field(Calendar.MONTH, 1); }

    public int getDay() { return field(Calendar.DAY_OF_MONTH, 0); }

    /** A calendar field of the time (plus the shift), 0 for the null date. */
    private int field(int field, int shift)
    {
        if (date == null)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field) + shift;
    }

    public int compareTo(IDfTime other)
    {
        if (isNullDate() || other.isNullDate())
            return Boolean.compare(!isNullDate(), !other.isNullDate());
        return date.compareTo(other.getDate());
    }

    public boolean equals(Object other)
    {
        return other instanceof IDfTime && compareTo((IDfTime) other) == 0;
    }

    public int hashCode()
    {
        return date == null ? 0 : date.hashCode();
    }

    public String toString()
    {
        return Times.format(date);
    }
}
