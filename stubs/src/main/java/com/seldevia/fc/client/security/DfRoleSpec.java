/*
 * Stand-in for the platform's client library: the roles an action runs in.
 */
package com.seldevia.fc.client.security;

import java.util.List;

public class DfRoleSpec
{
    private final List<String> roles;

    public DfRoleSpec(String role)
    {
        this(new String[] {role});
    }

    public DfRoleSpec(String[] roles)
    {
        this.roles = List.of(roles);
    }
}
