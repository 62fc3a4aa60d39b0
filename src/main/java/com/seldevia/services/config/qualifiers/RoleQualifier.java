package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.role.RoleService;

/**
 * Implements the "role" qualifier.  The value returned is the value returned by 
 * the RoleService for the current user.  The qualifier is essentially a passthrough
 * over to the RoleService.
 * @see RoleService
 *
 */
public class RoleQualifier extends DfService implements IQualifier, IConfigServiceConsumer
{
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return { ROLE }
     */
    public String[] getContextNames()
    {
        return CONTEXT_NAMES;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getScopeName()
     * @return "role"
     */
    public String getScopeName()
    {
        return "role";
    }
    /**
     * Returns the role of the current user as given by the RoleService.
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     * @see RoleService#getUserRole(String, IConfigService)
     */
    public String getScopeValue(IContext ctx)
    {
        // The context is ignored; the value depends only on the current user of the repository
        // context. setConfigService must be called first.
        return RoleService.getUserRole(m_configService.getDocbaseContext().getCurrentUserName(), m_configService);
    }
    /**
     * Returns a parent role for the current role.
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
     * @see RoleService#getParentRole(String, IConfigService)
     */
    public String getParentScopeValue(String scopeValue)
    {
        // The role hierarchy is defined entirely by RoleService; a null result ends the chain.
        return RoleService.getParentRole(scopeValue, m_configService);
    }
    /**
     * Does nothing ....
     * @see com.seldevia.services.config.IQualifier#getAliasScopeValues(String)
     */
    public String[] getAliasScopeValues(String scopeValue)
    {
        return null;
    }
    // 
    // Config Service Consumer Implementation
    // 
    /**
     * @see com.seldevia.services.config.IConfigServiceConsumer#setConfigService(com.seldevia.services.config.IConfigService)
     */
    public void setConfigService(IConfigService configService)
    {
        m_configService = configService;
    }
    //
    private final static String ROLE = "role";
    private static final char delimiter = ',';

    private final static String[] CONTEXT_NAMES = { ROLE };
    
    private IConfigService m_configService = null;
}
