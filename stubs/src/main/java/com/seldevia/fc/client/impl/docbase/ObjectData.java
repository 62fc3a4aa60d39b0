/*
 * Stand-in for the platform's repository server: the stored state of one object of
 * the in-memory docbase. Values are kept as Boolean, Integer, String (also ids),
 * java.util.Date and Double; a single attribute is a list of at most one value.
 */
package com.seldevia.fc.client.impl.docbase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObjectData
{
    /** The object's id; null for a row of a query result. */
    public final String id;
    public TypeDef type;
    private final Map<String, List<Object>> values = new LinkedHashMap<>();
    /** Content by format: the primary content and the renditions. */
    public final Map<String, byte[]> contents = new LinkedHashMap<>();

    public ObjectData(String id, TypeDef type)
    {
        this.id = id == null ? null : id.toLowerCase();
        this.type = type;
    }

    /** The values of an attribute (a live list, empty when unset). */
    public List<Object> values(String attr)
    {
        String key = attr.toLowerCase();
        if (id != null && "r_object_id".equals(key))
            return new ArrayList<>(List.of(id));
        if (id != null && "r_object_type".equals(key))
            return new ArrayList<>(List.of(type.name));
        return values.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** The first value of an attribute, or the unset value of its data type. */
    public Object get(String attr)
    {
        List<Object> v = values(attr);
        if (!v.isEmpty())
            return v.get(0);
        TypeDef.AttrDef def = type.attr(attr);
        return unset(def == null ? TypeDef.STRING : def.dataType);
    }

    public void set(String attr, Object value)
    {
        List<Object> v = values(attr);
        v.clear();
        if (value != null)
            v.add(coerce(attr, value));
    }

    public void setAt(String attr, int index, Object value)
    {
        List<Object> v = values(attr);
        while (v.size() <= index)
            v.add(unset(dataType(attr)));
        v.set(index, coerce(attr, value));
    }

    public void append(String attr, Object value)
    {
        values(attr).add(coerce(attr, value));
    }

    public int dataType(String attr)
    {
        TypeDef.AttrDef def = type.attr(attr);
        return def == null ? TypeDef.STRING : def.dataType;
    }

    public Object coerce(String attr, Object value)
    {
        return convert(value, dataType(attr));
    }

    public ObjectData copy()
    {
        return copy(id);
    }

    /** A copy of the values and content under another id (a new object's). */
    public ObjectData copy(String newId)
    {
        ObjectData c = new ObjectData(newId, type);
        values.forEach((k, v) -> c.values.put(k, new ArrayList<>(v)));
        c.contents.putAll(contents);
        return c;
    }

    /** Takes the values and content of another state of this object in place, for all who hold this one. */
    public void assign(ObjectData other)
    {
        type = other.type;
        values.clear();
        other.values.forEach((k, v) -> values.put(k, new ArrayList<>(v)));
        contents.clear();
        contents.putAll(other.contents);
    }

    /** Whether the other state holds the same values (an unset attribute as an empty one) and content. */
    public boolean sameAs(ObjectData other)
    {
        if (other == null || other.type != type || !other.contents.keySet().equals(contents.keySet()))
            return false;
        for (Map.Entry<String, byte[]> c : contents.entrySet())
            if (!Arrays.equals(c.getValue(), other.contents.get(c.getKey())))
                return false;
        Set<String> attrs = new HashSet<>(values.keySet());
        attrs.addAll(other.values.keySet());
        for (String attr : attrs)
            if (!values.getOrDefault(attr, List.of()).equals(other.values.getOrDefault(attr, List.of())))
                return false;
        return true;
    }

    public static Object unset(int dataType)
    {
        switch (dataType) {
            case TypeDef.BOOLEAN: return Boolean.FALSE;
            case TypeDef.INTEGER: return 0;
            case TypeDef.DOUBLE: return 0.0;
            case TypeDef.TIME: return null;
            case TypeDef.ID: return "0000000000000000";
            default: return "";
        }
    }

    /** Converts a value to the stored form of a data type. */
    public static Object convert(Object value, int dataType)
    {
        if (value == null)
            return unset(dataType);
        switch (dataType) {
            case TypeDef.BOOLEAN:
                if (value instanceof Boolean) return value;
                if (value instanceof Number) return ((Number) value).intValue() != 0;
                String b = value.toString().trim();
                return "true".equalsIgnoreCase(b) || "t".equalsIgnoreCase(b) || "1".equals(b);
            case TypeDef.INTEGER:
                if (value instanceof Number) return ((Number) value).intValue();
                if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
                String i = value.toString().trim();
                return i.isEmpty() ? 0 : (int) Double.parseDouble(i);
            case TypeDef.DOUBLE:
                if (value instanceof Number) return ((Number) value).doubleValue();
                String d = value.toString().trim();
                return d.isEmpty() ? 0.0 : Double.parseDouble(d);
            case TypeDef.TIME:
                if (value instanceof Date) return value;
                if (value instanceof Number) return new Date(((Number) value).longValue());
                return Times.parse(value.toString());
            case TypeDef.ID:
                String id = value.toString().trim();
                return id.isEmpty() ? "0000000000000000" : id;
            default:
                if (value instanceof Date) return Times.format((Date) value);
                return value.toString();
        }
    }
}
