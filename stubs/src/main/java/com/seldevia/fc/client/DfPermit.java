/*
 * Stand-in for the platform's client library: one permit of an ACL. Basic levels are 1 None,
 * 2 Browse, 3 Read, 4 Relate, 5 Version, 6 Write, 7 Delete. The stand-in's extended permits are
 * the ones the project grants, each a bit: CHANGE_PERMIT 1, CHANGE_FOLDER_LINKS 2, DELETE_OBJECT 4.
 * Names are read in any case.
 */
package com.seldevia.fc.client;

import java.util.List;

public class DfPermit implements IDfPermit
{
    static final List<String> BASIC = List.of("None", "Browse", "Read", "Relate", "Version", "Write", "Delete");
    static final List<String> EXTENDED = List.of("CHANGE_PERMIT", "CHANGE_FOLDER_LINKS", "DELETE_OBJECT");

    private String accessorName = "";
    private int permitType;
    private String permitValue = "";

    public DfPermit()
    {
    }

    DfPermit(String accessorName, int permitType, String permitValue)
    {
        this.accessorName = accessorName;
        this.permitType = permitType;
        this.permitValue = permitValue;
    }

    public String getAccessorName() { return accessorName; }

    public void setAccessorName(String accessorName) { this.accessorName = accessorName; }

    public int getPermitType() { return permitType; }

    public void setPermitType(int permitType) { this.permitType = permitType; }

    public int getPermitValueInt()
    {
        return permitType == 0 ? level(permitValue) : bit(permitValue);
    }

    public String getPermitValueString() { return permitValue; }

    public void setPermitValue(String value)
    {
        int i = indexOf(BASIC, value);
        int x = indexOf(EXTENDED, value);
        this.permitValue = i >= 0 ? BASIC.get(i) : x >= 0 ? EXTENDED.get(x) : value;
    }

    /** The basic level of a name (1 .. 7), 0 when there is none of that name. */
    static int level(String name)
    {
        return indexOf(BASIC, name) + 1;
    }

    /** The bit of an extended permit's name, 0 when there is none of that name. */
    static int bit(String name)
    {
        int i = indexOf(EXTENDED, name);
        return i < 0 ? 0 : 1 << i;
    }

    private static int indexOf(List<String> names, String name)
    {
        for (int i = 0; name != null && i < names.size(); i++)
            if (names.get(i).equalsIgnoreCase(name.trim()))
                return i;
        return -1;
    }
}
