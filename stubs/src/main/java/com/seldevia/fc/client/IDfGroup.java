/*
 * Stand-in for the platform's client library: a group; i_all_users_names holds its members and
 * those of the groups in it.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfGroup extends IDfPersistentObject
{
    boolean isUserInGroup(String userName) throws DfException;
}
