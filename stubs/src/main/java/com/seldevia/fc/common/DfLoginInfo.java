/*
 * Stand-in for the platform's client library: the identity of a login (no password check).
 */
package com.seldevia.fc.common;

public class DfLoginInfo implements IDfLoginInfo
{
    private String user;
    private String password;
    private String domain;

    public void setUser(String user) { this.user = user; }

    public String getUser() { return user; }

    public void setPassword(String password) { this.password = password; }

    public String getPassword() { return password; }

    public void setDomain(String domain) { this.domain = domain; }

    public String getDomain() { return domain; }
}
