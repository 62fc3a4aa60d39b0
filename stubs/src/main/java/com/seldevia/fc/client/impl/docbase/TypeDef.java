/*
 * Stand-in for the platform's repository server: a type of the in-memory docbase,
 * with its super type and its single and repeating attributes. An aspect's attributes are kept
 * as the own attributes of a type named after the aspect, under their qualified names
 * ("<aspect>.<attribute>"); a type of a docbase finds them by those names.
 */
package com.seldevia.fc.client.impl.docbase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TypeDef
{
    public static final int BOOLEAN = 0, INTEGER = 1, STRING = 2, ID = 3, TIME = 4, DOUBLE = 5, UNDEFINED = 6;

    public final String name;
    public final TypeDef superType;
    /** First two hex digits of the ids of this type's objects. */
    public final String tag;
    private final Map<String, AttrDef> ownAttrs = new LinkedHashMap<>();
    /** The docbase whose aspects a qualified name is looked up in; null for a query's row type. */
    Docbase docbase;

    public TypeDef(String name, TypeDef superType, String tag)
    {
        this.name = name.toLowerCase();
        this.superType = superType;
        this.tag = tag != null ? tag : superType != null ? superType.tag : "00";
    }

    public void addAttr(String attrName, int dataType, boolean repeating)
    {
        addAttr(attrName, dataType, repeating, 255);
    }

    /** length: a string's declared length; other data types have none (0). */
    public void addAttr(String attrName, int dataType, boolean repeating, int length)
    {
        ownAttrs.put(attrName.toLowerCase(), new AttrDef(attrName.toLowerCase(), dataType, repeating,
                                                         dataType == STRING ? length : 0));
    }

    public List<AttrDef> ownAttrs()
    {
        return new ArrayList<>(ownAttrs.values());
    }

    /**
     * The attribute of this type or of a super type, or for a qualified name "<aspect>.<attribute>" the
     * aspect's attribute of the docbase; null when there is none.
     */
    public AttrDef attr(String attrName)
    {
        int dot = attrName.indexOf('.');
        if (dot > 0 && docbase != null) {
            TypeDef aspect = docbase.aspect(attrName.substring(0, dot));
            return aspect == null ? null : aspect.ownAttrs.get(attrName.toLowerCase());
        }
        for (TypeDef t = this; t != null; t = t.superType) {
            AttrDef a = t.ownAttrs.get(attrName.toLowerCase());
            if (a != null)
                return a;
        }
        return null;
    }

    /** Every attribute, those of the super types first. */
    public List<AttrDef> allAttrs()
    {
        List<AttrDef> all = superType == null ? new ArrayList<>() : superType.allAttrs();
        all.addAll(ownAttrs.values());
        return all;
    }

    public boolean isSubTypeOf(String typeName)
    {
        for (TypeDef t = this; t != null; t = t.superType)
            if (t.name.equalsIgnoreCase(typeName))
                return true;
        return false;
    }

    public static int dataType(String dqlName)
    {
        switch (dqlName.toLowerCase()) {
            case "boolean": return BOOLEAN;
            case "int": case "integer": case "smallint": return INTEGER;
            case "id": return ID;
            case "date": case "time": return TIME;
            case "double": case "float": return DOUBLE;
            default: return STRING;
        }
    }

    public static String dqlName(AttrDef a)
    {
        return a.dataType == STRING ? "string(" + a.length + ")"
            : new String[] {"boolean", "integer", "", "id", "date", "double", "string(255)"}[a.dataType];
    }

    public static final class AttrDef
    {
        public final String name;
        public final int dataType;
        public final boolean repeating;
        public final int length;

        AttrDef(String name, int dataType, boolean repeating, int length)
        {
            this.name = name;
            this.dataType = dataType;
            this.repeating = repeating;
            this.length = length;
        }
    }
}
