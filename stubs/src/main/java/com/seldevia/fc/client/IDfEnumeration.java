/*
 * Stand-in for the platform's client library: an enumeration of objects.
 */
package com.seldevia.fc.client;

public interface IDfEnumeration
{
    boolean hasMoreElements();

    Object nextElement();
}
