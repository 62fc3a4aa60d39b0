/*
 * Stand-in for the platform's client library: an id of 16 hex digits: the type tag (2), the docbase
 * id (6) and a serial (8). Ids compare by value; toString() is the id.
 */
package com.seldevia.fc.common;

public class DfId implements IDfId, Comparable<IDfId>
{
    public static final IDfId DF_NULLID = new DfId("0000000000000000");

    private final String id;

    public DfId(String id)
    {
        this.id = id == null || id.trim().isEmpty() ? "0000000000000000" : id.trim().toLowerCase();
    }

    public String getId()
    {
        return id;
    }

    public boolean isNull()
    {
        return id.equals("0000000000000000");
    }

    public boolean isObjectId()
    {
        return id.matches("[0-9a-f]{16}") && !isNull();
    }

    public String getDocbaseId()
    {
        return Long.toHexString(isObjectId() ? Long.parseLong(id.substring(2, 8), 16) : 0);
    }

    public int getTypePart()
    {
        return isObjectId() ? Integer.parseInt(id.substring(0, 2), 16) : 0;
    }

    public int compareTo(IDfId other)
    {
        return id.compareTo(other.getId());
    }

    public boolean equals(Object other)
    {
        return other instanceof IDfId && id.equals(((IDfId) other).getId());
    }

    public int hashCode()
    {
        return id.hashCode();
    }

    public String toString()
    {
        return id;
    }
}
