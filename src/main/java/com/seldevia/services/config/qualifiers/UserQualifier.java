package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IInquisitiveQualifier;
import com.seldevia.services.config.IQualifier;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the "user" qualifier.  This qualifier is inquisitive so the set of known users
 * represents the set in the "user" element phase.
 * <p>
 * Note: there is no scope alias support for the user qualifier, alias definitions are ignored
 * at this time.
 */
public class UserQualifier extends DfService implements IQualifier, IInquisitiveQualifier
{
    /**
     */
    public UserQualifier()
    {}
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return { "user" }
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
        return "user";
    }
    /**
     * Looks for the value represented by the key "user" in IContext.
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     */
    public String getScopeValue(IContext ctx)
    {
        String user = null;

        // Only names registered through onAddScopeValues are returned. Any other user, or a
        // missing one, yields null, so no user scope applies.
        String value = ctx.get(USER);
        if (value != null)
            user = m_configuredUserNames.contains(value) ? value : null;

        return user;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
     * @return null
     */
    public String getParentScopeValue(String scopeValue)
    {
        // null, not implemented
        return null;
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
     * @see com.seldevia.services.config.IInquisitiveQualifier#onAddScopeValues(List)
     */
    public void onAddScopeValues(List<String> values)
    {
        // The set only grows; names are never removed, and duplicates collapse. A null list throws
        // from addAll.
        m_configuredUserNames.addAll(values);
    }
    //
    // PRIVATE VARIABLES
    //
    private Set<String> m_configuredUserNames = new HashSet<String>();

    private final static String USER = "user";
    private final static String[] CONTEXT_NAMES = { USER };
}
