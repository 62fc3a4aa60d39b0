/*
 * Stand-in for the platform's client library: a repository user.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfUser extends DfPersistentObject implements IDfUser
{
    public String getUserName() throws DfException { return getString("user_name"); }
}
