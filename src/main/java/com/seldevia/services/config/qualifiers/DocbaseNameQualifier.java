package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IInquisitiveQualifier;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.util.DocbaseUtils;

import java.util.HashSet;
import java.util.List;

public class DocbaseNameQualifier extends DfService implements IQualifier,
                                                               IInquisitiveQualifier,
                                                               IConfigServiceConsumer
{
    /**
     * Docbases are known to the Configuration Library, any value returned that is not known
     * should result in the generic configuration.
     */
    public DocbaseNameQualifier()
    {}
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return                    { "objectId", "docbase" }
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
        return "docbase";
    }
    /**
     * Looks at the "docbase" value first, then at the docbase of the "objectId" value,
     * finally the docbase context is asked for the current docbase name.  Only docbase
     * names known through configuration are returned, otherwise <code>null</code>.
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     */
    public String getScopeValue(IContext ctx)
    {
        // With no names added through onAddScopeValues, no value could pass the final check, so
        // the context is not read at all.
        if(m_configuredDocbaseNames.size() == 0)
            return null;

        String docbaseName = ctx.get(DOCBASE);
        // Step 1: Look for "docbase"
        if ((docbaseName == null) || (docbaseName.length() == 0))
        {
            // Step 2: Look for "objectId"
            String objectIdStr = ctx.get(OBJECTID);
            if ((objectIdStr != null) && (objectIdStr.length() != 0))
            {
                try
                {
                    // A DfException here only moves the lookup on to the current docbase. The
                    // exception is neither logged nor passed on.
                    String docbaseNameFromId = DocbaseUtils.getDocbaseNameFromId(new DfId(objectIdStr));
                    if ((docbaseNameFromId != null) && (docbaseNameFromId.length() > 0))
                        docbaseName = docbaseNameFromId;
                }
                catch(DfException e)
                {
                    // Ignore: couldn't get a docbase name from objectIdStr, continue on ...
                }
            }

            // Still null ...
            if ((docbaseName == null) || (docbaseName.length() == 0))
            {
                // setConfigService must have been called before this step is reached, or this line
                // throws NullPointerException.
                String clientX = m_configService.getDocbaseContext().getCurrentDocbaseName();
                if ((clientX != null) && (clientX.length() > 0))
                    docbaseName = clientX;
            }
        }

        // Only return docbase names that we know about through configuration...
        if (docbaseName != null)
        {
            // A name from whichever step found it is dropped here if unconfigured; no later step
            // is tried. For example, an unconfigured "docbase" value gives null even when
            // "objectId" belongs to a configured docbase. The match is case-sensitive.
            docbaseName = (m_configuredDocbaseNames.contains(docbaseName))
                         ? docbaseName
                         : null;
        }

        return docbaseName;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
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
        // Callers get null here, not an empty array.
        return null;
    }
    /**
     * @see com.seldevia.services.config.IInquisitiveQualifier#onAddScopeValues(List)
     */
    public void onAddScopeValues(List<String> values)
    {
        // Names accumulate across calls, duplicates collapse in the set, and no name is ever
        // removed.
        m_configuredDocbaseNames.addAll(values);
    }
    /**
     * @see com.seldevia.services.config.IConfigServiceConsumer#setConfigService(com.seldevia.services.config.IConfigService)
     */
    public void setConfigService(IConfigService configService)
    {
        m_configService = configService;
    }
    //
    // PRIVATE VARIABLES
    //
    private HashSet<String> m_configuredDocbaseNames = new HashSet<String>();

    private final static String OBJECTID = "objectId";
    private final static String DOCBASE  = "docbase";
    private final static String[] CONTEXT_NAMES = { OBJECTID, DOCBASE };

    private IConfigService m_configService = null;
}
