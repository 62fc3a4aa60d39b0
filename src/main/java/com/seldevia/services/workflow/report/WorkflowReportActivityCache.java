package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfTypedObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * References information about activities which have been accessed or
 * may be accessed frequently for audit trail and task reports.
 */
class WorkflowReportActivityCache
{
  /**
   * Arbitrary constant representing the initial capacity of the
   * activity cache.
   */
  private static final int s_actInfoCacheSize = 1001;
  /**
   * Arbitrary constant representing the initial capacity of the processes
   * list (i.e., the list of processes for which all activities have been
   * cached).
   */
  private static final int s_processCacheSize = 101;

  /**
   * Cache for activity information.
   */
  private static Map s_activityCache =
    new HashMap(s_actInfoCacheSize);
  /**
   * List of IDs corresponding to processes whose activities are cached.
   */
  private static List s_processList =
    new ArrayList(s_processCacheSize);

  /**
   * Default interval for which the cache should persist, in seconds (i.e., 10 min.)
   */
  private static final long DEFAULT_CACHE_LIFETIME = 600;
  /**
   * Resource key for the cache lifetime.
   */
  private static final String CACHE_LIFETIME_PROP = "cacheLifetime";

  /**
   * Runs once when the class loads. It reads cacheLifetime, in seconds, from the bundle named
   * after WorkflowReport, not this class, and schedules periodic clearing.
   */
  static
  {
    long cacheLifetime = DEFAULT_CACHE_LIFETIME;
    // A missing bundle, a missing key or a non-numeric value keeps the 600-second default.
    try
    {
      ResourceBundle rb = ResourceBundle.getBundle(WorkflowReport.class.getName());
      if (rb != null)
      {
        cacheLifetime = Long.parseLong(rb.getString(CACHE_LIFETIME_PROP));
      }
    }
    catch (NumberFormatException ignored)
    {
    }
    catch (MissingResourceException ignored)
    {
    }

    // Zero or a negative lifetime schedules no timer, so entries stay until clearCache() is
    // called.
    if (cacheLifetime > 0)
    {
      // For example, 600 s gives 600000 ms, used both as the first delay and as the repeat period.
      final long cacheLifetimeInMilliSecs = cacheLifetime * 1000;
      TimerTask task = new TimerTask()
      {
        public void run()
        {
          WorkflowReportActivityCache.clearCache();
        }
      };

      // The timer thread is a daemon, so it does not keep the JVM alive. The task calls the
      // synchronized clearCache, so a clear waits for any lookup or put in progress.
      new Timer(/* daemon thread */true).schedule(
        task,
        cacheLifetimeInMilliSecs, /* delay before the first cache-clear */
        cacheLifetimeInMilliSecs  /* interval between later cache-clears */
      );
    }
  }

  /**
   * Returns a boolean value indicating whether the activity cache
   * contains values corresponding to the specified process.
   *
   * @param processId The ID of the process which may have activities in the cache.
   *
   * @return <code>true</code> if the specified process has itself possibly been
   *         cached; <code>false</code> if the process ID cannot be found in
   *         the list of cached processes.
   */
  public synchronized static boolean isProcessCached(String processId)
  {
    // True once putActivityInfo has stored any activity of this process since the last clear, not
    // that all of its activities are present.
    return s_processList.contains(processId);
  }

  /**
   * Returns the {@link com.seldevia.fc.client.IDfTypedObject} containing information
   * about the activity identified by the given ID.
   *
   * @param activityId The ID of the activity for which information may be cached.
   *
   * @return The activity as {@link com.seldevia.fc.client.IDfTypedObject} if
   *         cached information exists; <code>null</code> if no cached information
   *         could be identified corresponding to the specified ID.
   */
  public synchronized static IDfTypedObject getActivityInfo(String activityId)
  {
    return (IDfTypedObject)s_activityCache.get(activityId);
  }

  /**
   * Stores the given typed object in the activity cache.
   *
   * @param processId The ID of the process containing the activity.
   * @param activityId The ID of the activity.
   * @param actObj The {@link com.seldevia.fc.client.IDfTypedObject} representing the activity.
   */
  public synchronized static void putActivityInfo(
    String processId,
    String activityId,
    IDfTypedObject actObj)
  {
    // Each process ID is listed only once. The list is scanned linearly, so the cost of contains()
    // grows with the number of cached processes.
    if (! s_processList.contains(processId))
    {
      s_processList.add(processId);
    }

    s_activityCache.put(activityId, actObj);
  }

  /**
   * Clears the cached information regarding processes and activities.
   */
  public synchronized static void clearCache()
  {
    // This replaces the containers rather than emptying them. The fields are private and every
    // method touching them is synchronized, so a lookup never sees a half-cleared cache.
    s_processList =
      new ArrayList(s_processCacheSize);

    s_activityCache =
      new HashMap(s_actInfoCacheSize);
  }
}
