/*
 * Keeps a registry of named resource agents as one XML-like string stored in the config data of a
 * preset package, which is reached through a preset service. Reads go from getPresetData to
 * getPresetPackage to getPresetService, which creates the service once with global registry
 * credentials and keeps it in a field. The string is then scanned with indexOf and substring, not
 * an XML parser, and turned into ResourceAgent objects. Writes rebuild the whole string by
 * splicing one agent's fragment in or out, then hand it to savePresetData, which locks the
 * package, stores the text, saves and unlocks. Lookups reread and reparse the stored text on every
 * call, and only the service handle is kept between calls.
 */
package com.seldevia.services.resourceagentsregistry;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.workflow.common.SoftwareVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Resource Agents Registry Service.
 */


public class ResourceAgentsRegistryService extends DfService  implements IResourceAgentsRegistryService
{

    /* Private members */
    PresetService m_presetService = null;

    /* FEATURES */
    private final String FEATURE_GETRESOURCEAGENT = "getResourceAgent";
    /**
     * Feature names accepted by supportsFeature; each one matches the name of a public method in
     * this class.
     */
    private final String FEATURE_GETRESOURCEAGENTSLIST = "getResourceAgentsList";
    private final String FEATURE_ISRESOURCEAGENTEXIST = "isResourceAgentExist";
    private final String FEATURE_ADDRESOURCEAGENT = "addResourceAgent";
    private final String FEATURE_UPDATERESOURCEAGENT = "updateResourceAgent";
    private final String FEATURE_DELETERESOURCEAGENT = "deleteResourceAgent";

    /**
     * Returned by getName, getVendorString and getVersion; SERVICE_VERSION is also the reference
     * that isCompatible compares against.
     */
    private final String SERVICE_NAME = "ResourceAgentsRegistryService";
    private final String SERVICE_VENDOR_STRING = "(c) Copyright Example Corporation 2007. All Rights reserved";
    private final String SERVICE_VERSION = "1.0.0";

    public static final String RESOURCE_AGENTS_COOKIE = "resource.agents.service";

    /* Repository objects */
    public static final String RESOURCEAGENTSREGISTRY_PRESETPACKAGE = "ResourceAgentsRegistry";
    public static final String RESOURCEAGENTSREGISTRY_REPOSITORYPATH = "/Resources/Registry/Presets/DA";
    public static final String DEFAULT_PRESETDATA = "<resourceagents></resourceagents>";
    /**
     * Config id passed to both getConfigData and setConfigData, and the only target id saved with
     * the data.
     */
    public static final String RESOURCE_MANAGEMENT_CONFIGID = "daresourcemanagementconfig";
    public static final String RESOURCEAGENTSREGISTRY_PRESETITEM = "resourceagentsregistry";

    /* Resource Management role */
    public static final String ROLE = "role";

    /** Tags */
    public static final String TAG_DESCRIPTION_BEGIN = "<description>";
    /**
     * These tags are searched for as exact text, so stored data only parses if each element is
     * written with exactly these spellings, with no attributes and no whitespace inside the
     * brackets.
     */
    public static final String TAG_DESCRIPTION_END = "</description>";
    public static final String TAG_HEARTBEATINTERVAL_BEGIN = "<heartbeatinterval>";
    public static final String TAG_HEARTBEATINTERVAL_END = "</heartbeatinterval>";
    public static final String TAG_NAME_BEGIN= "<name>";
    public static final String TAG_NAME_END = "</name>";
    /**
     * Used only to build an empty skeleton when no data is stored; its id attribute equals the
     * preset item name used when reading and saving.
     */
    public static final String TAG_PRESET_ITEM_BEGIN = "<preset_item id='resourceagentsregistry'>";
    public static final String TAG_PRESET_ITEM_END = "</preset_item>";
    public static final String TAG_RESOURCEAGENTS_BEGIN = "<resourceagents>";
    public static final String TAG_RESOURCEAGENTS_END = "</resourceagents>";
    public static final String TAG_RESOURCEAGENT_BEGIN = "<resourceagent>";
    public static final String TAG_RESOURCEAGENT_END = "</resourceagent>";
    public static final String TAG_URL_BEGIN = "<url>";
    public static final String TAG_URL_END = "</url>";

