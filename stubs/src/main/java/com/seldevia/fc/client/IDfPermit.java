/*
 * Stand-in for the platform's client library: one permit of an ACL: an accessor, a permit type
 * (0 basic, 1 extended) and a value.
 */
package com.seldevia.fc.client;

public interface IDfPermit
{
    String getAccessorName();

    void setAccessorName(String accessorName);

    /** 0 a basic permit, 1 an extended one. */
    int getPermitType();

    void setPermitType(int permitType);

    /** The value as a level (basic: 1 None .. 7 Delete) or a bit (extended); 0 for an unknown value. */
    int getPermitValueInt();

    String getPermitValueString();

    /** A basic level's name ("Read", ...) or an extended permit's name ("DELETE_OBJECT", ...). */
    void setPermitValue(String value);
}
