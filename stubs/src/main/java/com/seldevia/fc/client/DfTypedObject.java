/*
 * Stand-in for the platform's client library: the typed object over the stored state of a
 * repository object or a query row. Every setter goes through setString and the protected
 * doSetString hook (and inserts through doInsertString),
 * so that business objects that override them see each change.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.TypeDef;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.util.Date;
import java.util.List;

public class DfTypedObject implements IDfTypedObject
{
    ObjectData data;
    private IDfSession session;

    void init(IDfSession session, ObjectData data)
    {
        this.session = session;
        this.data = data;
    }

    public IDfId getObjectId() throws DfException
    {
        return new DfId(data.id != null ? data.id : getString("r_object_id"));
    }

    public IDfSession getSession()
    {
        return session;
    }

    TypeDef.AttrDef attr(String attr) throws DfException
    {
        TypeDef.AttrDef def = data.type.attr(attr);
        if (def == null)
            throw new DfException("DM_API_E_BADATTRNAME: bad attribute name {0} for type {1}",
                                  new Object[] {attr, data.type.name});
        return def;
    }

    private Object value(String attr, int index, int dataType) throws DfException
    {
        attr(attr);
        List<Object> values = data.values(attr);
        Object v = index < values.size() ? values.get(index) : null;
        if (index > 0 && index >= values.size())
            throw new DfException("DM_API_E_BADINDEX: index {0} of {1} out of range", new Object[] {index, attr});
        return ObjectData.convert(v, dataType);
    }

    public boolean hasAttr(String attr) { return data.type.attr(attr) != null; }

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

    public boolean getBoolean(String attr) throws DfException { return getRepeatingBoolean(attr, 0); }

    public double getDouble(String attr) throws DfException { return (Double) value(attr, 0, TypeDef.DOUBLE); }

    public IDfId getId(String attr) throws DfException { return getRepeatingId(attr, 0); }

    public IDfTime getTime(String attr) throws DfException { return getRepeatingTime(attr, 0); }

    public IDfValue getValue(String attr) throws DfException
    {
        return new DfValue(value(attr, 0, attr(attr).dataType), attr(attr).dataType);
    }

    public String getRepeatingString(String attr, int index) throws DfException
    {
        return (String) value(attr, index, TypeDef.STRING);
    }

    public int getRepeatingInt(String attr, int index) throws DfException
    {
        return (Integer) value(attr, index, TypeDef.INTEGER);
    }

    public boolean getRepeatingBoolean(String attr, int index) throws DfException
    {
        return (Boolean) value(attr, index, TypeDef.BOOLEAN);
    }

    public IDfId getRepeatingId(String attr, int index) throws DfException
    {
        return new DfId((String) value(attr, index, TypeDef.ID));
    }

    public IDfTime getRepeatingTime(String attr, int index) throws DfException
    {
        return new DfTime((Date) value(attr, index, TypeDef.TIME));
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

    public void setString(String attr, String value) throws DfException { doSetString(attr, 0, value, null); }

    public void setInt(String attr, int value) throws DfException { setString(attr, Integer.toString(value)); }

    public void setBoolean(String attr, boolean value) throws DfException { setString(attr, Boolean.toString(value)); }

    public void setDouble(String attr, double value) throws DfException { setString(attr, Double.toString(value)); }

    public void setId(String attr, IDfId value) throws DfException
    {
        setString(attr, value == null ? null : value.getId());
    }

    public void setTime(String attr, IDfTime value) throws DfException
    {
        setString(attr, value == null ? null : value.asString(null));
    }

    public void setRepeatingString(String attr, int index, String value) throws DfException
    {
        doSetString(attr, index, value, null);
    }

    public void appendString(String attr, String value) throws DfException
    {
        attr(attr);
        data.append(attr, value);
    }

    public void appendInt(String attr, int value) throws DfException { appendString(attr, Integer.toString(value)); }

    public void appendId(String attr, IDfId value) throws DfException { appendString(attr, value.getId()); }

    public void insertString(String attr, int index, String value) throws DfException
    {
        doInsertString(attr, index, value, null);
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
