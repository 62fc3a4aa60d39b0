/*
 * Stand-in for the platform's client library: the client's preferences. The stand-in reads
 * them from system properties: seldevia.globalregistry.repository, .username and .password.
 */
package com.seldevia.fc.common;

public class DfPreferences
{
    private static final DfPreferences PERSISTENT = new DfPreferences();

    public static DfPreferences getPersistentInstance()
    {
        return PERSISTENT;
    }

    public String getGlobalRegistryRepository()
    {
        return System.getProperty("seldevia.globalregistry.repository");
    }

    public String getGlobalRegistryUsername()
    {
        return System.getProperty("seldevia.globalregistry.username");
    }

    public String getGlobalRegistryPassword()
    {
        return System.getProperty("seldevia.globalregistry.password");
    }
}
