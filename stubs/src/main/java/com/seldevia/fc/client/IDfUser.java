/*
 * Stand-in for the platform's client library: a repository user.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfUser extends IDfPersistentObject
{
    String getUserName() throws DfException;
}
