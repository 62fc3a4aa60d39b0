/*
 * Stand-in for the platform's client library: a time. Patterns are the repository's
 * (yyyy, mm, dd, hh, mi, ss) or java.text ones.
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.impl.docbase.Times;

import java.text.SimpleDateFormat;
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
        String java = pattern.contains("mi") ? pattern.replace("mm", "MM").replace("mi", "mm").replace("hh", "HH") : pattern;
        return new SimpleDateFormat(java).format(date);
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
