/*
 * Stand-in for the platform's client library: a group.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfGroup extends DfPersistentObject implements IDfGroup
{
    public boolean isUserInGroup(String userName) throws DfException
    {
        return findString("i_all_users_names", userName) >= 0;
    }
}
