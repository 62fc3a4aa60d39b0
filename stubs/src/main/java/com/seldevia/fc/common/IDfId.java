/*
 * Stand-in for the platform's client library: a repository object id.
 */
package com.seldevia.fc.common;

public interface IDfId
{
    String getId();

    boolean isNull();

    boolean isObjectId();

    /** The docbase id (digits 3 to 8 of the id) as a hexadecimal number, without leading zeros. */
    String getDocbaseId();

    /** The type tag: the first two hex digits as a number. */
    int getTypePart();

    /** Ids compare by value. */
    int compareTo(IDfId other);
}
