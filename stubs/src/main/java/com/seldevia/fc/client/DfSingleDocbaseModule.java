/*
 * Stand-in for the platform's client library: the base class of a module bound to one docbase.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfSingleDocbaseModule extends DfService implements IDfModule
{
    private String docbaseName;

    void setDocbaseName(String docbaseName)
    {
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
