package com.seldevia.xforms.docbase;

import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;

import java.util.Hashtable;
import java.util.Map;

/**
 * The docbase adaptor cache utility is used for caching the adaptor configurations in a docbase. It always gives back the
 * latest version of the adaptor: new one as desired or old one to be invalidated.
 */
public class DocbaseAdaptorConfigurationCache {
  private static DocbaseAdaptorConfigurationCache _instance = null;

  /**
   * Keyed by docbase name, then adaptor object id; Hashtable throws NullPointerException on null
   * keys.
   */
  Map<String, Map<String, IAdaptorConfiguration>> caches = new Hashtable<String, Map<String, IAdaptorConfiguration>>();

  public synchronized static DocbaseAdaptorConfigurationCache getInstance() {
    if (_instance == null)
      _instance = new DocbaseAdaptorConfigurationCache();
    return _instance;
  }

  /**
   * Not synchronized; reads rely on Hashtable's own locking. Returns null when the docbase or id
   * is unknown.
   */
  public IAdaptorConfiguration getAdaptorConfiguration(String adaptorId, int adaptorVstamp, String docbaseName) {
    Map<String, IAdaptorConfiguration> cache = caches.get(docbaseName);
    if (cache != null) {
      IAdaptorConfiguration ac = cache.get(adaptorId);
      // Only a cached entry whose vstamp is at least the requested one is returned; for example,
      // cached 3 and requested 4 gives null, so the caller must reload and put.
      if (ac != null && ac.getVStamp() >= adaptorVstamp) {
        return ac;
      }
    } 
    return null;       
  }
  
  public synchronized void putAdaptorConfiguration(IAdaptorConfiguration adaptorConfiguration, String docbaseName) {
    Map<String, IAdaptorConfiguration> cache = caches.get(docbaseName);
    if (cache == null){
      cache = new Hashtable<String, IAdaptorConfiguration>();
      caches.put(docbaseName, cache);
    }
    if(cache.containsKey(adaptorConfiguration.getObjectId())) cache.remove(adaptorConfiguration.getObjectId());      
    cache.put(adaptorConfiguration.getObjectId(), adaptorConfiguration);
  }

  public synchronized void removeAdaptorConfiguration(IAdaptorConfiguration adaptorConfiguration, String docbaseName) {
    Map<String, IAdaptorConfiguration> cache = caches.get(docbaseName);
    if (cache != null)
      cache.remove(adaptorConfiguration.getObjectId());   
  }

  /**
   * Remove all the cache entries
   */
  public void removeAll() {
  	caches.clear();
  }
}