    /* Elements */
    public static final String ELEMENT_RESOURCEAGENT = "resourceagent";
    public static final String ELEMENT_NAME = "name";
    public static final String ELEMENT_DESCRIPTION = "description";
    public static final String ELEMENT_URL = "url";
    public static final String ELEMENT_HEARTBEATINTERVAL = "heartbeatinterval";


    public ResourceAgentsRegistryService()
    {
        super();
    }


    /**
     * Returns true if a resource agent exists with the specified name.
     *   @param  String The name of the resource agent.
     *   @return        True if the resource agent with the specified name exists.
     */
    public boolean isResourceAgentExist(String strName)
    {
        // Linear scan over a freshly parsed list; the match uses String.equals, so it is
        // case-sensitive, and a null or empty name returns false without reading storage.
        boolean blnIsAgentExist = false;

        if (strName!=null && strName.length()>0)
        {
	        ArrayList listResourceAgents = getResourceAgentsList();
	        ResourceAgent resourceAgent;
	        Iterator iterResourceAgents = listResourceAgents.iterator();
	        while (iterResourceAgents.hasNext())
	        {
	            resourceAgent = (ResourceAgent)iterResourceAgents.next();
	            if (resourceAgent.getName().equals(strName))
	            {
	                blnIsAgentExist = true;
	                break;
	            }
	        }
        }

        return blnIsAgentExist;
    }


    /**
     * Returns the resource agent with the specified name.
     *   @param  String The name of the resource agent.
     *   @return        Resource agent or null if it does not exist.
     */
    public ResourceAgent getResourceAgent(String strName)
    {
        // Same scan as isResourceAgentExist, but returns the first agent whose name equals
        // strName; if stored data holds two agents with one name, the earlier one wins.
        ResourceAgent resourceAgent = null;

        if (strName!=null && strName.length()>0)
        {
	        ArrayList listResourceAgents = getResourceAgentsList();
	        ResourceAgent agent;
	        Iterator iterResourceAgents = listResourceAgents.iterator();
	        while (iterResourceAgents.hasNext())
	        {
	            agent = (ResourceAgent)iterResourceAgents.next();
	            if (agent.getName().equals(strName))
	            {
	                resourceAgent = agent;
	                break;
	            }
	        }
        }

        return resourceAgent;
    }


    /**
     * Cuts each "<resourceagent>...</resourceagent>" fragment out of the stored text and parses
     * it. For example, with
     * "<resourceagents><resourceagent>A</resourceagent><resourceagent>B</resourceagent></resourceagents>"
     * the first pass finds the opening tag at 16 and ends just after the first closing tag. The
     * next search starts there, so the second fragment is found next, and the loop stops when
     * indexOf returns -1. Missing or empty data yields an empty list, never null.
     */
    public ArrayList getResourceAgentsList()
    {
        ArrayList listResourceAgents = new ArrayList();
        int intBegin = 0;
        int intEnd = -1;
        String strPresetData = getPresetData();
        ResourceAgent resourceAgent;

        if (strPresetData!=null && strPresetData.length()>0)
        {
	        while (intBegin>-1)
	        {
	            // Starting from intEnd keeps each search after the previous fragment; the first
	            // pass uses -1, which String.indexOf treats as 0.
	            intBegin = strPresetData.indexOf("<resourceagent>", intEnd);
	            if (intBegin>-1)
	            {
	                intEnd = strPresetData.indexOf("</resourceagent>", intBegin)+"</resourceagent>".length();
	                if (intEnd>intBegin)
	                {
	                    String strXmlDefinition = strPresetData.substring(intBegin, intEnd);
	                    // A fragment that yields no name comes back null and is left out of the
	                    // list.
	                    resourceAgent = getResourceAgentFromXMLDefinition(strXmlDefinition);
	                    if (resourceAgent!=null)
	                    	listResourceAgents.add(resourceAgent);
	                }
	            }
	        }
        }

        return listResourceAgents;
    }


