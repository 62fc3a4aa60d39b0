/*
 * Stand-in for the platform's client library: an ordered list of values. The element type is a
 * data type code (IDfType.DF_BOOLEAN ... DF_DOUBLE: 1 integer, 2 string, 3 id, ...) or another code
 * for plain objects (1024); an appended value is kept as that type (Integer, String, IDfId, ...).
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class DfList implements IDfList
{
    private static final int OBJECT = 1024;

    private final List<Object> items;
    private int elementType;

    public DfList()
    {
        this(OBJECT);
    }

    public DfList(int elementType)
    {
        this(elementType, 10);
    }

    public DfList(int elementType, int initialSize)
    {
        this.elementType = elementType;
        this.items = new ArrayList<>(Math.max(initialSize, 0));
    }

    public int getCount() { return items.size(); }

    public Object get(int index) { return items.get(index); }

    public void append(Object value) { items.add(element(value)); }

    public void appendString(String value) { append(value); }

    public void appendInt(int value) { append(value); }

    public String getString(int index) { return text(items.get(index)); }

    public IDfList getList(int index) throws DfException
    {
        Object v = items.get(index);
        if (!(v instanceof IDfList))
            throw new DfException("DM_API_E_BADTYPE: element {0} is not a list", new Object[] {index});
        return (IDfList) v;
    }

    /** The element as an id (an id element itself, else an id of its text). */
    public IDfId getId(int index)
    {
        Object v = items.get(index);
        return v instanceof IDfId ? (IDfId) v : new DfId(text(v));
    }

    public void appendId(IDfId value) { append(value); }

    public void insertId(int index, IDfId value) { items.add(index, element(value)); }

    public int findStringIndex(String value)
    {
        for (int i = 0; i < items.size(); i++)
            if (Objects.equals(text(items.get(i)), value))
                return i;
        return -1;
    }

    public void remove(int index) { items.remove(index); }

    public void setElementType(int elementType) { this.elementType = elementType; }

    /** The value kept as the element type. */
    private Object element(Object value)
    {
        if (value == null || elementType < TypeDef.BOOLEAN || elementType > TypeDef.DOUBLE)
            return value;
        Object v = ObjectData.convert(value instanceof IDfTime ? ((IDfTime) value).getDate() : text(value), elementType);
        if (elementType == TypeDef.ID)
            return new DfId((String) v);
        if (elementType == TypeDef.TIME)
            return new DfTime((Date) v);
        return v;
    }

    private static String text(Object value)
    {
        if (value instanceof IDfId)
            return ((IDfId) value).getId();
        return value == null ? null : value.toString();
    }

    public String toString() { return items.toString(); }
}
