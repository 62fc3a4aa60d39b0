/*
 * Static helpers for a workflow layer over the fc client library: adapters between java.util
 * enumerations and collections and the library's IDfList and IDfEnumeration, DQL queries that
 * select objects by an IN list of attribute values, a value-by-value comparison of typed objects,
 * and feature checks based on server version. The IN-list path runs from the getObjectsByAttribute
 * overloads, which can wrap an IDfList as an Enumeration, through buildValueList, which quotes
 * each element, into a read query whose open collection the caller owns and must close. Version
 * checks parse the server's reported version and compare it with a fixed threshold; the
 * session-manager variants borrow a session and hand it back in a finally block. The only shared
 * state is the constant empty enumeration.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class WfUtil
{
  //~=========================================================================
  //~ Types
  //~=========================================================================    

  static class EnumerationOfDfList implements Enumeration {
    /**
     * Index of the next element to return; it only grows, so each instance can be walked once.
     */
    int m_idxNext = 0;
    /**
     * A null list makes the enumeration act as empty: hasMoreElements returns false and
     * nextElement returns null.
     */
    IDfList m_idfList = null;

    public EnumerationOfDfList(IDfList idfList) {
      m_idfList = idfList;
    }

    public boolean hasMoreElements() {
      boolean hasNext = false;

      // hasNext is true if we have more elements
      if (m_idfList != null) {
        // getCount is read on every call, so elements appended to the list after construction are
        // still reached.
        hasNext = m_idxNext < m_idfList.getCount();
      }

      return hasNext;
    }

    public Object nextElement() {
      Object nextElement = null;

      if (m_idfList != null) {
        try {
          // The index advances only after get succeeds; a DfException is rethrown unchecked
          // because Enumeration.nextElement cannot declare it, and only the exception's text is
          // carried over.
          nextElement = m_idfList.get(m_idxNext);
          m_idxNext++;
        } catch (DfException dfe) {
          throw new RuntimeException(dfe.toString());
        }
      }

      return nextElement;
    }
  }

  //~=========================================================================
  //~ Constants
  //~=========================================================================    

  /**
   * An enumeration without elements, usable in place of <code>null</code>.
   */
  public static final Enumeration EMPTY_ENUMERATION = new Enumeration() {
    public boolean hasMoreElements(){return false;}
    public Object nextElement() {return null;}
  };


  //~=========================================================================
  //~ Static Methods
  //~=========================================================================    

  public static List tokenizeCommaSeparatedString(String s)
  {
    List l;
    // Null input gives an empty list, not null. StringTokenizer drops empty tokens and each token
    // is trimmed, so "a,,b" and " a , b " both give [a, b], while "a, ,b" gives [a, "", b].
    if (s != null)
    {
      StringTokenizer st = new StringTokenizer(s, ",");
      l = new ArrayList(st.countTokens());
      while (st.hasMoreTokens())
        l.add(st.nextToken().trim());
    }
    else
    {
      l = new ArrayList(0);
    }
    return l;
  }

  public static boolean hasDynamicPerformer(final IDfTypedObject tobj, final String user_name)
    throws DfException
  {
    // True when user_name appears at any index of act_choose_for; the comparison with -1 treats
    // every other result as a match.
    return tobj.findString("act_choose_for", user_name) != -1;
  }

  public static boolean assignsDynamicPerformer(final IDfTypedObject tobj, final String user_name)
    throws DfException
  {
    // Same test as hasDynamicPerformer, made against act_choose_by.
    return tobj.findString("act_choose_by", user_name) != -1;
  }

  /** Convenience method for building a String suitable for inclusion in a DQL IN clause, ie:
   * <code>'value1','value2','value3',...,'valueN'</code>
   * 
   * @param en Enumeration of values, where the string value of each element in the 
   * enumeration is quoted (single quotes inside it are doubled) and added to the list.
   * @param sb StringBuffer to append to.
   */
  public static StringBuffer buildValueList(final Enumeration en, final StringBuffer sb)
  {
    // The first element is written without a leading comma and the rest with one, so a, b's, c
    // appends 'a','b''s','c'. An empty enumeration appends nothing, a null element throws
    // NullPointerException, and the enumeration is consumed.
    if (en.hasMoreElements())
      sb.append('\'').append(en.nextElement().toString().replace("'", "''")).append('\'');

    while (en.hasMoreElements())
      sb.append(',').append('\'').append(en.nextElement().toString().replace("'", "''")).append('\'');

    return sb;
  }

  public static IDfCollection getObjectsByAttribute(final IDfSession session, final String columns,
                                                    final String type, final String attribute, final IDfList values)
      throws DfException
  {
    // A null list enumerates as empty, so the query is skipped and null is returned.
    return getObjectsByAttribute(session, columns, type, attribute, new EnumerationOfDfList(values));
  }

  public static IDfCollection getObjectsByAttribute(final IDfSession session, final String columns,
                                                    final String type, final String attribute, 
                                                    final Enumeration values) throws DfException
  {
    // Passes no ORDER BY.
    return getObjectsByAttribute(session, columns, type, attribute, values, null);
  }

  public static IDfCollection getObjectsByAttribute(final IDfSession session, final String columns,
                                                    final String type, final String attribute, 
                                                    final Enumeration values, final String orderby) throws DfException
  {
    IDfCollection col_objs = null;
    // With no values no query runs and null is returned, so callers must check for null before
    // reading the collection.
    if (values.hasMoreElements())
    {
      StringBuffer sb = new StringBuffer(256);
      // columns, type, attribute and orderby go in verbatim; only the values are quoted. For
      // example columns r_object_id, type dm_activity, attribute r_object_id and values x, y give
      // SELECT r_object_id FROM dm_activity WHERE r_object_id IN ('x','y').
      sb.append("SELECT ").append(columns).append(" FROM ").append(type).append(" WHERE ").append(attribute)
          .append(" IN (");

      buildValueList(values, sb);
      sb.append(')');

      // A null or empty orderby leaves the statement without an ORDER BY clause.
      if (orderby != null && orderby.length() > 0)
        sb.append(" ORDER BY ").append(orderby);

      IDfQuery searchquery = new DfQuery();
      searchquery.setDQL(sb.toString());

      // The collection comes back open; closing it, for example with closeCollection, is up to the
      // caller.
      col_objs = searchquery.execute(session, IDfQuery.DF_READ_QUERY);
    }

    return col_objs;
  }

  public static IDfEnumeration dfEnumeration(Enumeration enumeration)
  {
    // Forwards both calls to the wrapped enumeration, so it shares that enumeration's position and
    // its behavior once exhausted.
    class DfEnumeration implements IDfEnumeration
    {
      Enumeration m_e;
      DfEnumeration(Enumeration e)
      {
        m_e = e;
      }

      public boolean hasMoreElements()
      {
        return m_e.hasMoreElements();
      }

      public Object nextElement()
      {
        return m_e.nextElement();
      }
    }

    return new DfEnumeration(enumeration);
  }

  public static Enumeration enumeration(IDfList list)
  {
    // Follows the EnumerationOfDfList rules, so a null list enumerates as empty.
    return new EnumerationOfDfList(list);
  }

  public static IDfList dfList(Collection c) throws DfException
  {
    // Uses 1024 as the item size passed to DfList.
    return dfList(c, 1024);
  }

  public static IDfList dfList(Collection c, int itemSizeBytes) throws DfException
  {
    // c.size() and itemSizeBytes go to the DfList constructor; elements are then appended in the
    // collection's iteration order. A null collection throws NullPointerException here.
    IDfList dfList = new DfList(itemSizeBytes, c.size());
    for (Iterator it = c.iterator(); it.hasNext();)
    {
      dfList.append(it.next());
    }

    return dfList;
  }

  public static List list(List list, IDfList dfList)
    throws DfException
  {
    // The cast holds because collection returns the very list it was given, filled in place.
    return (List)collection(list, dfList);
  }
  
  public static Collection collection(Collection c, IDfList dfList)
    throws DfException
  {
    // Adds to c in place, keeping what it already held; the count is read once before the loop.
    for (int i = 0, size = dfList.getCount(); i < size ; ++i)
      c.add(dfList.get(i));
    
    return c;
  }

  /**
   * Compares two typed objects attribute by attribute, using the string
   * form of each value.
   *
   * @param o1 The first object to compare
   * @param o2 The second object to compare
   */
  public static boolean dfTypedObjectEquals(IDfTypedObject o1, IDfTypedObject o2) throws DfException
  {
    // The same reference, including both null, gives true at once; otherwise a null argument
    // throws NullPointerException at getAttrCount.
    if (o1 == o2)
      return true;

    int attrCount1 = o1.getAttrCount();
    int attrCount2 = o2.getAttrCount();
    // Differing attribute counts decide the result before any names are compared.
    if (attrCount1 != attrCount2)
      return false;
    else
    {
      // attribute name -> index in o1
      String attrname;
      int attrIndex;
      // Capacity covers attrCount1 entries under the 0.75 load factor, e.g. 10 attributes give (1
      // + 10) / 0.75 = 14.
      Map attrIndices = new HashMap((int)((1 + attrCount1)/0.75f));      
      for (int i = 0; i < attrCount1; ++i)
        attrIndices.put(o1.getAttr(i).getName(), new Integer(i));

      // Walks o2 by position and finds each name's position in o1, so the objects may list the
      // same attributes in different orders.
      for (int i = 0; i < attrCount1; i++)
      {
        IDfAttr attr2 = o2.getAttr(i);
        attrname = attr2.getName();

        Integer from_map = (Integer)attrIndices.get(attrname);
        
        // A name in o2 that o1 lacks makes the objects unequal.
        if (from_map == null)
          return false;        

        attrIndex = from_map.intValue();        
          
        IDfAttr attr1 = o1.getAttr(attrIndex);

        // Repeating flag, data type and value count must all match before any values are compared.
        boolean isRepeating;
        int datatype;
        if (((isRepeating = attr1.isRepeating()) != attr2.isRepeating()) ||
            ((datatype = attr1.getDataType()) != attr2.getDataType()) ||
            (o1.getValueCount(attrname) != o2.getValueCount(attrname)) )
          return false;
        else
        {
          // values are all of the same number and data type at this point
          int valueCount = o1.getValueCount(attrname);
          // Values are compared by position as strings, so repeating values in a different order
          // make the objects unequal; two nulls at the same position count as equal.
          for (int x = 0; x < valueCount; x++)
          {
            // getRepeatingString() is used because it works for every data type
            String s1 = o1.getRepeatingString(attrname, x);
            String s2 = o2.getRepeatingString(attrname, x);

            if (s1 == null && s2 != null) return false;
            else if ((s1 != null && s2 == null) || (s1 != null && s2 != null && !s1.equals(s2)))
              return false;              
          }
        }
      }
    }
    // Reached only when every attribute of o2 matched its namesake in o1 in flag, type, count and
    // each string value.
    return true;
  }

  //~=========================================================================
  //~ Queries and server capabilities
  //~=========================================================================

  /** Runs a read query in a session that is released when the collection is closed. */
  public static IDfCollection runQuery(IDfSessionManager sMgr, String docbase, String dql) throws DfException
  {
    return new CollectionSessionSafe(sMgr, docbase, dql, IDfQuery.DF_READ_QUERY);
  }

  /** Runs a read query in the docbase scopeDocbase with the identity used for docbase. */
  public static IDfCollection runQuery(IDfSessionManager sMgr, String docbase, String scopeDocbase, String dql)
    throws DfException
  {
    // Defaults the query type to a read query.
    return runQuery(sMgr, docbase, scopeDocbase, dql, IDfQuery.DF_READ_QUERY);
  }

  public static IDfCollection runQuery(IDfSessionManager sMgr, String docbase, String scopeDocbase, String dql,
                                       int queryType) throws DfException
  {
    return new CollectionSessionSafe(sMgr, docbase, scopeDocbase, dql, queryType);
  }

  /** Closes a collection, if any, ignoring errors. */
  public static void closeCollection(IDfCollection col)
  {
    try
    {
      // Null or already closed collections are left alone, so repeated calls, or a call in a
      // finally block after an earlier close, do nothing more.
      if (col != null && col.getState() != IDfCollection.DF_CLOSED_STATE)
        col.close();
    }
    catch (DfException e)
    {
      // nothing more to release
    }
  }

  /** The name of the docbase an object id belongs to. */
  public static String getDocbaseScope(IDfId id) throws DfException
  {
    // Resolved through the client rather than a session, so no session is needed.
    return DfcUtil.getClient().getDocbaseNameFromId(id);
  }

  private static boolean isServerVersionAtLeast(IDfSession session, String version) throws DfException
  {
    // The server's version and the threshold are both parsed into SoftwareVersion; an equal
    // version counts as supported, so a 5.3 server passes the 5.3 check.
    return new SoftwareVersion(session.getServerVersion()).compareTo(new SoftwareVersion(version)) >= 0;
  }

  private static boolean isServerVersionAtLeast(IDfSessionManager sMgr, String docbase, String version)
    throws DfException
  {
    // The borrowed session is released in finally, so it returns to the manager even when reading
    // the version throws.
    IDfSession session = sMgr.getSession(docbase);
    try
    {
      return isServerVersionAtLeast(session, version);
    }
    finally
    {
      sMgr.release(session);
    }
  }

  public static boolean isFormSupported(IDfSession session) throws DfException
  {
    // Forms, package flags and workflow attachments share the 5.3 threshold.
    return isServerVersionAtLeast(session, "5.3");
  }

  public static boolean isPackageFlagSupported(IDfSession session) throws DfException
  {
    return isServerVersionAtLeast(session, "5.3");
  }

  /** Whether the activity carries package flags. */
  public static boolean isPackageFlagSupported(IDfTypedObject activity) throws DfException
  {
    // Decided from the activity's own attributes rather than the server version, so no session is
    // needed.
    return activity.hasAttr("r_package_flag");
  }

  public static boolean isServerSupportMatchingSkill(IDfSession session) throws DfException
  {
    // Matching skills need 6.5 or later.
    return isServerVersionAtLeast(session, "6.5");
  }

  public static boolean isServerSupportMatchingSkill(IDfSessionManager sMgr, String docbase) throws DfException
  {
    return isServerVersionAtLeast(sMgr, docbase, "6.5");
  }

  public static boolean isWfAttachmentSupported(IDfSession session) throws DfException
  {
    return isServerVersionAtLeast(session, "5.3");
  }

  public static boolean isWfAttachmentSupported(IDfSessionManager sMgr, String docbase) throws DfException
  {
    return isServerVersionAtLeast(sMgr, docbase, "5.3");
  }

  public static boolean isServer65SP2(IDfSession session) throws DfException
  {
    return isServerVersionAtLeast(session, "6.5.0.200");
  }

  /** Whether the server runs BPM (5.2.5 SP1 and later), which adds task_subject to queue items. */
  public static boolean isBPMSupported(IDfSession session) throws DfException
  {
    return isServerVersionAtLeast(session, "5.2.5.100");
  }

  /** The client library in use reads lightweight sysobjects. */
  public static boolean isClientLWSupported()
  {
    // Fixed at true; no check is made.
    return true;
  }

  /** The client library in use carries the BPM cache. */
  public static boolean isBPMCacheSupported()
  {
    return true;
  }

  /**
   * The task type (the dependency_type of the queue item: normal, revert, delegate, ...) of the
   * pending task of a performer for an activity of a process, or -1 when there is none.
   */
  public static int getTaskType(IDfSession session, String performerName, String processName, String activityName)
    throws DfException
  {
    return getTaskType(session, performerName, processName, activityName, null);
  }

  public static int getTaskType(IDfSession session, String performerName, String processName, String activityName,
                                String taskState) throws DfException
  {
    // Each name passes through DfUtil.toQuotedString before entering the DQL; the nested
    // subqueries narrow queue items to workflows of any process with that object name, and only
    // rows with delete_flag = 0 are read.
    StringBuffer dql = new StringBuffer("SELECT dependency_type FROM dmi_queue_item WHERE delete_flag = 0 AND name = ")
        .append(DfUtil.toQuotedString(performerName)).append(" AND task_name = ")
        .append(DfUtil.toQuotedString(activityName))
        .append(" AND router_id IN (SELECT r_object_id FROM dm_workflow WHERE process_id IN")
        .append(" (SELECT r_object_id FROM dm_process WHERE object_name = ")
        .append(DfUtil.toQuotedString(processName)).append("))");
    // A null or empty taskState matches any state.
    if (taskState != null && taskState.length() > 0)
      dql.append(" AND task_state = ").append(DfUtil.toQuotedString(taskState));
    IDfQuery query = new DfQuery();
    query.setDQL(dql.toString());
    IDfCollection col = query.execute(session, IDfQuery.DF_READ_QUERY);
    try
    {
      // Returns the first row whose trimmed dependency_type starts with a digit, skipping empty or
      // non-numeric rows: rows " " then "2" give 2. A value such as 12x passes the first-digit
      // test, and parseInt then throws NumberFormatException.
      while (col.next())
      {
        String type = col.getString("dependency_type").trim();
        if (type.length() > 0 && Character.isDigit(type.charAt(0)))
          return Integer.parseInt(type);
      }
      // No rows, or none with a leading digit, give -1.
      return -1;
    }
    finally
    {
      // Closes the collection on every exit, including the early return inside the loop.
      closeCollection(col);
    }
  }

  /** The name of a task: its own name when it has one, else the name of its activity. */
  public static String getTaskName(String processName, String activityName, String activityInstallOwner,
                                   String taskName, String workitemId)
  {
    // Only taskName and activityName are read; an empty taskName falls back to the activity name
    // just as a null one does.
    return taskName != null && taskName.length() > 0 ? taskName : activityName;
  }

  public static String getTaskName(int taskType, String processName, String activityName,
                                   String activityInstallOwner, String taskName, String workitemId)
  {
    // taskType is not read, so the result equals that of the five-argument form.
    return getTaskName(processName, activityName, activityInstallOwner, taskName, workitemId);
  }
}
