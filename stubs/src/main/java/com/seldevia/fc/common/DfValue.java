/*
 * Stand-in for the platform's client library: one attribute value, in its stored form, of a
 * data type (IDfType.DF_BOOLEAN ... DF_DOUBLE).
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;

import java.util.Date;

public class DfValue implements IDfValue
{
    private final Object value;
    private final int dataType;

    public DfValue(Object value, int dataType)
    {
        this.value = value;
        this.dataType = dataType;
    }

    public int getDataType() { return dataType; }

    public String asString() { return (String) ObjectData.convert(value, TypeDef.STRING); }

    public int asInteger() { return (Integer) ObjectData.convert(value, TypeDef.INTEGER); }

    public boolean asBoolean() { return (Boolean) ObjectData.convert(value, TypeDef.BOOLEAN); }

    public double asDouble() { return (Double) ObjectData.convert(value, TypeDef.DOUBLE); }

    public IDfTime asTime() { return new DfTime((Date) ObjectData.convert(value, TypeDef.TIME)); }

    public String toString() { return asString(); }
}
