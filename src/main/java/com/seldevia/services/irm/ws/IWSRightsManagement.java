package com.seldevia.services.irm.ws;

import com.seldevia.fc.client.IDfService;
import com.emc.documentum.fs.rt.ServiceException;
import com.emc.documentum.fs.rt.annotations.DfsBofService;

/**
 * Clients reach this service by this service name and namespace, so changing either value changes
 * the address they must use.
 */
@DfsBofService(serviceName = "com.seldevia.services.irm.ws.IWSRightsManagement", targetNamespace = "http://ws.irm.services.documentum.emc.com")
public interface IWSRightsManagement extends IDfService
{
    /**
     * @param userEmailAddr The e-mail address of the user the ticket is for.
     * @param password The user's password.
     * @return The global ticket.
     */
    String getGlobalTicket(String userEmailAddr, String password) throws ServiceException;

    /**
     * Returns nothing, so a failed check can only be reported by throwing ServiceException.
     */
    void verifyConfiguration(String policyInfo) throws ServiceException;

    /**
     * Authorizes access to protected content.
     *
     * @param secTicket The security ticket.
     */
    AuthorizationResponse authorize(
        String protectedContentId, String email, String secTicket, String contentType) throws ServiceException;

}
