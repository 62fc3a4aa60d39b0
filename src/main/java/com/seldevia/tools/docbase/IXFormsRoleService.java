package com.seldevia.tools.docbase;

import com.seldevia.fc.client.IDfSessionManager;

/**
 * Interface for XForms Role service component.
 * 
 *
 */
public interface IXFormsRoleService
{
    /**
     * This method returns an array of role name of the give user.
     * 
     * @param sessionManager    a configured session manager object
     * @param repository        name of the repository
     * @param userName          name of the user
     * @return                  an array of role name which this user belongs 
     *                          to
     */
    public String[] getRolesOfUser(IDfSessionManager sessionManager, String repository, String userName);
}
