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

    int compareTo(IDfTime other);
}
