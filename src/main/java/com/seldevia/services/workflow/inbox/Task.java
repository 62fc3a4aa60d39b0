/*
 * Wraps one inbox row or queue item as a workflow task, reading its attributes from a repository
 * typed object. Constructors either take that typed object directly or take only its id, and
 * getTypedObject loads the object through the session manager on first use. Each accessor goes
 * through getTypedObject. getTaskName and getType compute their results once and cache them in
 * fields until reInit clears those fields. Lookups of an item type's validity go through a map of
 * invalid types that the caller may pass in and that can be shared with other tasks.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;

import java.util.Enumeration;
import java.util.Map;

/**
 * This class represents the task objects in the inbox.
 * It provides a number of methods to query and manipulate
 * the task items.
 */

public class Task
    implements ITask
{
    /**
     * Cached result of getTaskName; null means it has not been computed yet.
     */
    private String              m_itemName = null;
    /**
     * Cached result of getType; 65535 marks "not yet determined", so getType and reInit both test
     * and reset against this exact value.
     */
    private int                 m_itemType = 65535;
    /**
     * Map of type names already found invalid, used as a cache by isValidObjectType; may be null,
     * in which case nothing is cached.
     */
    Map            m_invalidObjectTypes;
    /**
     * Loaded typed object; null when the task was built from an id and nothing has been read yet.
     */
    IDfTypedObject   m_typedObj;
    IDfId            m_typedObjId;
    private IDfSessionManager        m_smgr;
    private final String             m_docbase;

/**
 * Internal constructors for clients of the Task class.
 * A task is built either from a typed object or from an object id;
 * with an id, the typed object is loaded on first use.
 */

protected Task(IDfTypedObject tobj ,IDfSessionManager sessionMgr ,String docBase)
    throws DfException
{
    // Delegates with no invalid-type cache, so every item type lookup in getType goes to the
    // repository.
    this ( tobj, sessionMgr,docBase, null);
}

protected Task(IDfId tobjId ,IDfSessionManager sessionMgr ,String docBase)
    throws DfException
{
    this ( tobjId, sessionMgr,docBase, null);
}

protected Task(IDfTypedObject tobj ,IDfSessionManager sessionMgr ,String docBase,Map invalidObjectTypes)
    throws DfException
{
        // sessionMgr is not tested here, but a null one is still rejected by setSessionManager on
        // the next line.
        if (tobj == null || docBase == null)
        {
            throw new NullPointerException();
        }
        // The session manager is set before the typed object is stored, so it is in place for any
        // later load through getTypedObject.
        setSessionManager(sessionMgr);
        setTypedObject(tobj);
        m_smgr = sessionMgr;
        m_docbase = docBase;
        m_invalidObjectTypes= invalidObjectTypes;
}

protected Task(IDfId tobjId ,IDfSessionManager sessionMgr ,String docBase,Map invalidObjectTypes)
    throws DfException
{
        // Unlike the typed-object constructor, a session manager is checked here because it is
        // needed later to load the object by id.
        if (tobjId == null || sessionMgr == null || docBase == null)
        {
            throw new NullPointerException();
        }
        m_typedObjId = tobjId;
        // Leaving the typed object null makes getTypedObject load it from m_typedObjId on first
        // access.
        m_typedObj   = null;
        m_smgr = sessionMgr;
        m_docbase = docBase;
        m_invalidObjectTypes= invalidObjectTypes;
}

// A task that is not backed by a queue item (a subclass supplies the work item).
protected Task(IDfSessionManager sessionMgr ,String docBase)
{
        m_smgr = sessionMgr;
        m_docbase = docBase;
}
protected Task( Task org ){

	// Copies references only, so the copy shares the typed object and the invalid-type map with
	// the original, along with its cached name and type.
	this.m_typedObj = org.m_typedObj;
	 this.m_typedObjId =  org.m_typedObjId;
	 this.m_smgr =  org.m_smgr;
	 this.m_docbase = org.m_docbase;
	 this.m_itemName = org.m_itemName;
	 this.m_itemType = org.m_itemType;
     this.m_invalidObjectTypes = org.m_invalidObjectTypes;
	
}

/**
 * Clears the cached task name and type so the next getTaskName or getType call recomputes them
 * from the typed object.
 */
protected void reInit( ){
	
	m_itemName = null;
	m_itemType = 65535;
}

//
// IWorkitem implementation
//

    public IDfTime getDateSent() throws DfException
    {
        return (getTypedObject().getTime("date_sent"));
    }

    public IDfTime getDueDate() throws DfException
    {
        return (getTypedObject().getTime("due_date"));
    }

    public IDfId getItemId() throws DfException
    {
        return (getTypedObject().getId("item_id"));
    }

    public int getPriority() throws DfException
    {
        return (getTypedObject().getInt("priority"));
    }

    public IDfId getRouterId() throws DfException
    {
        return (getTypedObject().getId("router_id"));
    }

    public IDfId  getStamp() throws DfException
    {
        // The stamp is the row's own object id, the same value getObjectId returns.
        return (getTypedObject().getId("r_object_id"));
    }

    public String getSentBy() throws DfException
    {
        return (getTypedObject().getString("sent_by"));
    }

    public String getPerformerName() throws DfException
    {
        // A row of the inbox query does not carry the performer: it is read from the queue item.
        IDfTypedObject tobj = getTypedObject();
        // When "name" is absent, a second task is built from this object's id, which loads the
        // full object from the repository and reads "name" there.
        return tobj.hasAttr("name") ? tobj.getString("name")
            : new Task(getObjectId(), m_smgr, m_docbase).getPerformerName();
    }

    public void setSessionManager ( IDfSessionManager smanager ) throws DfException
    {
        if (smanager == null)
        {
            throw new NullPointerException();
        }
        m_smgr = smanager;
    }

    public String getTaskName ()
        throws DfException
    {
        // The name is computed once; later calls return the cached value until reInit.
        if (m_itemName == null)
        {
            IDfTypedObject tobj = getTypedObject();
            IDfId routerId = tobj.getId("router_id");
            // The id string is read before the null check; its first character picks which
            // attribute names the task.
            String ascii = routerId.getId();
            // A queued item has a null router_id; its activity name
            // is then taken from the "event" attribute.
            if ( !routerId.isNull() )
            {
                // if the router_id starts with '4' we want the task_subject,
                // otherwise we want the item_name
                int typePrefix = ascii.charAt(0);

                // 52 is the character code of '4', so this matches a router_id such as "4a00…" and
                // tries task_subject first.
                if ( typePrefix == 52 )
                {
                    // check to see if we have a task_subject
                    if (tobj.hasAttr("task_subject"))
                    {
                        m_itemName  = tobj.getString("task_subject");
                    }

                    // if it is empty, then return the task_name instead
                    if (m_itemName == null || m_itemName.length() == 0 )
                    {
                        // Falls back to task_name when task_subject is missing or empty.
                        m_itemName  = tobj.getString("task_name");
                    }
                }
                else
                {
                    m_itemName = tobj.getString("item_name");
                }
            }
            else
            {
                m_itemName  = tobj.getString("event");
            }
        }
        return (m_itemName);
    }

    public int getTaskState()
        throws DfException
    {
        // -2 is returned when task_state is null, empty or starts with a letter not matched below;
        // only the first character is examined.
        int state = -2;
        String src = getTypedObject().getString("task_state");
        if (src != null && src.length() > 0)
        {
            char firstchar = src.charAt(0);
            if (firstchar == 'a')
            {
                state = 1;
            }
            else if (firstchar == 'd')
            {
                state = 0;
            }
            else if (firstchar == 'p')
            {
                state = 3;
            }
            else if (firstchar == 'r')
            {
                state = 7;
            }
            else if (firstchar == 'f')
            {
                state = 2;
            }
        }
        return state;
    }

    public int getType()
        throws DfException
    {
        // Computed once per task and cached; e.g. a router_id starting with '1' and a task_state
        // of "acquired" yields 8, while one starting with '4' yields 4 regardless of other
        // attributes.
        if (m_itemType == 65535)
        {
            // Look up the type if we have not
            // already determined its type.

            IDfTypedObject tobj = getTypedObject();
            String ascii = tobj.getId("router_id").getId();

            // We will check if this is a queued item or a task first
	        if (ascii.charAt(0) == '4')
	        {
		        m_itemType = 4;
	        }
            else if ( ascii.charAt(0) == '1' && tobj.getString("task_state").length() != 0 )
            	m_itemType = 8;
            else
            {
                // We have a task, now determine if it is a document or not.

                String contentType  = tobj.getString("content_type");
                // A non-empty content_type yields 2 without consulting item_type or the
                // repository.
                if ( contentType != null && contentType.length() != 0)
                {
                    // If the act_def has a content_type, then we
                    // assume the task is a document.
                    m_itemType  =  2;
                }
                else
                {
		            // An item_type of "dm_sysobject" or an unknown type gives 1; any other type
		            // the repository recognises gives 2.
		            String itemType = tobj.getString("item_type");
		            if ( itemType != null &&
			              !itemType.equals("dm_sysobject") &&
			              isValidObjectType(itemType))
		            {
                        m_itemType  =  2;
		            }
                    else
                    {
                        m_itemType  =  1;
                    }
                }
            }
        }
        return (m_itemType);
    }

    public boolean isOfType( int typeMask)
        throws DfException
    {
        int type = getType();
        // The task matches only if every bit of its type is in the mask; e.g. mask 6 with type 2
        // gives 6 & 2 = 2, a match, while type 1 gives 0, no match.
        return ((typeMask & type) == type);
    }

    public IDfId getWorkflowId() throws DfException
    {
        return (getTypedObject().getId("router_id"));
    }


    public int getWorkflowTaskType() throws DfException
    {
        // -1 when dependency_type is null or blank; surrounding spaces are trimmed, so " 3 "
        // yields 3, and a non-numeric value makes parseInt throw NumberFormatException.
        int result = -1;
        String src = getTypedObject().getString("dependency_type");
        if (src != null && (src = src.trim()).length() > 0)
        {
            result = Integer.parseInt(src);
        }
        return result;
    }

    //private methods used internally by inbox

    // Store the typed object that corresponds to this workflow task.
    private void setTypedObject(IDfTypedObject obj) throws DfException
    {
        m_typedObj = obj;
        // The id is refreshed together with the object so the two fields always refer to the same
        // item.
        m_typedObjId = obj.getObjectId();
    }

    // Load and store the typed object that corresponds to this
    // workflow task.
    private void setTypedObject(IDfId objectId) throws DfException
    {
        IDfSession session = null;
        IDfSessionManager sMgr = getSessionManager();
        try {
                // A session is held only for the load; the finally block releases it whether the
                // load succeeds or throws.
                session = sMgr.getSession(getDocbaseName());
                IDfPersistentObject obj = session.getObject(objectId);
                // fetch(null) reads the object's current attributes before they are stored.
                obj.fetch(null);
                // Attaching the session manager lets the object be used after the session above is
                // released.
                obj.setSessionManager(sMgr);
                setTypedObject(obj);
            } finally {
                if ( sMgr != null && session != null) {
                    sMgr.release(session);
                }
            }
    }

    private IDfTypedObject getTypedObject() throws DfException
    {
        // If we have not initialized the typed object yet,
        // then we do so. This is the case where the user
        // created the item with the id constructor.
        if (m_typedObj == null)
        {
            // Only tasks built from an id reach here; it throws DfException if the load fails.
            setTypedObject(m_typedObjId);
        }
        return (m_typedObj);
    }

    // Fetch the full set of attributes
    protected void fetch () throws DfException
    {
        IDfTypedObject tobj = getTypedObject();
        // Only persistent objects can be re-fetched; a plain query row is left as it is.
        if (tobj instanceof IDfPersistentObject)
        {
            ((IDfPersistentObject) tobj).fetch(null);
        }
    }

    protected String getDocbaseName()
    {
        return m_docbase;
    }

  public IDfSessionManager getSessionManager() {
    return m_smgr;
  }

  private boolean isValidObjectType( String itemType ) {
    // A type already recorded as invalid is rejected without opening a session.
    if ( m_invalidObjectTypes!=null && m_invalidObjectTypes.get ( itemType ) != null ) {
      return false;
    }

        IDfType type = null;
        IDfSession session = null;
        try {
      session = getSessionManager ().getSession ( getDocbaseName () );
            // A DfException here leaves type null, so the type is treated as invalid and cached
            // below.
            type = session.getType(itemType);
        } catch (DfException dfex) {
      // A failed lookup is treated as an unknown type below.
        } finally {
            if (session != null) {
          getSessionManager().release(session);
            }
        }

        // Only failures are cached; a valid type is looked up again for each task that asks.
        if (type == null) {
      if ( m_invalidObjectTypes !=null ){
        m_invalidObjectTypes.put( itemType, "");
      }
            return false;
        }
        else {
            return true;
        }
    }


	/**
	 * The methods from here to the end, except getSession, forward to the typed object, so each
	 * may first load it by id and may throw DfException from that load.
	 */
	public void setRepeatingInt(String attrName, int attrIndex, int value) throws DfException
	{
		 getTypedObject().setRepeatingInt(attrName,attrIndex,value);
	}

	public IDfId getId(String attrName) throws DfException
	{
		return getTypedObject().getId(attrName);
	}

	public int getAttrCount() throws DfException
	{
		return getTypedObject().getAttrCount();
	}

	public IDfSession getSession()
	{
		return null;
	}

	public void setRepeatingDouble(String attrName, int attrIndex, double value) throws DfException
	{
		 getTypedObject().setRepeatingDouble(attrName,attrIndex,value);
	}

	public void insertDouble(String attrName, int index, double value) throws DfException
	{
		getTypedObject().insertDouble(attrName,index,value);
	}

	public String getString(String attrName) throws DfException
	{
		return getTypedObject().getString(attrName);
	}

	public IDfId getObjectId() throws DfException
	{
		// Reads r_object_id as an attribute, so it triggers the lazy load like the other
		// accessors.
		return getTypedObject().getId("r_object_id");
	}

	public int getValueCount(String attrName) throws DfException
	{
		return getTypedObject().getValueCount(attrName);
	}

	public void setId(String attrName, IDfId value) throws DfException
	{
		getTypedObject().setId(attrName,value);
	}

	public void appendBoolean(String attrName, boolean value) throws DfException
	{
		getTypedObject().appendBoolean(attrName,value);
	}

	public IDfTime getRepeatingTime(String attrName, int index) throws DfException
	{
		return getTypedObject().getRepeatingTime(attrName,index);
	}

	public void setRepeatingString(String attrName, int attrIndex, String value) throws DfException
	{
		getTypedObject().setRepeatingString(attrName,attrIndex,value);
	}

	public void appendDouble(String attrName, double value) throws DfException
	{
		getTypedObject().appendDouble(attrName,value);
	}

	public int findId(String attrName, IDfId value) throws DfException
	{
		return getTypedObject().findId(attrName,value);
	}

	public void setNull(String attrName) throws DfException
	{
		 getTypedObject().setNull(attrName);
	}

	public int getInt(String attrName) throws DfException
	{
		return getTypedObject().getInt(attrName);
	}

	public long getLong(String attrName) throws DfException
	{
		return getTypedObject().getLong(attrName);
	}

	public double getRepeatingDouble(String attrName, int attrsIndex) throws DfException
	{
		return getTypedObject().getRepeatingDouble(attrName,attrsIndex);
	}

	public int getRepeatingInt(String attrName, int attrIndex) throws DfException
	{
		return getTypedObject().getRepeatingInt(attrName,attrIndex);
	}

	public long getRepeatingLong(String attrName, int attrsIndex) throws DfException
	{
		return getTypedObject().getRepeatingLong(attrName,attrsIndex);
	}

	public void setDouble(String attrName, double value) throws DfException
	{
		getTypedObject().setDouble(attrName,value);
	}

	public Enumeration enumAttrs() throws DfException
	{
		return getTypedObject().enumAttrs();
	}

	public void appendInt(String attrName, int value) throws DfException
	{
		getTypedObject().appendInt(attrName,value);
	}

	public void truncate(String attrName, int newCount) throws DfException
	{
		getTypedObject().truncate(attrName,newCount);
	}

	public void insertInt(String attrName, int index, int value) throws DfException
	{
		getTypedObject().insertInt(attrName,index,value);
	}

	public boolean getBoolean(String attrName) throws DfException
	{
		return getTypedObject().getBoolean(attrName);
	}

	public void insertBoolean(String attrName, int index, boolean value) throws DfException
	{
		 getTypedObject().insertBoolean(attrName,index,value);
	}

	public IDfValue getValue(String attrName) throws DfException
	{
		return getTypedObject().getValue(attrName);
	}

	public double getDouble(String attrName) throws DfException
	{
		return getTypedObject().getDouble(attrName);
	}

	public IDfValue getValueAt(int index) throws DfException
	{
		return getTypedObject().getValueAt(index);
	}

	public boolean isNull(String attrName) throws DfException
	{
		return getTypedObject().isNull(attrName);
	}

	public IDfValue getRepeatingValue(String attrName, int index) throws DfException
	{
		return getTypedObject().getRepeatingValue(attrName,index);
	}

	public int findInt(String attrName, int value) throws DfException
	{
		return getTypedObject().findInt(attrName,value);
	}

	public void setValue(String attrName, IDfValue values) throws DfException
	{
		 getTypedObject().setValue(attrName,values);
	}

	public int getAttrDataType(String attrName) throws DfException
	{
		return getTypedObject().getAttrDataType(attrName);
	}

	public void setTime(String attrName, IDfTime value) throws DfException
	{
		getTypedObject().setTime(attrName,value);
	}

	public void removeAll(String attrName) throws DfException
	{
		getTypedObject().removeAll(attrName);
	}

	public int findTime(String attrName, IDfTime value) throws DfException
	{
		return getTypedObject().findTime(attrName,value);
	}

	public void setInt(String attrName, int value) throws DfException
	{
		getTypedObject().setInt(attrName,value);
	}

	public void appendString(String attrname, String value) throws DfException
	{
		getTypedObject().appendString(attrname,value);
	}

	public int findBoolean(String attrName, boolean value) throws DfException
	{
		return getTypedObject().findBoolean(attrName,value);
	}

	public boolean hasAttr(String attrName) throws DfException
	{
		return getTypedObject().hasAttr(attrName);
	}

	public void setRepeatingId(String attrName, int index, IDfId value) throws DfException
	{
		getTypedObject().setRepeatingId(attrName,index,value);
	}

	/**
	 * Returns the typed object's own dump text; nothing from this wrapper's cached name or type is
	 * included.
	 */
	public String dump() throws DfException
	{
		return getTypedObject().dump();
	}

	public IDfId getRepeatingId(String attrName, int index) throws DfException
	{
		return getTypedObject().getRepeatingId(attrName,index);
	}

	public int findDouble(String attrName, double value) throws DfException
	{
		return getTypedObject().findDouble(attrName,value);
	}

	public void setString(String attrname, String value) throws DfException
	{
		 getTypedObject().setString(attrname,value);
	}

	public void insertValue(String attrName, int index, IDfValue value) throws DfException
	{
		getTypedObject().insertValue(attrName,index,value);
	}

	public void insertString(String attrName, int index, String value) throws DfException
	{
		getTypedObject().insertString(attrName,index,value);
	}

	/**
	 * The separator is passed through unchanged to join every value of the repeating attribute.
	 */
	public String getAllRepeatingStrings(String attrName, String separator) throws DfException
	{
		return getTypedObject().getAllRepeatingStrings(attrName,separator);
	}

	public int findAttrIndex(String attrName) throws DfException
	{
		return getTypedObject().findAttrIndex(attrName);
	}

	public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException
	{
		getTypedObject().setRepeatingBoolean(attrName,index,value);
	}

	public int findValue(String attrName, IDfValue value) throws DfException
	{
		return getTypedObject().findValue(attrName,value);
	}

	public IDfTime getTime(String attrName) throws DfException
	{
		return getTypedObject().getTime(attrName);
	}

	public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException
	{
		getTypedObject().setRepeatingTime(attrName,index,value);
	}

	public void appendTime(String attrName, IDfTime value) throws DfException
	{
		 getTypedObject().appendTime(attrName,value);
	}

	public void appendId(String attrName, IDfId value) throws DfException
	{
		 getTypedObject().appendId(attrName,value);
	}

	public void setBoolean(String attrName, boolean value) throws DfException
	{
		 getTypedObject().setBoolean(attrName,value);
	}

	public void remove(String attrName, int index) throws DfException
	{
		getTypedObject().remove(attrName,index);
	}

	public void insertTime(String attrName, int index, IDfTime value) throws DfException
	{
		 getTypedObject().insertTime(attrName,index,value);
	}

	public boolean getRepeatingBoolean(String attrName, int index) throws DfException
	{
		return getTypedObject().getRepeatingBoolean(attrName,index);
	}

	public IDfAttr getAttr(int index) throws DfException
	{
		return getTypedObject().getAttr(index);
	}

	public void insertId(String attrName, int index, IDfId value) throws DfException
	{
		getTypedObject().insertId(attrName,index,value);
	}

	public void appendValue(String attrName, IDfValue value) throws DfException
	{
		getTypedObject().appendValue(attrName,value);
	}

	public String getRepeatingString(String attrName, int index) throws DfException
	{
		return getTypedObject().getRepeatingString(attrName,index);
	}

	public void setRepeatingValue(String attrName, int index, IDfValue value) throws DfException
	{
		getTypedObject().setRepeatingValue(attrName,index,value);
	}

	public boolean isAttrRepeating(String attrName) throws DfException
	{
		return getTypedObject().isAttrRepeating(attrName);
	}

	public int findString(String attrName, String value) throws DfException
	{
		return getTypedObject().findString(attrName,value);
	}

}
