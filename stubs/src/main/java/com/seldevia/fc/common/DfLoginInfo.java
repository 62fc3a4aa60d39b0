/*
 * Stand-in for the platform's client library: the identity of a login (no password check).
 */
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo
{
    private String user;
    private String domain;

    public void setUser(String user) { this.user = user; }

    public String getUser() { return user; }

    /** There is no password check. */
    public void setPassword(String password) { }

    public void setDomain(String domain) { this.domain = domain; }

    public String getDomain() { return domain; }
}
