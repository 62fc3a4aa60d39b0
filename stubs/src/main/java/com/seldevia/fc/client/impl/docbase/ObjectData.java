/*
 * Stand-in for the platform's repository server: the stored state of one object of
 * the in-memory docbase. Values are kept as Boolean, Integer, String (also ids),
 * java.util.Date and Double; a single attribute is a list of at most one value. The attributes of
 * an aspect the object carries (in r_aspect_name) are among its own, under their qualified names.
 * Its contents are the pages of its primary content and their renditions, each with the id of its
 * dmr_content object (given when the object is stored; see Docbase).
 */
package com.seldevia.fc.client.impl.docbase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ObjectData
{
    /** The object's id; null for a row of a query result. */
    public final String id;
    public TypeDef type;
    private final Map<String, List<Object>> values = new LinkedHashMap<>();
    /** The contents: the pages of the primary content and the renditions. */
    public final List<Content> contents = new ArrayList<>();

    /**
     * One content: the bytes of a page in a format, a page of the primary content or a rendition (told apart
     * from the other renditions of the page by its page modifier); set_file names the file it was read from.
     * id is that of its dmr_content object, null until the object is stored.
     */
    public record Content(String id, String format, int page, String pageModifier, boolean rendition, String setFile,
                          byte[] bytes)
    {
        public Content
        {
            pageModifier = pageModifier == null ? "" : pageModifier;
            setFile = setFile == null ? "" : setFile;
        }

        public Content withId(String newId)
        {
            return new Content(newId, format, page, pageModifier, rendition, setFile, bytes);
        }

        public Content withPage(int newPage)
        {
            return new Content(id, format, newPage, pageModifier, rendition, setFile, bytes);
        }

        boolean sameAs(Content other)
        {
            return Objects.equals(id, other.id) && format.equals(other.format) && page == other.page
                && pageModifier.equals(other.pageModifier) && rendition == other.rendition
                && setFile.equals(other.setFile) && Arrays.equals(bytes, other.bytes);
        }
    }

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
        // An attribute name that the type does not define still gets a list here, and its values
        // are read as strings. The repository server rejects an unknown attribute name instead.
        return values.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /**
     * The attribute of the object's type, or of an aspect the object carries ("<aspect>.<attribute>"); null
     * when there is none.
     */
    public TypeDef.AttrDef attr(String attr)
    {
        TypeDef.AttrDef def = type.attr(attr);
        int dot = attr.indexOf('.');
        if (def != null && dot > 0 && type.docbase != null) {
            String aspect = attr.substring(0, dot);
            if (type.attr("r_aspect_name") == null
                || values("r_aspect_name").stream().noneMatch(a -> aspect.equalsIgnoreCase(a.toString())))
                return null;
        }
        return def;
    }

    /** The first value of an attribute, or the unset value of its data type. */
    public Object get(String attr)
    {
        List<Object> v = values(attr);
        if (!v.isEmpty())
            return v.get(0);
        return unset(dataType(attr));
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
        TypeDef.AttrDef def = attr(attr);
        return def == null ? TypeDef.STRING : def.dataType;
    }

    public Object coerce(String attr, Object value)
    {
        return convert(value, dataType(attr));
    }

    /** The content of that format, page and page modifier (null or "": none), or null. */
    public Content content(String format, int page, String pageModifier)
    {
        String modifier = pageModifier == null ? "" : pageModifier;
        for (Content c : contents)
            if (c.format().equals(format) && c.page() == page && c.pageModifier().equals(modifier))
                return c;
        return null;
    }

    /** Adds a content, in place of the one of its format, page and page modifier. */
    public void putContent(Content content)
    {
        contents.remove(content(content.format(), content.page(), content.pageModifier()));
        contents.add(content);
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
        c.contents.addAll(contents);
        return c;
    }

    /** Takes the values and content of another state of this object in place, for all who hold this one. */
    public void assign(ObjectData other)
    {
        type = other.type;
        values.clear();
        other.values.forEach((k, v) -> values.put(k, new ArrayList<>(v)));
        contents.clear();
        contents.addAll(other.contents);
    }

    /** Whether the other state holds the same values (an unset attribute as an empty one) and content. */
    public boolean sameAs(ObjectData other)
    {
        if (other == null || other.type != type || other.contents.size() != contents.size())
            return false;
        for (int i = 0; i < contents.size(); i++)
            if (!contents.get(i).sameAs(other.contents.get(i)))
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
