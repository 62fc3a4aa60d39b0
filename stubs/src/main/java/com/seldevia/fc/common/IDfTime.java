/*
 * Stand-in for the platform's client library: a date and time that may be the null date.
 */
package com.seldevia.fc.common;

import java.util.Date;

public interface IDfTime
{
    Date getDate();

    boolean isNullDate();

    boolean isValid();

    String asString(String pattern);

    /** The year, month (1 to 12) and day of the month; 0 for the null date. */
    int getYear();

    int getMonth();

    int getDay();

    int compareTo(IDfTime other);
}
