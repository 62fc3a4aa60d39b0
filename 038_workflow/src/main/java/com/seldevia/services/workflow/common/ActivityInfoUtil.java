package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is a utility class which provides functionality to retrieve activity objects given their activity IDs.
 * To reduce network traffic to the Content Server an activity cache for each user and repository is maintained.
 * For removing activities the method <code>clearActivityInfoCache()</code> is the right place to start with.
 * The available activities in the cache are invalidated periodically. This is customizable by the ActivityInfoUtil.properties
 * file which is referenced by this class.
 */
public class ActivityInfoUtil {

    /**
     * Initial capacity of the outer per-user map, used both at class load and on every periodic
     * clear.
     */
    private static final int s_actInfoCacheSize = 1001;
    private static Map s_actInfoCache = null;

    private static class ActivityInfoCache{

       private String m_strDocbase = null;
       private String m_strUser = null;
       private Map m_activityCache = new HashMap(93);

       public ActivityInfoCache(String strUser, String strDocbase){
           this.m_strDocbase = strDocbase;
           this.m_strUser = strUser;
       }

       /**
        * One cache per repository/user pair. Synchronized on the class, like
        * clearActivityInfoCache, so a lookup never runs while the outer map is being swapped, and
        * concurrent callers with the same key get the same instance.
        */
       public static synchronized ActivityInfoCache getActivityInfoCache(String strUser, String strDocbase) {
           String strKey = constructCacheKey(strUser, strDocbase);
           ActivityInfoCache userCache = (ActivityInfoCache)s_actInfoCache.get(strKey);
           if(userCache == null){
               userCache = new ActivityInfoCache(strUser, strDocbase);
               s_actInfoCache.put(strKey, userCache);
           }
           return userCache;
       }

       public IDfTypedObject getActivityInfo(String strActKey){
           IDfTypedObject activity = (IDfTypedObject)m_activityCache.get(strActKey);
           return activity;
       }

       /**
        * Replaces the map instead of emptying it. A per-user cache already handed out keeps its
        * entries for its holder, but later lookups create a fresh, empty one.
        */
       public static synchronized void clearActivityInfoCache(){
           s_actInfoCache = new HashMap(s_actInfoCacheSize);
       }

       /**
        * A null activity removes the key, so a failed lookup is never cached and the next call
        * queries the server again.
        */
       public synchronized void setActivity(String strActKey, IDfTypedObject activity){
                if(activity == null){
                    m_activityCache.remove(strActKey);
                }else{
                   m_activityCache.put(strActKey, activity);
                }
       }

       /**
        * Example: repository "repoA" and user "userB" give the key "repoA/userB". A null part is
        * appended as the text "null".
        */
       private static String constructCacheKey(String strUser, String strDocbase) {
           //cache key of the form <docbase>/<user>
           StringBuffer sb = new StringBuffer(64);
           sb.append(strDocbase);
           sb.append('/');
           sb.append(strUser);
           return sb.toString();
       }
    }

    static {
        // 600 seconds is 10 minutes between clears.
        long cacheLifetime = 600;//required time before activity Info caches expire (in Sec.)
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle(ActivityInfoUtil.class.getName());
            if(bundle != null) {
                // The value is in seconds. Zero or a negative value turns off periodic clearing;
                // see the check below.
                cacheLifetime = Long.parseLong(bundle.getString("cacheLifetime"));
            }
        } catch (NumberFormatException e) {
            // Keep the default value if the configured value is not a number
        } catch (MissingResourceException e) {
            // Keep the default value if the properties file or key is not available
        }
        
        if(cacheLifetime > 0)
        {
            // Seconds to milliseconds; 600 becomes 600000. The first clear runs one interval after
            // class load, then once per interval.
            long delay = (cacheLifetime * 1000);
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    //Clean up activity cache
                    ActivityInfoCache.clearActivityInfoCache();
                }
            };

            // A daemon thread, so the timer does not keep the JVM from exiting.
            Timer timer = new Timer (true); //daemon timer
            timer.schedule (timerTask, delay, delay); //next job is scheduled after previous job has completely finished
        }

        s_actInfoCache = new HashMap(s_actInfoCacheSize);
    }

    /**
     * Gets the activity object with the given activity ID. <p>
     *
     * @param  smgr            The session manager from which to retrieve the connection.
     * @param  strDocbaseName  The repository the object is expected to be available.
     * @param  strActID        The activity ID of the activity object being retrieved.
     * @return                 Returns the activity object if successful; otherwise null.
     * @exception  DfException Thrown when Documentum queries failed.
     */
  public static IDfTypedObject getActivity(IDfSessionManager smgr, String strDocbaseName, String strActID) throws DfException {
    IDfTypedObject objActivity=null;
    // A string that is not an object ID returns null without touching the cache or the server.
    DfId actID=new DfId(strActID);

    if (actID.isObjectId()) {
		//Save on API round trip check the local cache.

		ActivityInfoCache cache =  ActivityInfoCache.getActivityInfoCache(getUserName(smgr, strDocbaseName), strDocbaseName);
		objActivity = cache.getActivityInfo(strActID);
		if (objActivity == null){

			IDfSession dfcSession = null;
			try {
				dfcSession=smgr.getSession(strDocbaseName);
				objActivity=dfcSession.getObject( actID );
				// The cache key is the ID string exactly as passed in.
				cache.setActivity(strActID, objActivity);
			} finally {
				if(smgr != null && dfcSession != null){
					smgr.release(dfcSession);
				}
			}
		}
    }

    // Return the activity object.
    return objActivity;
  }

    /**
     * Gets the user name of the user connected to the session manager <code>smgr</code>
     * to the given repository <code>strDocbaseName</code>.<p>
     *
     * @param  smgr              The session manager from which to retrieve the connection.
     * @param  strDocbaseName    The repository the object is expected to be available.
     * @return                   Returns the user name.
     * @exception  DfException   Thrown when Documentum queries failed.
     */
    private static String getUserName(IDfSessionManager smgr, String strDocbaseName)
	throws DfException{

        IDfSession dfcSession = null;
        try {
            dfcSession=smgr.getSession(strDocbaseName);
            IDfUser user = dfcSession.getUser(null); //retrieve the current user;
            return user.getUserName();
        }finally{
            if(dfcSession != null){
                smgr.release(dfcSession);
            }
        }
	}

}
