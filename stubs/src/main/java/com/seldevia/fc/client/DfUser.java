/*
 * Stand-in for the platform's client library: a repository user. user_privileges holds the
 * privilege level (8 system administrator, 16 superuser, which has the administrator's rights too);
 * a group's user (r_is_group) is what the session's getUser gives for a group name.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfUser extends DfPersistentObject implements IDfUser
{
    public String getUserName() throws DfException { return getString("user_name"); }

    public String getUserOSName() throws DfException { return getString("user_os_name"); }

    public int getUserXPrivileges() throws DfException { return getInt("user_xprivileges"); }

    public int getClientCapability() throws DfException { return getInt("client_capability"); }

    public boolean isGroup() throws DfException { return getBoolean("r_is_group"); }

    public boolean isSuperUser() throws DfException { return getInt("user_privileges") >= 16; }

    public boolean isSystemAdmin() throws DfException { return getInt("user_privileges") >= 8; }

    public boolean isWorkflowDisabled() throws DfException { return getBoolean("workflow_disabled"); }
}
