/*
 * Stand-in for the host application's configuration service: what the qualifiers ask of it.
 */
package com.seldevia.services.config;

public interface IConfigService
{
    /** The name of the application configured. */
    String getAppName();

    /** The application the named one extends, or null. */
    String getParentAppName(String appName);

    /** The docbase the host works in now. */
    IDocbaseContext getDocbaseContext();

    /** The lookup of configuration elements. */
    IConfigLookup getConfigLookup();

    /** The listener is told after each refresh of the configuration until it is removed. */
    void addRefreshListener(IConfigRefreshListener listener);

    void removeRefreshListener(IConfigRefreshListener listener);
}
