/*
 * Caches repository objects fetched by object id, with one cache per docbase and user, so that
 * repeated lookups of the same activity reuse the object already fetched. getActivity first asks a
 * session for the current user name. It then finds or creates that user's cache in the static map,
 * and opens a session to fetch the object only on a cache miss. When the configured lifetime is
 * positive, a daemon timer replaces the whole static map once per period, which drops every user's
 * cache together.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityInfoUtil
{
  /**
   * Initial capacity of the outer map, used both when it is first created and each time the timer
   * replaces it.
   */
  private static final int s_actInfoCacheSize = 1001;
  private static Map s_actInfoCache ;
  static
  {
    // cache lifetime in seconds, may be overridden by the resource bundle
    long cacheLifetime = 600L;
    try
    {
      // If the bundle or its cacheLifetime key is missing, or the value is not a number, the
      // catches below keep the default of 600 seconds.
      ResourceBundle res = ResourceBundle.getBundle(ActivityInfoUtil.class.getName());
      if(res!=null)
        cacheLifetime = Long.parseLong(res.getString("cacheLifetime"));
    }catch(NumberFormatException e)
    {
    }catch(MissingResourceException e)
    {
    }
    // A zero or negative lifetime schedules no timer, so cached objects stay until the class is
    // unloaded.
    if(cacheLifetime>0)
    {
      // periodically discard all cached activities
      long milSec=1000*cacheLifetime;
      // The daemon flag keeps this timer thread from holding the JVM open at shutdown.
      Timer maintenance = new Timer(true);
      maintenance.schedule(new TimerTask()
        {
          public void run()
          {
            ActivityInfoCache.clearActivityInfoCache();
          }
        }, milSec,milSec);
    }
    s_actInfoCache = new HashMap(s_actInfoCacheSize);
  }
  public static IDfTypedObject getActivity(IDfSessionManager sMgr, String repID, String id) throws DfException
  {
    IDfTypedObject activityObject = null;
    // A string that is not an object id skips the cache and the session manager, and null is
    // returned.
    DfId dfId = new DfId(id);
    // only attempt to retrieve id if we are given an object id
    if ( dfId.isObjectId() )
    {
      // search cache, if not there retrieve from docbase
      ActivityInfoCache actInfoCache = ActivityInfoCache.getActivityInfoCache(getUserName(sMgr,repID), repID);
      activityObject = actInfoCache.getActivityInfo(id);
      if (activityObject == null)
      {
        // create reference and retrieve activity info
        IDfSession session = null;
        try
        {
          session = sMgr.getSession(repID);
          activityObject = session.getObject(dfId);
          // setActivity removes the entry when the fetched object is null, so misses are not
          // cached.
          actInfoCache.setActivity(id, activityObject);
        } finally
        {
          // Releasing in finally returns the session even when getObject throws.
          if (sMgr != null && session != null)
          {
            sMgr.release(session);
          }
        }
      }
    }
    return activityObject;
  }

  private static String  getUserName(IDfSessionManager sMgr, String repID) throws DfException
  {
    IDfSession session = null;
    try
    {
      session = sMgr.getSession(repID);
      return session.getUser(null).getUserName();
    }finally
    {
      if(session!=null)
        sMgr.release(session);
    }
  }
  private static class ActivityInfoCache
  {
    private String m_strDocbase;
    private String m_strUser;
    private Map m_activityCache;

    public ActivityInfoCache(String user , String docbase)
    {
      m_activityCache =new HashMap(93);
      m_strUser = user;
      m_strDocbase =docbase;
    }
    /**
     * Synchronized on the nested class, the same lock as clearActivityInfoCache, so creating an
     * entry and replacing the map do not interleave.
     */
    public static synchronized ActivityInfoCache getActivityInfoCache(String user, String docbase)
    {
      ActivityInfoCache aic = null;
      String cacheName = constructCacheKey(user, docbase);
      aic=(ActivityInfoCache)s_actInfoCache.get(cacheName);
      if ( aic == null )
      {
        aic = new ActivityInfoCache(user, docbase);
        s_actInfoCache.put(cacheName,aic);
      }
      return aic;
    }
    public IDfTypedObject getActivityInfo(String actId)
    {
      return (IDfTypedObject)m_activityCache.get(actId);
    }
    public static synchronized void clearActivityInfoCache()
    {
      s_actInfoCache=new HashMap(s_actInfoCacheSize);
    }
    public synchronized void setActivity(String actId, IDfTypedObject activity)
    {
      if(activity==null)
        m_activityCache.remove(actId);
      else
        m_activityCache.put(actId, activity);
    }

    /**
     * The key is docbase, a slash, then user: docbase "r1" with user "u1" gives "r1/u1".
     */
    private static String constructCacheKey(String user, String docbase)
    {
      StringBuffer sb = new StringBuffer(64);
      sb.append(docbase);
      sb.append('/');
      sb.append(user);

      return sb.toString();
    }
  }
}
