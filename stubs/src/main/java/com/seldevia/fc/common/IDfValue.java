/*
 * Stand-in for the platform's client library: one attribute value.
 */
package com.seldevia.fc.common;

public interface IDfValue
{
    int getDataType();

    String asString();

    int asInteger();

    boolean asBoolean();

    double asDouble();

    IDfTime asTime();
}