    public boolean addResourceAgent(ResourceAgent resourceAgent)
    {
        boolean blnIsAgentAdded = false;

        // A non-empty name is required; the write itself is done by
        // addResourceAgentDefinitionToPresetData, which refuses a name that is already stored.
        if (resourceAgent!=null && resourceAgent.getName()!=null && resourceAgent.getName().length()>0)
        {
            resourceAgent.setName(resourceAgent.getName());
            resourceAgent.setDescription(resourceAgent.getDescription());
            resourceAgent.setURL(resourceAgent.getURL());
            resourceAgent.setHeartbeatInterval(resourceAgent.getHeartbeatInterval());
            // False when the name already exists, when the closing registry tag is missing, or
            // when the save fails.
            blnIsAgentAdded = addResourceAgentDefinitionToPresetData(resourceAgent);
        }

        return blnIsAgentAdded;
    }


    public boolean updateResourceAgent(ResourceAgent resourceAgent)
    {
        boolean blnIsAgentUpdated = false;

        // Only changes an agent whose name is already stored; for an unknown name it returns false
        // and logs nothing.
        if (resourceAgent!=null && resourceAgent.getName()!=null && resourceAgent.getName().length()>0)
        {
            resourceAgent.setName(resourceAgent.getName());
            resourceAgent.setDescription(resourceAgent.getDescription());
            resourceAgent.setURL(resourceAgent.getURL());
            resourceAgent.setHeartbeatInterval(resourceAgent.getHeartbeatInterval());
            blnIsAgentUpdated = updateResourceAgentDefinitionToPresetData(resourceAgent);
        }

        return blnIsAgentUpdated;
    }


    /**
     * Deletion only needs the name, so a bare ResourceAgent carrying it is built for the lookup.
     */
    public boolean deleteResourceAgent(String strName)
    {
    	boolean blnIsAgentDeleted = false;
    	if (strName!=null && strName.length()>0)
    	{
    		ResourceAgent resourceAgent = new ResourceAgent();
    		resourceAgent.setName(strName);
    		blnIsAgentDeleted = deleteResourceAgentDefinitionFromPresetData(resourceAgent);
    	}
    	return blnIsAgentDeleted;
    }


    /**
     * Adds resource agent definition to the preset data.
     */
    private boolean addResourceAgentDefinitionToPresetData(ResourceAgent resourceAgent)
    {
        // The duplicate check looks for the escaped name inside the exact prefix
        // "<resourceagent><name>...</name>", which is the layout getResourceAgentXMLDefinition
        // writes. When nothing is stored, a skeleton with an empty list stands in so the first
        // agent can still be inserted.
        boolean blnReturn = false;
        int intBegin = -1;
        String strPresetData;

        if (resourceAgent!=null)
        {
            strPresetData = getPresetData();
            if (strPresetData==null)
            {
                strPresetData = TAG_PRESET_ITEM_BEGIN + TAG_RESOURCEAGENTS_BEGIN + TAG_RESOURCEAGENTS_END + TAG_PRESET_ITEM_END;
            }

            if (!strPresetData.contains(TAG_RESOURCEAGENT_BEGIN + TAG_NAME_BEGIN + escapeXml(resourceAgent.getName()) + TAG_NAME_END))
            {
                if (strPresetData.contains(TAG_RESOURCEAGENTS_END))
                {
                    // The new fragment goes before the first "</resourceagents>", so a new agent
                    // lands at the end of the list; "<resourceagents>X</resourceagents>" becomes
                    // "<resourceagents>X<resourceagent>...</resourceagent></resourceagents>".
                    intBegin = strPresetData.indexOf(TAG_RESOURCEAGENTS_END);
                    StringBuffer buf = new StringBuffer();
                    buf.append(strPresetData.substring(0, intBegin))
                            .append(getResourceAgentXMLDefinition(resourceAgent))
                            .append(strPresetData.substring(intBegin, strPresetData.length()));
                    blnReturn = savePresetData(buf.toString());
                }
            }
        }

        return blnReturn;
    }


