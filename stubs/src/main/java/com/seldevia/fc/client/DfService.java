/*
 * Stand-in for the platform's client library: the base class of services; it holds the session
 * manager that the client hands it.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfService implements IDfService
{
    private IDfSessionManager sessionManager;

    void setSessionManager(IDfSessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }

    public IDfSessionManager getSessionManager()
    {
        return sessionManager;
    }

    public IDfSession getSession(String docbase) throws DfException
    {
        return sessionManager.getSession(docbase);
    }

    public void releaseSession(IDfSession session) throws DfServiceException
    {
        sessionManager.release(session);
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getVendorString()
    {
        return "";
    }

    /** Whether the service has the named optional feature; the base service has none. */
    public boolean supportsFeature(String feature)
    {
        return false;
    }

    public boolean isCompatible(String version)
    {
        return getVersion().equals(version);
    }
}
