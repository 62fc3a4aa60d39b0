/*
 * Resolves the "application" scope for configuration lookup. getScopeValue reads the application
 * name from the context and falls back to the config service's own application name, while
 * getParentScopeValue asks the same service for the parent application. setConfigService must run
 * before either method, because both dereference the stored service.
 */
package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IQualifier;

public class AppQualifier extends DfService implements IQualifier, IConfigServiceConsumer
{
    private IConfigService m_configService = null;
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return { "application" }
     */
    public String[] getContextNames()
    {
        return CONTEXT_NAMES;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getScopeName()
     */
    public String getScopeName()
    {
        return "application";
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     */
    public String getScopeValue(IContext ctx)
    {
        String appName = ctx.get(APPLICATION);

        // An empty string counts as absent, so a context holding application="" still resolves to
        // the configured application name.
        if ((appName == null) || (appName.length() == 0))
            appName = m_configService.getAppName();

        return appName;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
     */
    public String getParentScopeValue(String scopeValue)
    {
        return m_configService.getParentAppName(scopeValue);
    }
    /**
     * Does nothing ....
     * @see com.seldevia.services.config.IQualifier#getAliasScopeValues(String)
     */
    public String[] getAliasScopeValues(String scopeValue)
    {
        return null;
    }
    /**
     * @see com.seldevia.services.config.IConfigServiceConsumer#setConfigService(com.seldevia.services.config.IConfigService)
     */
    public void setConfigService(IConfigService configService)
    {
        // This is the only assignment; until it runs, the field stays null.
        m_configService = configService;
    }
    //
    // PRIVATE VARIABLES
    //
    private final static String APPLICATION = "application";
    /**
     * Names the single context key that getScopeValue reads.
     */
    private final static String[] CONTEXT_NAMES = {
            APPLICATION
    };
}