    /**
     * Updates the resource agent definition stored in preset data.
     */
    private boolean updateResourceAgentDefinitionToPresetData(ResourceAgent resourceAgent)
    {
        // Finds the agent by the same exact prefix that add uses. It then replaces everything from
        // that prefix through the next "</resourceagent>" with a freshly built fragment, so the
        // agent keeps its place in the list. Every field is rewritten from the argument, not
        // merged with the stored values.
        boolean blnReturn = false;
        int intBegin = -1;
        int intEnd = -1;
        String strPresetData;

        if (resourceAgent!=null)
        {
            strPresetData = getPresetData();
            if (strPresetData==null)
            {
                strPresetData = TAG_PRESET_ITEM_BEGIN + TAG_RESOURCEAGENTS_BEGIN + TAG_RESOURCEAGENTS_END + TAG_PRESET_ITEM_END;
            }

            if (strPresetData.contains(TAG_RESOURCEAGENT_BEGIN + TAG_NAME_BEGIN + escapeXml(resourceAgent.getName()) + TAG_NAME_END))
            {
                intBegin = strPresetData.indexOf(TAG_RESOURCEAGENT_BEGIN + TAG_NAME_BEGIN + escapeXml(resourceAgent.getName()) + TAG_NAME_END);
                intEnd = strPresetData.indexOf(TAG_RESOURCEAGENT_END, intBegin) + TAG_RESOURCEAGENT_END.length();
                if (intEnd>0)
                {
	                StringBuffer buf = new StringBuffer();
	                buf.append(strPresetData.substring(0, intBegin))
	                        .append(getResourceAgentXMLDefinition(resourceAgent))
	                        .append(strPresetData.substring(intEnd, strPresetData.length()));
	                blnReturn = savePresetData(buf.toString());
                }
                else
                	onError("ResourceAgentsRegistry preset data parsing error: " + TAG_RESOURCEAGENT_END + " missing", null);
            }
        }

        return blnReturn;
    }


    /**
     * Deletes the resource agent definition stored in preset data.
     */
    private boolean deleteResourceAgentDefinitionFromPresetData(ResourceAgent resourceAgent)
    {
        // Cuts the text from the agent's name prefix through the next closing agent tag and keeps
        // everything around it. Unlike update, an unknown name is logged as an error.
        boolean blnReturn = false;
        int intBegin = -1;
        int intEnd = -1;
        String strPresetData;

        if (resourceAgent!=null)
        {
            strPresetData = getPresetData();
            if (strPresetData==null)
            {
                strPresetData = TAG_PRESET_ITEM_BEGIN + TAG_RESOURCEAGENTS_BEGIN + TAG_RESOURCEAGENTS_END + TAG_PRESET_ITEM_END;
            }

            if (strPresetData.contains(TAG_RESOURCEAGENT_BEGIN + TAG_NAME_BEGIN + escapeXml(resourceAgent.getName()) + TAG_NAME_END))
            {
                intBegin = strPresetData.indexOf(TAG_RESOURCEAGENT_BEGIN + TAG_NAME_BEGIN + escapeXml(resourceAgent.getName()) + TAG_NAME_END);
                // Here intEnd is the start of the closing tag; the tag's length is added only when
                // the text is cut.
                intEnd = strPresetData.indexOf(TAG_RESOURCEAGENT_END, intBegin);
                if (intEnd>0)
                {
	                StringBuffer buf = new StringBuffer();
	                buf.append(strPresetData.substring(0, intBegin))
	                        .append(strPresetData.substring(intEnd + TAG_RESOURCEAGENT_END.length(), strPresetData.length()));
	                blnReturn = savePresetData(buf.toString());
                }
                else
                	onError("ResourceAgentsRegistry preset data parsing error: " + TAG_RESOURCEAGENT_END + " missing", null);
            }
            else
            	onError("Delete Error: ResourceAgentsRegistry agent not found: " + resourceAgent.getName(), null);
        }

        return blnReturn;
    }


