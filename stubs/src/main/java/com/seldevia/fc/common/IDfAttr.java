/*
 * Stand-in for the platform's client library: the description of one attribute of a typed object.
 */
package com.seldevia.fc.common;

public interface IDfAttr
{
    String getName();

    boolean isRepeating();

    /** One of the data types IDfType.DF_BOOLEAN ... DF_DOUBLE. */
    int getDataType();
}
