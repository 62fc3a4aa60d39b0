package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.DfPersistentObject;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * This class maintains a cache of activity objects associated to attributes of
 * a <code>dm_process</code> object.<br><br>
 *
 * <b>Note Well:</b><ul>
 *   <li>This class CANNOT be relied on for the ACCURATE state of objects that it 
 * is initialized with.</li>
 *   <li>{@link #refresh} does nothing.</li>
 *   <li>All state information is read-only and should be treated as such!</li></ul>
 */
public class WorkflowActivityInfoStore
{
  //~=========================================================================
  //~ Instance variables
  //~=========================================================================

  // temporary attributes
  private IDfTypedObject[] m_activityObjs = null; // will be a "pseudo-list" of activity objects
  /**
   * Keyed by the r_object_id string of each activity, filled by initActivitiesInfo.
   */
  private Map m_activityObjsById;                 // lookup for activity objs by obj id

  // state attributes
  private final IDfTypedObject m_processObj;
  private final IDfId m_processId;
  private final IDfSessionManager m_smgr;
  private final String m_docbase;

  //~=========================================================================
  //~ Constructors
  //~=========================================================================

  /**
   *  Loads a read-only in-memory copy of the process with the supplied id.
   */
  protected WorkflowActivityInfoStore(final IDfId methodobj_id,
                                      final IDfSessionManager smgr,
                                      final String docbase)
    throws DfException
  {
    // All three are required. Nothing is loaded when any is null.
    if (methodobj_id == null || smgr == null || docbase == null)
      throw new NullPointerException();

    m_processId = methodobj_id;
    m_smgr = smgr;
    m_docbase = docbase;

    // The process is read once here. Later changes to the stored object are not seen, and refresh
    // does not reload it.
    m_processObj = new TypedObjectReadOnlyWrapper(new TypedObjectInMemCopy(getObject(methodobj_id)));
  }

  /**
   *  Loads the process of a work item; the work item itself is kept by the subclass.
   */
  protected WorkflowActivityInfoStore(final IDfId workitemId,
                                      final IDfId processId,
                                      final IDfSessionManager smgr,
                                      final String docbase)
    throws DfException
  {
    this(processId, smgr, docbase);
  }

  //~=========================================================================
  //~ Methods
  //~=========================================================================

  /** Retrieve the read-only activity attributes stored at the supplied index.
   *   
   * @param act_info_idx Index from 0 to {@link #getActCount} - 1.
   *
   * @return Read-only typed object with the "dm_activity" attributes of the
   * activity.
   *
   * @see #getActById(String)
   * @see #getActNameById(String)
   */
  public IDfTypedObject getActInfo(int act_info_idx) throws DfException
  {
    initActivitiesInfo();
    // Indexes outside 0 to getActCount() - 1 throw ArrayIndexOutOfBoundsException.
    return m_activityObjs[act_info_idx];
  }

  /** Returns a read-only in-memory copy of the process object. It may not
   * precisely represent the state of the object stored persistently.
   */
  public IDfTypedObject getProcess() throws DfException
  {
    return m_processObj;
  }

  /** Returns the number of activities that this class knows about. */
  public int getActCount() throws DfException
  {
    initActivitiesInfo();
    return m_activityObjs.length;
  }

  /** Retrieves the activity name associated with the supplied activity
   * definition id, taken from the <code>r_act_name</code> and
   * <code>r_act_def_id</code> attributes of the process.
   *
   * @param act_def_id Activity definition id associated with the process.
   *
   * @return The activity name as defined in the process.
   */
  public String getActNameById(final String act_def_id) throws DfException
  { 
    initActivitiesInfo();
    // Returns null for an id the process does not list.
    return (String)m_actNameLookup.get(act_def_id);
  }

  private Map m_actNameLookup = null, m_ReadOnlyActNameLookup = null;
  public Map getActNameLookup() throws DfException
  {
    initActivitiesInfo();
    // The view wraps the live map, so it stays valid and reflects the same entries.
    return m_ReadOnlyActNameLookup;
  }

  /** Retrieves the activity information stored for the supplied activity
   * definition id.
   *
   * @param act_def_id Activity definition id associated with the process.
   *
   * @return Read-only typed object with the activity attributes, or
   * <code>null</code> if the supplied activity definition id did not exist
   * as a key in the store.
   *
   * @see #getActNameById(String)
   */
  public IDfTypedObject getActById(final String act_def_id) throws DfException
  {
    initActivitiesInfo();
    return (IDfTypedObject)m_activityObjsById.get(act_def_id);
  }

  /** Does nothing.
   *
   * @throws DfException
   */
  public void refresh() throws DfException {}

  //~=========================================================================
  //~ Private/package methods
  //~=========================================================================

  protected String getDocbaseName()
  {
    return m_docbase;
  }

  protected IDfSessionManager getSessionManager()
  {
    return m_smgr;
  }

  IDfPersistentObject getObject(IDfSession session, IDfId objectId) throws DfException
  {
    return session.getObject(objectId);
  }


  private DfPersistentObject getObject(IDfId objectId) throws DfException
  {
    IDfSession session = null;
    IDfSessionManager smgr = getSessionManager();

    try
    {
      session = smgr.getSession(getDocbaseName());
      // The cast requires the session to return DfPersistentObject instances.
      return (DfPersistentObject) getObject(session, objectId);
    }
    finally
    {
      if (smgr != null && session != null)
        smgr.release(session);
    }
  }

  IDfTypedObject getObject(String dql) throws DfException
  {
    IDfCollection col = null;
    IDfSession session = null;

    IDfSessionManager smgr = getSessionManager();
    try
    {
      session = smgr.getSession(getDocbaseName());

      IDfQuery searchquery = new DfQuery();
      searchquery.setDQL(dql);

      col = searchquery.execute(session, IDfQuery.DF_READ_QUERY);

      // Only the first row is used. An empty result throws DfException 513.
      if (!col.next())
        throw new DfException(513, "Object with this id does not exist.");

      return col.getTypedObject();
    }
    finally
    {
      if (col != null)
        try
        {
          col.close();
        }
        catch(Throwable dontcare){};

      if (smgr != null && session != null)
        smgr.release(session);
    }
  }

  /**
   * Loads, once, the activities of the process and builds the lookups by
   * activity definition id.
   */
  private void initActivitiesInfo() throws DfException
  {
    // m_activityObjs is assigned only after a complete load. If anything throws, the next call
    // rebuilds everything from scratch.
    if (m_activityObjs == null)
    {
      IDfTypedObject wfProcess = getProcess();
      int actvitiesCount = wfProcess.getValueCount("r_act_name");

      // initialize everything with an appropriate size...
      Vector def_id2sort_num = new Vector(actvitiesCount);
      IDfTypedObject[] activityObjs = new IDfTypedObject[actvitiesCount];
      // Example: 5 activities gives (6 / 0.75) = 8 buckets.
      m_activityObjsById = new HashMap((int)((actvitiesCount + 1)/.75f));
      m_actNameLookup = new HashMap((int)((actvitiesCount + 1)/.75f));
      m_ReadOnlyActNameLookup = Collections.unmodifiableMap(m_actNameLookup);

      // create initial def_id2sort_num:
      String act_name, act_def_id;
      for (int i = 0; i < actvitiesCount; i++)
      {
        act_name = wfProcess.getRepeatingString("r_act_name", i);
        act_def_id = wfProcess.getRepeatingString("r_act_def_id", i);
        // If the process repeats a definition id, the last name listed for it wins.
        m_actNameLookup.put(act_def_id, act_name);
        def_id2sort_num.addElement(act_def_id);
      }

      IDfSession session = null;
      IDfCollection col = null;
      try
      {
        session = getSessionManager().getSession(getDocbaseName());

        // select the dm_activity columns explicitly
        IDfType dm_activity_type = session.getType("dm_activity");
        StringBuffer columns = new StringBuffer(2048);
        // Selects r_object_id plus every attribute of dm_activity, so the rows carry full activity
        // data.
        columns.append("DISTINCT r_object_id");
        for (int i = 0, typeAttrCount = dm_activity_type.getTypeAttrCount(); i < typeAttrCount; i++)
          columns.append(',').append(dm_activity_type.getTypeAttrNameAt(i));

        // ORDER BY 1 sorts by r_object_id. Array indexes therefore follow object id order, not the
        // order of r_act_name. No definition ids means no query and a null collection.
        col = WfUtil.getObjectsByAttribute(session, columns.toString(), "dm_activity (ALL)",
          "r_object_id", def_id2sort_num.elements(), "1");

        // populate activity collections
        int i = 0;
        while(col != null && col.next())
        {
          String rObjectId = col.getString("r_object_id");
          // Read-only view of the current row.
          IDfTypedObject pseudoRep = new TypedObjectReadOnlyWrapper(col.getTypedObject());

          // DISTINCT across all columns can still return several rows for one id. Those rows must
          // be equal to the stored one, otherwise DfException 1280 is thrown.
          if (m_activityObjsById.containsKey(rObjectId))
          {
            // A repeated row must be equal to the one already stored, else error:
            if (i <= 0 || !WfUtil.dfTypedObjectEquals(pseudoRep, (IDfTypedObject)m_activityObjsById.get(rObjectId)))
              throw new DfException(1280, 
                                    "Row with the same r_object_id cannot be repeated: " + rObjectId);
          }
          else
          {
            activityObjs[i++] = pseudoRep;
            m_activityObjsById.put(rObjectId, pseudoRep);
          }
        }
        m_activityObjs = activityObjs;

      }
      finally
      {
        try
        {
          if (col != null)
            col.close();
        }
        catch (DfException dontcare) {}

        if (session != null)
          getSessionManager().release(session);
      }
    }
  }
}