    /**
     * Returns Resource Agent XML Definition.
     *  @param  ResourceAgent Resource Agent.
     *  @return               Returns the Resource Agent XML Definition.
     */
    private String getResourceAgentXMLDefinition(ResourceAgent resourceAgent)
    {
    	// Writes the fields in a fixed order: name, description, URL, heartbeat interval. Text
    	// values are escaped so markup characters in them cannot match the tag searches, while the
    	// interval is appended as it is. A null agent gives "". A null description or URL reaches
    	// StringBuffer.append as null and is written as the text "null".
    	StringBuffer buf = new StringBuffer();
    	if (resourceAgent!=null)
    	{
    		buf.append(TAG_RESOURCEAGENT_BEGIN).append(TAG_NAME_BEGIN).append(escapeXml(resourceAgent.getName())).append(TAG_NAME_END)
    				.append(TAG_DESCRIPTION_BEGIN).append(escapeXml(resourceAgent.getDescription())).append(TAG_DESCRIPTION_END)
    				.append(TAG_URL_BEGIN).append(escapeXml(resourceAgent.getURL())).append(TAG_URL_END)
    				.append(TAG_HEARTBEATINTERVAL_BEGIN).append(resourceAgent.getHeartbeatInterval()).append(TAG_HEARTBEATINTERVAL_END)
    		.append(TAG_RESOURCEAGENT_END);
    	}
    	return buf.toString();
    }


