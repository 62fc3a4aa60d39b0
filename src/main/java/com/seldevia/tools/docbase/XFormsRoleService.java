package com.seldevia.tools.docbase;

import com.seldevia.fc.client.IDfSessionManager;

/**
 * Service component class.
 * 
 *
 */
public class XFormsRoleService implements IXFormsRoleService
{
    /*
     * @see IXFormsRoleService#getRolesOfUser(com.seldevia.fc.client.IDfSessionManager, java.lang.String, java.lang.String)
     */
    public String[] getRolesOfUser(IDfSessionManager sessionManager, String repository, String userName)
    {
        // All instances delegate to one shared model.
        return getRoleModel().getRolesOfUser(sessionManager, repository, userName);
    }
    
    /**
     * Static object of underneath model;
     */
    private static XFormsRoleModel s_roleModel = null;

    /**
     * Getter of the model object.
     * @return  the model object used to retrieve data
     */
    protected static synchronized XFormsRoleModel getRoleModel()
    {
        // Created lazily on first use. The method is synchronized so that concurrent callers get
        // the same single instance.
        if (s_roleModel == null)
            s_roleModel = new XFormsRoleModel();
        return s_roleModel;
    }    
}
