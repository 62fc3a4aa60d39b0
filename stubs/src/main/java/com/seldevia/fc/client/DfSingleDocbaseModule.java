/*
 * Stand-in for the platform's client library: the base class of a module bound to one docbase.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfSingleDocbaseModule extends DfService implements IDfModule
{
    private String docbaseName;

    /** Binds the module to the session manager and the docbase (the host does it for a module it creates). */
    public void init(IDfSessionManager sessionManager, String docbaseName)
    {
        setSessionManager(sessionManager);
        this.docbaseName = docbaseName;
    }

    public String getDocbaseName()
    {
        return docbaseName;
    }

    public IDfSession getSession() throws DfException
    {
        return getSession(docbaseName);
    }
}
