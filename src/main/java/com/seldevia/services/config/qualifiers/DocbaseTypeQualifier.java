package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.util.DocbaseUtils;
import com.seldevia.services.config.util.Trace;

/**
 *
 * Implements the "type" qualifier.
 *
 */
public class DocbaseTypeQualifier extends DfService implements IQualifier, IConfigServiceConsumer
{
    /**
     */
    public DocbaseTypeQualifier()
    {
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return                    { "objectId", "type", "isReference" }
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
        return "type";
    }
    /**
     * <ol>
     * <li>Return type if type != null or empty</li>
     * <li>Return "dm_docbase" if objectId="0000000000000000"</li>
     * <li>Query docbase for type if objectId != null or empty</li>
     * </ol>
     * <p>
     * Unless the type is "dm_docbase", it is prefixed with "foreign_" for foreign objects
     * or with "mirror_" for reference objects.
     * <p>
     * The following state information is set by this qualifier:
     * <p>
     * <ul>
     * <li>m_foreignOriginalType</li>
     * <li>m_mirrorOriginalType</li>
     * </ul>
     * <p>
     * These thread variables keep the original type without the "mirror_" or "foreign_" prefix.
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     */
    public String getScopeValue(IContext ctx)
    {
        String typeStr = ctx.get(TYPE);
        boolean isFixeDocbaseType = false;

        // Step 1: Look for ids dm_docbase
        if ((typeStr == null) || (typeStr.length() == 0))
        {
            String objectIdStr = ctx.get(OBJECTID);
            if ((objectIdStr != null) && (objectIdStr.length() != 0))
            {
                IDfId objectId = new DfId(objectIdStr);

                // The fixed id "0000000000000000" is matched as a string before isObjectId() is
                // checked, so it maps to "dm_docbase" without a session.
                if (objectIdStr.equals("0000000000000000"))
                {
                    typeStr = DOCBASE;
                    // Keeps step 2 from adding a "foreign_" or "mirror_" prefix to "dm_docbase".
                    isFixeDocbaseType = true;
                }
                else if (objectId.isObjectId())
                {
                	try
                	{
                		IDfSession currentSession = m_configService.getDocbaseContext().getCurrentDfSession();
                		if (currentSession != null)
                		{
                			IDfPersistentObject obj = currentSession.getObjectWithCaching(objectId, null,
                																		  null,
																				     "check_never",
																				      false,
																				      false);
                			// Sysobjects report their type name directly; other persistent objects
                			// go through their IDfType. A null object leaves typeStr null.
                			if (obj instanceof IDfSysObject)
                				typeStr = ((IDfSysObject)obj).getTypeName();
                			else if (obj != null) // could be an aspect or something else ...
                				typeStr = obj.getType().getName();
                		}
                	}
                	catch (DfException dfe)
                	{
                		// Lookup failures are only traced; typeStr stays null, so step 2 is
                		// skipped and null is returned.
                		if (Trace.QUALIFIER)
                		{
                			Trace.println(this, "DocbaseTypeQualifier.getScopeValue(...)" +
                					  		" Warning - failed to get object type from Id: " + objectIdStr +
                					  		", DFC exception: " + dfe.getMessage());
                		}
                	}
                }
            }
        }

        // Step 2: Look for foreign or mirror objects, only if type is not dm_docbase.

        if (((typeStr != null) && (typeStr.length() != 0)) && !isFixeDocbaseType)
        {
            String isReference = ctx.get(ISREFERENCE);

            String objectIdStr = ctx.get(OBJECTID);

            boolean isForeign = false;
            // 
            // Step 2 a: Look for foreign object Id
            //
            if ((objectIdStr != null) && (objectIdStr.length() != 0))
            {
                // Foreign takes precedence: once the id is foreign, "isReference" is not consulted
                // and the value never gets both prefixes.
                if (DocbaseUtils.isForeign(objectIdStr, m_configService.getDocbaseContext().getCurrentDocbaseName()))
                {
                    // The unprefixed type is stored per thread so getParentScopeValue can fall
                    // back to it. It is never cleared, so it holds the last foreign type seen on
                    // this thread.
                    m_foreignOriginalType.set(typeStr);
                    typeStr = FOREIGN.concat(typeStr);
                    isForeign = true;
                }
            }
            // Step 2 b: Look for mirror Id
            if (!isForeign)
            {
                if ((isReference != null) && (isReference.length() != 0))
                {
                    // Values with a '.' keep only their first character
                    if (isReference.indexOf('.') > 0)
                        isReference = isReference.substring(0, 1);
                    // Example: "1.0" is cut to "1" before the boolean test.
                    if (DfUtil.toBoolean(isReference))
                    {
                        // Same per-thread rule as the foreign type: the last mirror type seen on
                        // this thread is kept.
                        m_mirrorOriginalType.set(typeStr);
                        typeStr = MIRROR.concat(typeStr);
                    }
                }
            }
        }

        return typeStr;
    }
    /**
     * <ol>
     * <li>NULL if scopeValue== NULL or ''</li>
     * <li>Return NULL if scopeValue == "dm_docbase"</li>
     * <li>For 'mirror_' or 'foreign_' values, return the prefixed supertype, or else the original type</li>
     * <li>Query docbase for supertype</li>
     * </ol>
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
     */
    public String getParentScopeValue(String scopeValue)
    {
        String parentScopeVal = null;

        if ((scopeValue != null) && (scopeValue.length() > 0))
        {
            // Step 1: Honor 'docbase' (very, very, very specific)
            if (scopeValue.equals(DOCBASE))
                return null;

            // 'mirror_' elements fall back to their original type when no prefixed supertype exists.
            if (scopeValue.indexOf(MIRROR, 0) == 0)
            {
                parentScopeVal = getParentPseudoTypeName(MIRROR, scopeValue.substring(MIRROR.length(), scopeValue.length()));
                if ((parentScopeVal == null) || (parentScopeVal.length() <= 0))
                    parentScopeVal = (String)m_mirrorOriginalType.get();
            }
            // 'foreign_' elements fall back to their original type when no prefixed supertype exists.
            else if (scopeValue.indexOf(FOREIGN, 0) == 0)
            {
                parentScopeVal = getParentPseudoTypeName(FOREIGN, scopeValue.substring(FOREIGN.length(), scopeValue.length()));
                if ((parentScopeVal == null) || (parentScopeVal.length() <= 0))
                    parentScopeVal = (String)m_foreignOriginalType.get();
            }
            // Step 2: Assume normal type
            else
                parentScopeVal = getParentTypeName(scopeValue);
        }

        return parentScopeVal;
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
        m_configService = configService;
    }
    //
    // PRIVATE IMPLEMENTATION
    //
    private String getParentTypeName(String typeName)
    {
        // NULL means we're at the top of the tree already
        String superTypeName = null;

        // Can't subclass objects in null docbases
        String docbaseName = m_configService.getDocbaseContext().getCurrentDocbaseName();
        if (docbaseName == null)
            return null;

        // Use the current session
        IDfSession session = null;
        try
        {
        	session = m_configService.getDocbaseContext().getCurrentDfSession();
        	if (session != null)
        	{
        		final IDfType objType = session.getType(typeName);
        		if (objType != null)
        			superTypeName = objType.getSuperName();
        	}

        }
        catch(DfException dfe)
        {
            if (Trace.QUALIFIER)
            {
                Trace.println(this, "DocbaseTypeQualifier.getParentScopeValue(...)" +
                              " Warning - failed to get supertype for type: " + typeName +
                              ", Docbase: " + docbaseName + ", DFC exception: " + dfe.getMessage());
            }
        }

        return superTypeName;
    }
    /**
     * Keeps the prefix on the parent: ("foreign_", "t_child") gives "foreign_t_parent". It gives
     * null or empty when the supertype is unknown.
     */
    private String getParentPseudoTypeName(String decorator, String typeName)
    {
        String type = getParentTypeName(typeName);
        if ((type != null) && (type.length() > 0))
            type = decorator.concat(type);

        return type;
    }
    //
    // Original types of the last mirror/foreign objects seen on this thread
    //
    private static ThreadLocal m_mirrorOriginalType  = new ThreadLocal();
    private static ThreadLocal m_foreignOriginalType = new ThreadLocal();

    private IConfigService m_configService = null;

    private final static String OBJECTID = "objectId";
    private final static String TYPE = "type";
    private final static String ISREFERENCE = "isReference";

    private final static String MIRROR = "mirror_";
    private final static String FOREIGN = "foreign_";

    private final static String DOCBASE           = "dm_docbase";
    private final static String BAD_DOCBASE_TYPES = "BAD_DOCBASE_TYPES";
    private final static String BAD_DOCBASES      = "BAD_DOCBASES";

    private final static String[] CONTEXT_NAMES = {
            OBJECTID, TYPE, ISREFERENCE
    };
}
