/*
 * Stand-in for the platform's client library: an ordered list of values.
 */
package com.seldevia.fc.common;

public interface IDfList
{
    int getCount() throws DfException;

    Object get(int index) throws DfException;

    void append(Object value) throws DfException;

    void appendString(String value) throws DfException;

    String getString(int index) throws DfException;

    void remove(int index) throws DfException;
}
