/*
 * Stand-in for the platform's client library: a group.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfGroup extends DfPersistentObject implements IDfGroup
{
    public String getGroupName() throws DfException { return getString("group_name"); }

    public boolean addUser(String userName) throws DfException
    {
        if (findString("users_names", userName) >= 0)
            return false;
        appendString("users_names", userName);
        return true;
    }

    public int getAllUsersNamesCount() throws DfException { return getValueCount("i_all_users_names"); }

    public String getAllUsersNames(int index) throws DfException { return getRepeatingString("i_all_users_names", index); }
}
