/*
 * Stand-in for the platform's client library: a repository user.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfUser extends IDfPersistentObject
{
    String getUserName() throws DfException;

    String getUserOSName() throws DfException;

    /** The extended privileges (user_xprivileges), a bit set. */
    int getUserXPrivileges() throws DfException;

    /** The client capability (client_capability): 1 consumer, 2 contributor, 4 coordinator, 8 administrator. */
    int getClientCapability() throws DfException;

    boolean isGroup() throws DfException;

    boolean isSuperUser() throws DfException;

    boolean isSystemAdmin() throws DfException;

    boolean isWorkflowDisabled() throws DfException;
}
