/*
 * Stand-in for the platform's client library: the local client. Services and modules are the
 * project's classes named in the registry file dbor.properties; DfClientSupport names docbases by id.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfClient extends DfClientSupport
{
    private static final DfClient LOCAL = new DfClient();

    public static IDfClient getLocalClient() throws DfException
    {
        return LOCAL;
    }

    /** The local client, as getLocalClient. */
    public static IDfClient getInstance() throws DfException
    {
        return LOCAL;
    }

    /** The docbroker's view: it names the docbase of an object id as getDocbaseNameFromId does. */
    public IDfDocbrokerClient getDocbrokerClient()
    {
        return this::getDocbaseNameFromId;
    }

    public IDfSessionManager newSessionManager()
    {
        return new DfSessionManager();
    }

    public IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException
    {
        IDfSessionManager manager = newSessionManager();
        manager.setIdentity(docbase, loginInfo);
        return manager.getSession(docbase);
    }

    public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfServiceException
    {
        DfService service = (DfService) BusinessObjects.create("service", serviceName);
        service.setSessionManager(sessionManager);
        return service;
    }

    public IDfModule newModule(String docbase, String moduleName, IDfSessionManager sessionManager)
        throws DfServiceException
    {
        Object module = BusinessObjects.create("module", moduleName);
        if (module instanceof DfSingleDocbaseModule)
            ((DfSingleDocbaseModule) module).init(sessionManager, docbase);
        else if (module instanceof DfService)
            ((DfService) module).setSessionManager(sessionManager);
        return (IDfModule) module;
    }
}
