package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.aspect.IDfAspects;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.util.Trace;

/**
 *
 * Implements the "aspect" qualifier.  This returns a single aspect (which means
 * there would have to be an element for each aspect the application knows about),
 * or a comma-delimited list of aspects (which means only specific combinations
 * of aspects are known to the application).
 *
 * This qualifier either obtains the aspects from the context, or based on the
 * "objectId" value in the context.
 *
 */
public class AspectQualifier extends DfService implements IQualifier, IConfigServiceConsumer
{
    private IConfigService m_configService = null;
    /**
     * @see com.seldevia.services.config.IQualifier#getContextNames()
     * @return {"aspect", "objectId"}
     */
    public String[] getContextNames()
    {
        return CONTEXT_NAMES;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getScopeName()
     * @return "aspect"
     */
    public String getScopeName()
    {
        return "aspect";
    }
        
    /**
     * @see com.seldevia.services.config.IQualifier#getScopeValue(IContext)
     */
    public String getScopeValue(IContext ctx)
    {
    	// An explicit "aspect" value in the context always wins; the object is only loaded when it
    	// is null or empty.
    	String aspectStr = ctx.get(ASPECT);
    	if ((aspectStr == null) || (aspectStr.length() == 0))
    	{
    		String objectIdStr = ctx.get(OBJECTID);
    		if ((objectIdStr != null) && (objectIdStr.length() != 0))
    		{
    			IDfId objectId = new DfId(objectIdStr);
    			// Strings that do not parse as an object id are ignored, so the result stays null
    			// or empty.
    			if (objectId.isObjectId())
    			{
    				try
    				{
    					IDfSession currentSession = m_configService.getDocbaseContext().getCurrentDfSession();
    					// Without a current session no lookup is attempted and the scope value
    					// stays empty.
    					if (currentSession != null)
    					{
    						IDfPersistentObject obj = currentSession.getObjectWithCaching(objectId, null,
    																				      null,
    																				      "check_never",
    																				      false,
    																				      false);
    						if (obj != null)
    							aspectStr = getAspectNamesFromObj(obj);
    					}
    				}
    				catch (DfException dfe)
    				{
    					// A failed lookup is only traced, never thrown; the caller sees the null
    					// or empty context value as if no aspects were found.
    					if (Trace.QUALIFIER)
    					{
    						Trace.println(this, "AspectQualifier.getScopeValue(...)" +
    								  		" Warning - failed to get aspect names from Id: " + objectIdStr +
    								  		", DFC exception: " + dfe.getMessage());
    					}
    				}
    			}
    		}
    	}
    	
    	return aspectStr;
    }
    /**
     * @see com.seldevia.services.config.IQualifier#getParentScopeValue(String)
     * @return null;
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
     * @see com.seldevia.services.config.IConfigServiceConsumer#setConfigService(com.seldevia.services.config.IConfigService)
     */
    public void setConfigService(IConfigService configService)
    {
        m_configService = configService;
    }
    
    /**
     * Joins the object's aspect names with commas, for example ["a", "b"] gives "a,b". An object
     * that is not an IDfAspects, or has no aspects, gives "" rather than null.
     */
    private static String getAspectNamesFromObj(IDfPersistentObject obj)
    	throws DfException
    {
   		StringBuilder sb = new StringBuilder();
		if (obj instanceof IDfAspects)
		{
			IDfList aspects = ((IDfAspects)obj).getAspects();
			for (int i = 0; i < aspects.getCount(); i++)
			{
				sb.append(aspects.get(i));
				sb.append(",");
			}
			// Remove trailing ','
			if (sb.length() > 0)
				sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
    }
    //
    // PRIVATE VARIABLES
    //
    private final static String ASPECT = "aspect";
    private final static String OBJECTID = "objectId";
    private final static String[] CONTEXT_NAMES = {
            ASPECT, OBJECTID
    };
}
