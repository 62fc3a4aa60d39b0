/*
 * Lazily creates and caches one PresetService per key, built from a PresetContext that
 * setPresetContext must have registered first. Contexts are keyed by repository name concatenated
 * with repository path. getPresetService looks up both maps with the caller's string, so the
 * caller must pass that same concatenation. Creating a service is synchronized on the class, and
 * if it fails the error is logged and null is returned.
 */
package com.seldevia.services.preset.util;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;

import java.util.HashMap;
import java.util.Map;

public class PresetServiceLocator
{
    /**
     * Retrieve PresetService for the PresetContext (repository and repository path).
     * @param sessManager
     * @param repositoryPath
     * @return PresetService
     */
    public static PresetService getPresetService(IDfSessionManager sessManager, String repositoryPath)
    {
		DfLogger.debug(PresetServiceLocator.class, "getting presetservice with path : " + repositoryPath, null, null);
        return _getPresetService(sessManager, repositoryPath);
    }


    private static synchronized PresetService _getPresetService(IDfSessionManager sessManager,  String repositoryPath)
    {
		DfLogger.debug(PresetServiceLocator.class, " _getPresetService() - " + repositoryPath, null, null);
        // On a cache hit the existing service is returned as is, and the session manager passed
        // now is ignored; it is used only when the service for that key is first created.
        PresetService service = (PresetService)m_presetServiceMap.get(repositoryPath);
		if (service == null)
        {
            try
            {
                PresetContext context =(PresetContext) m_presetContextMap.get(repositoryPath);
				// With no registered context nothing is created or cached and null is returned, so
				// a later call made after setPresetContext can still build the service.
				if (context != null)
                {
					IDfClient client = DfClient.getInstance();
					service = (PresetService)client.newService(PresetService.class.getName(), sessManager);
                    service.setContext(context);

                    // The service is cached only after setContext succeeds; if newService or
                    // setContext throws, the catch blocks log it, nothing is stored and null is
                    // returned.
                    m_presetServiceMap.put(repositoryPath, service);
                }
            }
            catch (DfException dfe)
            {
                DfLogger.error(PresetServiceLocator.class, "", null, dfe);
            }
            catch (PresetServiceException se)
            {
                DfLogger.error(PresetServiceLocator.class, "", null, se);
            }
        }

        return service;
    }


	public static void setPresetContext(PresetContext context)
    {
        DfLogger.debug(PresetServiceLocator.class, "setPresetContext", null, null);
        if (context != null)
        {
           // For example, repository "repoA" with path "/Presets" gives the key "repoA/Presets",
           // which is the string getPresetService must receive.
           String key = context.getPresetRepository() + context.getPresetRepositoryPath();
           DfLogger.debug(PresetServiceLocator.class, "context key - " + key, null, null);
 		   // The first context registered for a key is kept, and later contexts with the same key
 		   // are ignored.
 		   if (m_presetContextMap.get(key) == null)
            {
				m_presetContextMap.put(key, context);
            }
        }
	}


	public static boolean isPresetContextSet(PresetContext context)
    {
        if (context != null)
        {
            String key = context.getPresetRepository() + context.getPresetRepositoryPath();
            // This is true when any context with the same key was registered, not only this
            // instance.
            return (m_presetContextMap.get(key) != null);
        }
        else
        {
            return false;
        }
    }


    private static void onError(String errMsg, Throwable t)
    {
        t.printStackTrace();
    }


    /**
     * Both maps are static, so every caller in the JVM shares them.
     */
    private static Map<String, PresetService>   m_presetServiceMap   = new HashMap<String, PresetService>();
    private static Map<String, PresetContext>   m_presetContextMap   = new HashMap<String, PresetContext>();
}
