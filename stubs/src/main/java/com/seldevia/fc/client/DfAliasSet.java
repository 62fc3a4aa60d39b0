/*
 * Stand-in for the platform's client library: an alias set (dm_alias_set).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfAliasSet extends DfPersistentObject implements IDfAliasSet
{
    public int findAliasIndex(String aliasName) throws DfException
    {
        for (int i = 0; i < getValueCount("alias_name"); i++)
            if (getRepeatingString("alias_name", i).equalsIgnoreCase(aliasName))
                return i;
        return -1;
    }

    public String getAliasDescription(int index) throws DfException
    {
        return getRepeatingString("alias_description", index);
    }

    public int getAliasCategory(int index) throws DfException { return getRepeatingInt("alias_category", index); }

    public void setAliasValue(int index, String value) throws DfException
    {
        setRepeatingString("alias_value", index, value);
    }
}
