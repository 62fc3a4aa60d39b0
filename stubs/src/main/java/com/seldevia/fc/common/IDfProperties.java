/*
 * Stand-in for the platform's client library: a set of named values.
 */
package com.seldevia.fc.common;

public interface IDfProperties
{
    void put(String name, Object value) throws DfException;
}
