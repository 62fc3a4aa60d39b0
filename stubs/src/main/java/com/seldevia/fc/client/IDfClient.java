/*
 * Stand-in for the platform's client library: the client: session managers, sessions, and the
 * services and modules of the business-object registry.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClient
{
    IDfSessionManager newSessionManager();

    IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException;

    IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfServiceException;

    IDfModule newModule(String docbase, String moduleName, IDfSessionManager sessionManager) throws DfServiceException;

    String getDocbaseNameFromId(IDfId id) throws DfException;
}
