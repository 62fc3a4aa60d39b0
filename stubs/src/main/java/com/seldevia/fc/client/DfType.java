/*
 * Stand-in for the platform's client library: a type of the repository.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.TypeDef;
import com.seldevia.fc.common.DfException;

/**
 * Every string attribute reports 255 and every other attribute 0 in this stub, unlike the
 * platform's client library, which gives a string attribute's declared length.
 */
public class DfType extends DfPersistentObject implements IDfType
{
    public String getName() throws DfException { return getString("name"); }

    public String getSuperName() throws DfException { return getString("super_name"); }

    public IDfType getSuperType() throws DfException
    {
        return getSuperName().isEmpty() ? null : getSession().getType(getSuperName());
    }

    public boolean isSubTypeOf(String typeName) throws DfException
    {
        return ((DfSession) getSession()).docbase().type(getName()).isSubTypeOf(typeName);
    }

    public boolean isTypeOf(String typeName) throws DfException
    {
        return getName().equalsIgnoreCase(typeName);
    }

    public int getTypeAttrCount() throws DfException { return getValueCount("attr_name"); }

    public String getTypeAttrNameAt(int index) throws DfException { return getRepeatingString("attr_name", index); }

    public int findTypeAttrIndex(String attrName) throws DfException
    {
        return attrName == null ? -1 : findString("attr_name", attrName.toLowerCase());
    }

    public int getTypeAttrLength(String attrName) throws DfException
    {
        TypeDef.AttrDef attr = ((DfSession) getSession()).docbase().type(getName()).attr(attrName);
        if (attr == null)
            throw new DfException("DM_API_E_BADATTRNAME: bad attribute name {0} for type {1}", new Object[] {attrName, getName()});
        return attr.dataType == TypeDef.STRING ? 255 : 0;
    }
}
