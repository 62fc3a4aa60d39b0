/*
 * Stand-in for the platform's client library: an action run in roles. The stand-in checks no roles
 * (it grants them), so the action runs as it is, with the session it was written for.
 */
package com.seldevia.fc.client.security;

import java.security.PrivilegedExceptionAction;

public class DfPrivilegedExceptionActionInRole<T> implements PrivilegedExceptionAction<T>
{
    private final DfRoleSpec roles;
    private final PrivilegedExceptionAction<T> action;

    /** The flag is kept by the platform for the roles; the stand-in does not read it. */
    public DfPrivilegedExceptionActionInRole(DfRoleSpec roles, boolean flag, PrivilegedExceptionAction<T> action)
    {
        this.roles = roles;
        this.action = action;
    }

    public T run() throws Exception
    {
        return action.run();
    }
}
