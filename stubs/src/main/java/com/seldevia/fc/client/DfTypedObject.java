/*
 * Stand-in for the platform's client library: the typed object over the stored state of a
 * repository object or a query row. Every setter goes through setString (or setRepeatingString)
 * and the protected doSetString hook (and inserts through doInsertString), a boolean as "T" or "F",
 * so that business objects that override them see each change. The attributes of an attached aspect
 * are read and set by their qualified names ("<aspect>.<attribute>").
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;
import com.seldevia.fc.common.DfAttr;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public class DfTypedObject implements IDfTypedObject
{
    ObjectData data;
    private IDfSession session;
    private IDfSessionManager sessionManager;

    public DfTypedObject()
    {
    }

    /** A copy holding all values of the source, on the source's session. */
    protected DfTypedObject(DfTypedObject source)
    {
        this.session = source.session;
        this.sessionManager = source.sessionManager;
        this.data = source.data.copy();
    }

    void bind(IDfSession session, ObjectData data)
    {
        this.session = session;
        this.data = data;
    }

    /** Takes the session, the session manager and the very state of another object (an aspect instance's). */
    void share(DfTypedObject other)
    {
        this.session = other.session;
        this.sessionManager = other.sessionManager;
        this.data = other.data;
    }

    /** The object's id; the null id for a query row without r_object_id. */
    public IDfId getObjectId() throws DfException
    {
        if (data.id != null)
            return new DfId(data.id);
        return hasAttr("r_object_id") ? getId("r_object_id") : DfId.DF_NULLID;
    }

    public IDfSession getSession()
    {
        return session;
    }

    /** The session manager set on the object, else that of its session. */
    public IDfSessionManager getSessionManager()
    {
        return sessionManager != null ? sessionManager : session == null ? null : session.getSessionManager();
    }

    public void setSessionManager(IDfSessionManager sessionManager) throws DfException
    {
        this.sessionManager = sessionManager;
    }

    /** The attribute of the object's type or, by its qualified name, of an aspect the object carries. */
    TypeDef.AttrDef attr(String attr) throws DfException
    {
        TypeDef.AttrDef def = data.attr(attr);
        if (def == null)
            throw new DfException("DM_API_E_BADATTRNAME: bad attribute name {0} for type {1}",
                                  new Object[] {attr, data.type.name});
        return def;
    }

    private Object value(String attr, int index, int dataType) throws DfException
    {
        attr(attr);
        List<Object> values = data.values(attr);
        if (index < 0 || index > 0 && index >= values.size())
            throw new DfException("DM_API_E_BADINDEX: index {0} of {1} out of range", new Object[] {index, attr});
        Object v = index < values.size() ? values.get(index) : null;
        return ObjectData.convert(v, dataType);
    }

    private TypeDef.AttrDef attr(int index) throws DfException
    {
        List<TypeDef.AttrDef> all = data.type.allAttrs();
        if (index < 0 || index >= all.size())
            throw new DfException("DM_API_E_BADATTRINDEX: attribute index {0} out of range for type {1}",
                                  new Object[] {index, data.type.name});
        return all.get(index);
    }

    public boolean hasAttr(String attr) { return data.attr(attr) != null; }

    public IDfAttr getAttr(int index) throws DfException
    {
        TypeDef.AttrDef def = attr(index);
        return new DfAttr(def.name, def.dataType, def.repeating);
    }

    /** The position of the attribute, -1 when there is none. */
    public int findAttrIndex(String attr)
    {
        List<TypeDef.AttrDef> all = data.type.allAttrs();
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).name.equalsIgnoreCase(attr))
                return i;
        return -1;
    }

    /** The position of the attribute; an unknown name is an error. */
    protected int findAttrIndexInternal(String attr) throws DfException
    {
        attr(attr);
        return findAttrIndex(attr);
    }

    public Enumeration<IDfAttr> enumAttrs() throws DfException
    {
        List<IDfAttr> attrs = new ArrayList<>();
        for (int i = 0; i < getAttrCount(); i++)
            attrs.add(getAttr(i));
        return Collections.enumeration(attrs);
    }

    public boolean isAttrRepeating(String attr) throws DfException { return attr(attr).repeating; }

    public int getAttrCount() { return data.type.allAttrs().size(); }

    public int getAttrDataType(String attr) throws DfException { return attr(attr).dataType; }

    public boolean isNull(String attr) throws DfException
    {
        attr(attr);
        return data.values(attr).isEmpty() || data.values(attr).get(0) == null;
    }

    public int getValueCount(String attr) throws DfException
    {
        attr(attr);
        return data.values(attr).size();
    }

    public String getString(String attr) throws DfException { return getRepeatingString(attr, 0); }

    public int getInt(String attr) throws DfException { return getRepeatingInt(attr, 0); }

    public long getLong(String attr) throws DfException { return getRepeatingLong(attr, 0); }

    public boolean getBoolean(String attr) throws DfException { return getRepeatingBoolean(attr, 0); }

    public double getDouble(String attr) throws DfException { return getRepeatingDouble(attr, 0); }

    public IDfId getId(String attr) throws DfException { return getRepeatingId(attr, 0); }

    public IDfTime getTime(String attr) throws DfException { return getRepeatingTime(attr, 0); }

    public IDfValue getValue(String attr) throws DfException { return getRepeatingValue(attr, 0); }

    public IDfValue getValueAt(int index) throws DfException { return getValue(attr(index).name); }

    public String getRepeatingString(String attr, int index) throws DfException
    {
        return (String) value(attr, index, TypeDef.STRING);
    }

    public int getRepeatingInt(String attr, int index) throws DfException
    {
        return (Integer) value(attr, index, TypeDef.INTEGER);
    }

    /** Integer and double values as they are; others read as text (a decimal number too: setDouble writes one). */
    public long getRepeatingLong(String attr, int index) throws DfException
    {
        Object v = value(attr, index, attr(attr).dataType);
        if (v instanceof Number)
            return ((Number) v).longValue();
        String text = ObjectData.convert(v, TypeDef.STRING).toString().trim();
        try {
            return text.isEmpty() ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(text);
        }
    }

    public boolean getRepeatingBoolean(String attr, int index) throws DfException
    {
        return (Boolean) value(attr, index, TypeDef.BOOLEAN);
    }

    public double getRepeatingDouble(String attr, int index) throws DfException
    {
        return (Double) value(attr, index, TypeDef.DOUBLE);
    }

    public IDfId getRepeatingId(String attr, int index) throws DfException
    {
        return new DfId((String) value(attr, index, TypeDef.ID));
    }

    public IDfTime getRepeatingTime(String attr, int index) throws DfException
    {
        return new DfTime((Date) value(attr, index, TypeDef.TIME));
    }

    public IDfValue getRepeatingValue(String attr, int index) throws DfException
    {
        int dataType = attr(attr).dataType;
        return new DfValue(value(attr, index, dataType), dataType);
    }

    public String getAllRepeatingStrings(String attr, String separator) throws DfException
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getValueCount(attr); i++)
            sb.append(i > 0 ? (separator == null ? "," : separator) : "").append(getRepeatingString(attr, i));
        return sb.toString();
    }

    public int findString(String attr, String value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (getRepeatingString(attr, i).equals(value))
                return i;
        return -1;
    }

    public int findInt(String attr, int value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (getRepeatingInt(attr, i) == value)
                return i;
        return -1;
    }

    public int findBoolean(String attr, boolean value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (getRepeatingBoolean(attr, i) == value)
                return i;
        return -1;
    }

    public int findDouble(String attr, double value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (getRepeatingDouble(attr, i) == value)
                return i;
        return -1;
    }

    public int findId(String attr, IDfId value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (getRepeatingId(attr, i).equals(value))
                return i;
        return -1;
    }

    public int findTime(String attr, IDfTime value) throws DfException
    {
        for (int i = 0; i < getValueCount(attr); i++)
            if (value != null && getRepeatingTime(attr, i).compareTo(value) == 0)
                return i;
        return -1;
    }

    /** Compares the values in the attribute's data type. */
    public int findValue(String attr, IDfValue value) throws DfException
    {
        if (value == null)
            return -1;
        int dataType = attr(attr).dataType;
        Object wanted = ObjectData.convert(value.asString(), dataType);
        for (int i = 0; i < getValueCount(attr); i++)
            if (Objects.equals(value(attr, i, dataType), wanted))
                return i;
        return -1;
    }

    public void setString(String attr, String value) throws DfException { doSetString(attr, 0, value, null); }

    /**
     * The typed setters here reach only doSetString, with the value as text; the platform's client
     * library calls a hook of the value's own type (such as doSetInt or doSetBoolean), so a
     * business object that overrides just doSetString sees setInt or setBoolean calls in this stub
     * but not there.
     */
    public void setInt(String attr, int value) throws DfException { setString(attr, Integer.toString(value)); }

    public void setBoolean(String attr, boolean value) throws DfException { setString(attr, text(value)); }

    public void setDouble(String attr, double value) throws DfException { setString(attr, Double.toString(value)); }

    public void setId(String attr, IDfId value) throws DfException
    {
        setString(attr, value == null ? null : value.getId());
    }

    public void setTime(String attr, IDfTime value) throws DfException { setString(attr, text(value)); }

    public void setValue(String attr, IDfValue value) throws DfException { setString(attr, text(value)); }

    /** Clears the attribute (a single attribute reads as its unset value). */
    public void setNull(String attr) throws DfException { setString(attr, null); }

    public void setRepeatingString(String attr, int index, String value) throws DfException
    {
        doSetString(attr, index, value, null);
    }

    public void setRepeatingInt(String attr, int index, int value) throws DfException
    {
        setRepeatingString(attr, index, Integer.toString(value));
    }

    public void setRepeatingBoolean(String attr, int index, boolean value) throws DfException
    {
        setRepeatingString(attr, index, text(value));
    }

    public void setRepeatingDouble(String attr, int index, double value) throws DfException
    {
        setRepeatingString(attr, index, Double.toString(value));
    }

    public void setRepeatingId(String attr, int index, IDfId value) throws DfException
    {
        setRepeatingString(attr, index, text(value));
    }

    public void setRepeatingTime(String attr, int index, IDfTime value) throws DfException
    {
        setRepeatingString(attr, index, text(value));
    }

    public void setRepeatingValue(String attr, int index, IDfValue value) throws DfException
    {
        setRepeatingString(attr, index, text(value));
    }

    /**
     * Appends straight to the stored values with no overridable hook, unlike the platform's client
     * library, whose appends go through doAppend hooks that business objects can override.
     */
    public void appendString(String attr, String value) throws DfException
    {
        attr(attr);
        data.append(attr, value);
    }

    public void appendInt(String attr, int value) throws DfException { appendString(attr, Integer.toString(value)); }

    public void appendBoolean(String attr, boolean value) throws DfException
    {
        appendString(attr, text(value));
    }

    public void appendDouble(String attr, double value) throws DfException
    {
        appendString(attr, Double.toString(value));
    }

    public void appendId(String attr, IDfId value) throws DfException { appendString(attr, value.getId()); }

    public void appendTime(String attr, IDfTime value) throws DfException { appendString(attr, text(value)); }

    public void appendValue(String attr, IDfValue value) throws DfException { appendString(attr, text(value)); }

    public void insertString(String attr, int index, String value) throws DfException
    {
        doInsertString(attr, index, value, null);
    }

    public void insertInt(String attr, int index, int value) throws DfException
    {
        insertString(attr, index, Integer.toString(value));
    }

    public void insertBoolean(String attr, int index, boolean value) throws DfException
    {
        insertString(attr, index, text(value));
    }

    public void insertDouble(String attr, int index, double value) throws DfException
    {
        insertString(attr, index, Double.toString(value));
    }

    public void insertId(String attr, int index, IDfId value) throws DfException
    {
        insertString(attr, index, text(value));
    }

    public void insertTime(String attr, int index, IDfTime value) throws DfException
    {
        insertString(attr, index, text(value));
    }

    public void insertValue(String attr, int index, IDfValue value) throws DfException
    {
        insertString(attr, index, text(value));
    }

    /**
     * The text form the setters pass on: the id, the time in the docbase's form, a boolean as "T" or "F"
     * (the readers of the hook doSetString expect that form), the value as text.
     */
    private static String text(Object value)
    {
        if (value == null)
            return null;
        if (value instanceof Boolean)
            return (Boolean) value ? "T" : "F";
        if (value instanceof IDfId)
            return ((IDfId) value).getId();
        if (value instanceof IDfTime)
            return ((IDfTime) value).asString(null);
        if (value instanceof IDfValue)
            return ((IDfValue) value).asString();
        return value.toString();
    }

    public void remove(String attr, int index) throws DfException
    {
        attr(attr);
        data.values(attr).remove(index);
    }

    public void removeAll(String attr) throws DfException
    {
        attr(attr);
        data.values(attr).clear();
    }

    public void truncate(String attr, int count) throws DfException
    {
        attr(attr);
        List<Object> values = data.values(attr);
        if (count < 0 || count > values.size())
            throw new DfException("DM_API_E_BADINDEX: index {0} of {1} out of range", new Object[] {count, attr});
        values.subList(count, values.size()).clear();
    }

    /**
     * Writes one "name : values" line per attribute in type order, with no section headings,
     * unlike the platform's client library, whose dump groups the attributes under headings such
     * as user and system attributes.
     */
    public String dump() throws DfException
    {
        StringBuilder sb = new StringBuilder();
        for (TypeDef.AttrDef a : data.type.allAttrs())
            sb.append(a.name).append(" : ").append(getAllRepeatingStrings(a.name, ", ")).append('\n');
        return sb.toString();
    }

    protected void doSetString(String attr, int index, String value, Object[] extendedArgs) throws DfException
    {
        if (!attr(attr).repeating)
            data.set(attr, value);
        else
            data.setAt(attr, index, value);
    }

    protected void doInsertString(String attr, int index, String value, Object[] extendedArgs) throws DfException
    {
        attr(attr);
        data.values(attr).add(index, data.coerce(attr, value));
    }
}
