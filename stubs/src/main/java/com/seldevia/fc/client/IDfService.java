/*
 * Stand-in for the platform's client library: a business-object service, created by the client
 * for a session manager.
 */
package com.seldevia.fc.client;

public interface IDfService
{
    IDfSessionManager getSessionManager();

    String getVersion();

    String getVendorString();

    boolean isCompatible(String version);
}