    /**
     * Replaces the five XML special characters with entity references, so "a<b & 'c'" becomes
     * "a&lt;b &amp; &apos;c&apos;"; null passes through as null.
     */
    private static String escapeXml(String strValue)
    {
        if (strValue==null)
            return null;
        StringBuffer buf = new StringBuffer(strValue.length());
        for (int i = 0; i < strValue.length(); i++)
        {
            char c = strValue.charAt(i);
            switch (c)
            {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&apos;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }


    /**
     * Reverses escapeXml. "&amp;" is replaced last, so the stored text "&amp;lt;" becomes "&lt;"
     * and not "<".
     */
    private static String unescapeXml(String strValue)
    {
        if (strValue==null)
            return null;
        return strValue.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }


    /**
     * Extracts the resource agent from an XML string.
     *   @param  String   XML string to extract the resource agent from.
     *   @return          Resource agent object. Null if not successful.
     */
    private ResourceAgent getResourceAgentFromXMLDefinition(String strXmlDefinition)
    {
        // Each field is taken from the first opening tag to the first closing tag of that name in
        // the fragment. A field whose value is empty is left unset.
        int intBegin = -1;
        int intEnd = -1;
        String strValue;
        ResourceAgent resourceAgent = new ResourceAgent();

        intBegin = strXmlDefinition.indexOf(TAG_NAME_BEGIN) + TAG_NAME_BEGIN.length();
        intEnd = strXmlDefinition.indexOf(TAG_NAME_END);
        if (intBegin>-1 && intEnd>intBegin)
        {
        	strValue = strXmlDefinition.substring(intBegin, intEnd);
        	if (strValue!=null && strValue.length()>0)
        		resourceAgent.setName(unescapeXml(strValue));
        }

        intBegin = strXmlDefinition.indexOf(TAG_DESCRIPTION_BEGIN) + TAG_DESCRIPTION_BEGIN.length();
        intEnd = strXmlDefinition.indexOf(TAG_DESCRIPTION_END);
        if (intBegin>-1 && intEnd>intBegin)
        {
        	strValue = strXmlDefinition.substring(intBegin, intEnd);
        	if (strValue!=null && strValue.length()>0)
        		resourceAgent.setDescription(unescapeXml(strValue));
        }

        intBegin = strXmlDefinition.indexOf(TAG_URL_BEGIN) + TAG_URL_BEGIN.length();
        intEnd = strXmlDefinition.indexOf(TAG_URL_END);
        if (intBegin>-1 && intEnd>intBegin)
        {
        	strValue = strXmlDefinition.substring(intBegin, intEnd);
        	if (strValue!=null && strValue.length()>0)
        		resourceAgent.setURL(unescapeXml(strValue));
        }

        intBegin = strXmlDefinition.indexOf(TAG_HEARTBEATINTERVAL_BEGIN) + TAG_HEARTBEATINTERVAL_BEGIN.length();
        intEnd = strXmlDefinition.indexOf(TAG_HEARTBEATINTERVAL_END);
        if (intBegin>-1 && intEnd>intBegin)
        {
        	strValue = strXmlDefinition.substring(intBegin, intEnd);
        	if (strValue!=null && strValue.length()>0)
        		resourceAgent.setHeartbeatInterval(Integer.parseInt(strValue));
        }

        // A fragment without a non-empty name is returned as null so the list builder skips it.
        if (resourceAgent.getName()==null || resourceAgent.getName().length()<1)
        	resourceAgent = null;

        return resourceAgent;
    }


    /**
     * Returns true if preset service is available.
     *   @return         true if preset service is available.
     */
    private boolean isPresetServiceAvailable()
    {
    	// The first call creates the service, with all the side effects of getPresetService.
    	return (getPresetService()!=null);
    }


    /**
     * Returns the resource agents registry preset service object.
     *   @return               Preset Service Object. Null if not sucessful.
     */
    private PresetService getPresetService()
    {
    	// Creates the service only while the field is null, and reuses it on every later call. The
    	// login uses the global registry user, password and repository from persistent
    	// preferences, a session manager bound to that identity, and the preset context singleton.
    	// DfException and PresetServiceException are logged, not thrown. If creation fails before
    	// the field is assigned, null is returned and the next call tries again.
    	if (m_presetService==null)
    	{
    		try
    		{
				DfPreferences dfPreferences = DfPreferences.getPersistentInstance();
				IDfLoginInfo loginInfo = new DfLoginInfo();
		    	loginInfo.setUser(dfPreferences.getGlobalRegistryUsername());
		    	loginInfo.setPassword(dfPreferences.getGlobalRegistryPassword());
		    	IDfClient client = DfClient.getLocalClient();
		    	IDfSessionManager sessionManager = client.newSessionManager();
		    	sessionManager.setIdentity(dfPreferences.getGlobalRegistryRepository(), loginInfo);
		    	m_presetService = (PresetService)client.newService(PresetService.class.getName(), sessionManager);
				ResourceAgentsRegistryPresetContext context =  ResourceAgentsRegistryPresetContext.getInstance();
	    		m_presetService.setContext( context);
			} 
    		catch (PresetServiceException pse)
    		{
                onError("PresetContext Error: \n" + pse.getMessage(), pse);
    		}
    		catch (DfException dfe)
    		{
                onError("Error: \n" + dfe.getMessage(), dfe);
    		}
    	}
    	return m_presetService;
    }


    /**
     * Returns the resource agents registry preset package object.
     *   @return               Preset Package. Null if not sucessful.
     */
    private PresetPackage getPresetPackage()
    {
    	// Any exception while looking up the package by name is logged and turned into a null
    	// result.
    	PresetPackage presetPackage = null;
    	try
    	{
    		if (isPresetServiceAvailable())
    			presetPackage = getPresetService().getPresetPackageByName(RESOURCEAGENTSREGISTRY_PRESETPACKAGE);
    	}
    	catch (Exception e)
    	{
    		onError("ResourceAgentsRegistry PresetPackage not available: \n" + e.getMessage(), e);
    	}
    	return presetPackage;
    }


    /**
     * Returns the resource agents registry preset data as XML string.
     *   @return  XML definition of the preset data. Null if not sucessful.
     */
    private String getPresetData()
    {
        // Null when the service or package is unavailable; readers then see no agents, and writers
        // fall back to the empty skeleton. The two literals have the same values as
        // RESOURCEAGENTSREGISTRY_PRESETPACKAGE and RESOURCEAGENTSREGISTRY_PRESETITEM.
        String strPresetData = null;

        PresetPackage presetPackage = getPresetPackage();
        if (presetPackage!=null)
        	strPresetData = presetPackage.getConfigData("ResourceAgentsRegistry", "resourceagentsregistry", RESOURCE_MANAGEMENT_CONFIGID);

        return strPresetData;
    }


    /**
     * Saves the ResourceAgentsRegistry preset data.
     *   @param  String XML definition of the preset data.
     *   @return        True if the preset package was saved.
     */
    private boolean savePresetData(String strPresetData)
    {
    	// Returns false without touching storage when the package cannot be got or the text is
    	// null.
    	boolean blnReturn = false;
        PresetPackage presetPackage = getPresetPackage();
        if (presetPackage!=null && strPresetData!=null)
        {
	        try
	        {
		        // The package is locked before its config data is changed and saved; a failed lock
		        // is logged and the method returns false.
		        if (getPresetService().lockPresetPackage(presetPackage))
		        {
		            List<String> listTargetIds = new ArrayList<String>(1);
		            listTargetIds.add(RESOURCE_MANAGEMENT_CONFIGID);
		            presetPackage.setConfigData( "ResourceAgentsRegistry", "resourceagentsregistry",
		                    RESOURCE_MANAGEMENT_CONFIGID, listTargetIds, 3, strPresetData);

		            // A null id from the save counts as failure.
		            IDfId id = getPresetService().savePresetPackage(presetPackage, true);

		            if (id.isNull()==true)
		            	onError("ResourceAgentsRegistry Error: \nUnable to save the preset package", null);
		            else
		            	blnReturn = true;
		        }
		        else
		        	onError("ResourceAgentsRegistry Error: \nUnable to lock the preset package", null);
	        }
            catch (PresetServiceException e)
            {
            	onError("PresetServerException: ResourceAgentsRegistry preset package Error: \n" + e.getMessage(), e);
            }
            catch (Exception e)
            {
                onError("Error: \n" + e.getMessage(), e);
            }
            finally
            {
            	// Unlock runs in finally, so the lock is released after a failed save or a thrown
            	// exception; it is also tried when locking did not succeed. A failure to unlock is
            	// only logged.
            	try
            	{
		            getPresetService().unlockPresetPackage(presetPackage);
		            getPresetData();
			    }
	    	    catch (PresetServiceException e)
	    	    {
	        		onError("PresetServerException: Unable to unlock the ResourceAgentsRegistry preset package" +
	        				"  - Error: " + e.getMessage(), e);
	    	    }
            }
        }

        return blnReturn;
    }


    /**
     * Returns the name of the resource agents registry service.
     *   @return        The name of the resource agents registry service.
     */
    public String getName()
    {
        return SERVICE_NAME;
    }


    /**
     * Returns the vendor string of the resource agents registry service.
     *   @return        The vendor string of the resource agents registry service.
     */
    public String getVendorString()
    {
        return SERVICE_VENDOR_STRING;
    }


    /**
     * Returns the version of the resource agents registry service.
     *   @return        The version of the resource agents registry service.
     */
    public String getVersion()
    {
        return SERVICE_VERSION;
    }


    /**
     * Returns true if the version passed is compatible with the current version.
     *   @param  String The version to check.
     *   @return        True if the version passed is compatible with the current version.
     */
    public boolean isCompatible(String strVersion)
    {
    	// Null gives false. Otherwise the version is compatible when SoftwareVersion.compareTo
    	// ranks it at or below getVersion().
    	boolean blnIsCompatible = false;
       	if (strVersion!=null)
	    	blnIsCompatible = new SoftwareVersion(strVersion).compareTo(new SoftwareVersion(getVersion())) <= 0;
       	return blnIsCompatible;
    }


    /**
     * Returns true if the feature requested is supported; false otherwise.
     *   @param  String The feature requested.
     *   @return        True if the feature requested is supported; false otherwise.
     */
    public boolean supportsFeature(String strFeature)
    {
        // Exact, case-sensitive match against the six feature names; null gives false.
        boolean blnIsSupportsFeature = false;

        if (strFeature!=null)
            if ( strFeature.equals(FEATURE_ISRESOURCEAGENTEXIST) || strFeature.equals(FEATURE_GETRESOURCEAGENT) ||
                    strFeature.equals(FEATURE_GETRESOURCEAGENTSLIST) || strFeature.equals(FEATURE_ADDRESOURCEAGENT) ||
                    strFeature.equals(FEATURE_UPDATERESOURCEAGENT) || strFeature.equals(FEATURE_DELETERESOURCEAGENT)
               )
                    blnIsSupportsFeature = true;

        return blnIsSupportsFeature;
    }


     /**
     * Error trapping and logging.
     * @param  strErrorMessage Error message.
     * @param  throwable Throwable object.
     */
    private void onError(String strErrorMessage, Throwable throwable)
    {
		// Logs through DfLogger with this service as the source, and throwable may be null.
		// Nothing is rethrown, so callers learn of failures only through null or false results.
		DfLogger.error (this, strErrorMessage, null, throwable);
     }


 }
