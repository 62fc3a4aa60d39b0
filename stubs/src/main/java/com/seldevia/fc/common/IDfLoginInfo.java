/*
 * Stand-in for the platform's client library: the identity of a login.
 */
package com.seldevia.fc.common;

public interface IDfLoginInfo
{
    void setUser(String user);

    String getUser();

    void setPassword(String password);

    void setDomain(String domain);

    String getDomain();
}
