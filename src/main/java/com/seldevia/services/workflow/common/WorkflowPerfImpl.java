/*
 * Gives performer-assignment details for one workflow activity: which activities the current
 * activity must choose performers for, what names those activities list, and how to read or set
 * their performers. The current activity is taken from a workitem, or is the start activity when
 * the object is built from a process alone. The process's act_choose_by and act_choose_for
 * repeating values are scanned once into compact index tables, and the matching activity objects
 * are then cached. Every choose-for index passed to public methods is a position in these tables,
 * from 0 up to getChooseForActCount() minus 1. Workflow and workitem objects are fetched through a
 * session from the session manager, released after each fetch, and reloaded by refresh.
 */
package com.seldevia.services.workflow.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowPerfImpl extends WorkflowActivityInfoStore {

    /**
     * Id of the workflow. It may be set while m_workflowObj is still null, and getWorkflow then
     * loads the object from it.
     */
    private IDfId                m_workflowId;
    private IDfWorkflow          m_workflowObj;
    /**
     * Null in start mode, and setDynamicPerformers then writes to the workflow instead.
     */
    private IDfWorkitem          m_workitemObj;

    //===========================================
    // PerformerAssignmentInfo fields & accessors
    private String               m_currentActName;
    /**
     * Maps a choose-for activity name to its compact index, counted only over entries chosen by
     * the current activity.
     */
    private Map                  m_chooseForIndexByNameLookup = null;
    /**
     * Activity objects by compact index, filled by initDynamicPerfData; null means that step has
     * not run yet.
     */
    private IDfTypedObject[]     m_chooseForActObjs           = null;
    /**
     * Maps a compact index to its position in the process's act_choose_for values; null means the
     * index tables are not built yet.
     */
    private int[]                m_chooseForActIndices        = null;
    /**
     * One PerformerAssignment per compact index; stays null when the current activity chooses for
     * no activity.
     */
    private List                 m_performerAssignments       = null;
    //===========================================

    //===========================================
    // Performer types
    int PERFORMER_TYPE_SOME_USER = 8;
    /**
     * Types 8 and 9 are the only ones for which getChooseForPerformerNames lists names and for
     * which several names are allowed.
     */
    int PERFORMER_TYPE_SOME_USER_SEQ = 9;
    //===========================================

    public static final String START_ACTIVITY_NAME = "dm_wf_start";


    // //////////////////////////////
    //
    // Constructor
    //
    // //////////////////////////////

    public WorkflowPerfImpl( IDfId workitemId,
                             IDfId processId,
                             IDfSessionManager sessMgr,
                             String docbaseName) throws DfException
    {
	super( workitemId, processId, sessMgr, docbaseName);
	// The workitem is loaded first because the workflow id is read from it.
	setWorkitem(workitemId);
	setWorkflow( getWorkitem().getWorkflowId());
	// Rejects a workitem whose workflow was started from a process other than the one given.
	if( !getWorkflow().getProcessId().equals(processId)) {
	    throw new IllegalArgumentException("Workitem '" + workitemId +
					       "' and process '" + processId + "' are not related.");
	}

	// Left null so that getCurrentActName derives the name from the workitem on first use.
	m_currentActName = null;
    }


    /**
     * Constructor to support the creation of a task manager
     * in the "start mode".
     */ 
  public WorkflowPerfImpl( IDfId processId,
                           IDfSessionManager sessMgr,
                           String docbaseName ) throws DfException
  {
      super( processId, sessMgr, docbaseName);
      // No workitem exists in start mode, so the current activity is fixed to the start activity.
      m_currentActName = START_ACTIVITY_NAME;
  }


    // //////////////////////////////
    //
    // Business methods
    //
    // //////////////////////////////
    
    //--------------------------------------
    public void setWorkflow( IDfWorkflow workflowObj) throws DfException
      //--------------------------------------
  {
      // Only the first workflow is accepted; once an id is set, later calls are ignored without
      // any check.
      if( getWorkflowId() == null) {
	if( workflowObj == null) throw new NullPointerException();

	IDfTypedObject processObj = getProcess();
	if( !workflowObj.getProcessId().getId().equals( processObj.getObjectId().getId())) {
	  String[] msg = { "The workflow object '" + workflowObj.getObjectId().getId() +
                          "' was not generated from process '" + processObj.getObjectId().getId() + "'." };
	  throw new DfException( "DM_DFC_E_BAD_VALUE", msg);
	}
	// Only the id is stored, so a later getWorkflow loads the object by this id if none is cached.
	setWorkflowId( workflowObj.getObjectId());
      }
    }


    //--------------------------------------
    protected void setWorkflow( IDfId workflowId) throws DfException
    //--------------------------------------
  {
      // The id is stored even when it is null, and a null id also clears the cached object below.
      setWorkflowId( workflowId);
      
      IDfSession sess  = null;
      IDfSessionManager sMgr = getSessionManager();
      try {
	if( workflowId == null) {
	  m_workflowObj = null;
	} else {
	  // A session is obtained only when there is something to fetch, and the finally block
	  // releases it only in that case.
	  sess = sMgr.getSession( getDocbaseName());
	  m_workflowObj = (IDfWorkflow)sess.getObject( workflowId);
      }
      } finally {if( sMgr != null && sess != null) sMgr.release( sess);}
    }

    //--------------------------------------
    protected void setWorkitem( IDfId workitemId) throws DfException
    //--------------------------------------
    {
	IDfSession sess  = null;
	IDfSessionManager sMgr = getSessionManager();
	try {
	    // A null id clears the cached workitem, which is how start mode is told apart elsewhere.
	    if( workitemId == null) {
		m_workitemObj = null;
	    } else {
		sess = sMgr.getSession( getDocbaseName());
		m_workitemObj = (IDfWorkitem)sess.getObject( workitemId);
	    }
	} finally {if( sMgr != null && sess != null) sMgr.release( sess);}
    }

    //--------------------------------------
    public String getCurrentActName() throws DfException
    //--------------------------------------
	{
	    // Returns the cached name; outside start mode, the first call looks it up from the
	    // workitem's activity definition id.
	    String rtn = m_currentActName;
	    if( rtn == null) {
		IDfWorkitem obj = getWorkitem();
		m_currentActName = rtn = getActNameById( obj.getActDefId().toString());
	    }
	    return rtn;
	}


    
    //--------------------------------------
    public boolean isPerformerAssignmentRequired() throws DfException
    //--------------------------------------
  {
      IDfTypedObject processObj = getProcess();
      String actName = getCurrentActName();
      return ( WfUtil.assignsDynamicPerformer( processObj, actName));
    }


    //--------------------------------------
    public IDfList getChooseForPerformerNames( int chooseForIndx) throws DfException 
    //--------------------------------------
  {
      // Builds the index tables and the activity cache on first use; chooseForIndx must be below
      // getChooseForActCount().
      initDynamicPerfData();
      IDfSession sess = null;
      IDfSessionManager sMgr = getSessionManager();
      try {
	  sess = sMgr.getSession( getDocbaseName());
	  IDfTypedObject chooseForAct = m_chooseForActObjs[ chooseForIndx];
	  int count = chooseForAct.getValueCount( "performer_name");
	  IDfList rtn = DfcUtil.getList( 1024, count);
	  int perfType = chooseForAct.getInt( "performer_type");
	  // For every other performer type an empty list is returned, even when the activity lists
	  // performer names.
	  if( perfType != PERFORMER_TYPE_SOME_USER && perfType != PERFORMER_TYPE_SOME_USER_SEQ) return rtn;

	  for( int i=0; i<count; i++) {
	      String name = chooseForAct.getRepeatingString( "performer_name", i);
	      // Names starting with '%' are aliases. Those containing a '.' are resolved with no
	      // workflow scope. Others are resolved in the workflow's scope only when resolve_type is
	      // "0" and a workflow id is known, and otherwise they are kept as the alias text.
	      if( name != null && name.length() > 0 && name.charAt(0) == '%') {
		  // look at process scope of symbol for proper resolution
		  if ( name.indexOf('.') != -1)
		    name = sess.resolveAlias( null, name);
		  else if( chooseForAct.getString("resolve_type").equals("0") && getWorkflowId() != null) {
		      // process level variables are resolved within the workflow's scope
		      name = sess.resolveAlias( getWorkflowId(), name);
		    }
	      }
	      // Names that are not aliases, including null or empty ones, are appended unchanged.
	      rtn.append( name);
	    }
	  return rtn;
	} finally {if(sess!=null) sMgr.release( sess);}
    }

    //--------------------------------------
    public int getChooseForActPerformerType( int chooseForIndx) throws DfException
    //--------------------------------------
  {
      initDynamicPerfData();
      IDfTypedObject chooseForAct = m_chooseForActObjs[ chooseForIndx];
      return chooseForAct.getInt( "performer_type");
    }
    
    //--------------------------------------
    public int getChooseForActIndex( String chooseForActName) throws DfException
    //--------------------------------------
  {
      initDynamicPerfIndexData();
      Integer foundIndxObj = null;
      // -1 is returned for a name the current activity does not choose for.
      int rtn = -1;
      if( (foundIndxObj = (Integer)m_chooseForIndexByNameLookup.get( chooseForActName)) != null) {
	rtn = foundIndxObj.intValue();
      }
      return rtn;
    }

    //--------------------------------------
    public boolean isMultipleDynamicPerformerNamesAllowed( int _chooseForIndx) throws DfException
    //--------------------------------------
  {
      int perfType = getChooseForActPerformerType( _chooseForIndx);
      boolean rtn = (perfType == PERFORMER_TYPE_SOME_USER) ||
	             (perfType == PERFORMER_TYPE_SOME_USER_SEQ);
      return rtn;
  }


    //==========================================
    //
    // public functions inherited from performer assignment info
    //
    // -------------------------------------------
    public void setDynamicPerformers( String chooseForPerformerName, IDfList perfList) throws DfException
    // -------------------------------------------
    {
	// Fails with DM_DFC_E_BAD_VALUE when the current activity does not assign dynamic performers.
	if(! isPerformerAssignmentRequired()) {
	    String[] msg = { "Cannot set dynamic performer names. This task does not require it." };
	    throw new DfException( "DM_DFC_E_BAD_VALUE", msg);
	}
	assertWorkflowObjectNotNull();
	IDfWorkitem workitem = getWorkitem();
	// Without a workitem, as in start mode, performers are set on the workflow. Otherwise they are
	// set on the workitem, and the workflow is then refetched and the cached objects reloaded so
	// later reads see the new performers.
	if( workitem == null) getWorkflow().setPerformers( chooseForPerformerName, perfList);
	else {
	    workitem.setPerformers( chooseForPerformerName, perfList);
	    // refetch the workflow and reload the cached objects
	    getWorkflow().fetch(null);
	    refresh();
	    }
	}


    //--------------------------------------
    public IDfList getDynamicPerformers( int chooseForIndx) throws DfException
    //--------------------------------------
    {
	initDynamicPerfData();
	// Converts the compact index to its act_choose_for position to get the name the workflow
	// stores performers under.
	int indx = m_chooseForActIndices[ chooseForIndx];
	String name = getProcess().getRepeatingString( "act_choose_for", indx);

	assertWorkflowObjectNotNull();
	return getWorkflow().getPerformers( name);
    }


    //--------------------------------------
    public String getChooseForActName( int chooseForIndx) throws DfException
    //--------------------------------------
    {
	initDynamicPerfIndexData();
	// Uses the same mapping as getDynamicPerformers, but needs only the index tables, not the
	// activity objects.
	int indx = m_chooseForActIndices[ chooseForIndx];
	return getProcess().getRepeatingString( "act_choose_for", indx);
    }


    //--------------------------------------
    public int getChooseForUserOrGroup( int chooseForIndx) throws DfException
    //--------------------------------------
    {
	int rtn = 0;
	int type = getChooseForActPerformerType( chooseForIndx);

	// Groups performer types into four kinds: 0 to 3 give 0, 4 to 6 give 1, 8 and 9 give 2, and 10
	// gives 3.
	switch( type) {
	case 0:
	case 1:
	case 2:
	case 3:
	    rtn = 0;
	    break;
	case 4:
	case 5:
	case 6:
	    rtn = 1;
	    break;
	case 8:
	case 9:
	    rtn = 2;
	    break;
	case 10:
	    rtn = 3;
	    break;
	// Type 7 and any value outside 0 to 10 raise DM_DFC_E_BAD_VALUE.
	default:
	    String[] msg = { "Bad performer type value :" + type };
	    throw new DfException( "DM_DFC_E_BAD_VALUE", msg);
	}
	
	return rtn;
    }
    

    //--------------------------------------
    public int getChooseForActCount() throws DfException
    //--------------------------------------
  {
      initDynamicPerfIndexData();
      return m_chooseForActIndices.length;
  }


    //--------------------------------------
    public Collection getRequiredPerformerAssignments() throws DfException
    //--------------------------------------
    {
	Collection rtn = null;

	initDynamicPerfData();
	if( m_performerAssignments != null) {
	    // A read-only view over the cached list, so callers cannot add or remove assignments
	    // through it.
	    rtn = Collections.unmodifiableCollection( m_performerAssignments);
	} else {
	    // Used when the current activity chooses for no activity.
	    rtn = Collections.EMPTY_LIST;
	}
	return rtn;
    }


    //--------------------------------------
    public IPerformerAssignment getPerformerAssignmentByActivityName( String actName) throws DfException
    //--------------------------------------
    {
	initDynamicPerfData();
	if( m_performerAssignments == null) return null;
	int sz = m_performerAssignments.size();
	IPerformerAssignment pa = null;

	for( int i=0; i<sz; i++) {
	    pa = (IPerformerAssignment)m_performerAssignments.get( i);
	    // Linear search that returns the first assignment whose target activity has this name, or
	    // null if none matches.
	    if( pa.getTargetActivityName().equals( actName)) return pa;
	}

	return null;
    }
    
    //==========================================

    //--------------------------------------
    private void initDynamicPerfIndexData() throws DfException
    //--------------------------------------
    {
	// Runs at most once per object, because refresh in this class does not reset these tables.
	if( m_chooseForActIndices == null) {
	    IDfTypedObject process = getProcess();
	    int count = process.getValueCount( "act_choose_for");
	    int indices[] = new int[ count];
	    m_chooseForIndexByNameLookup = new HashMap();
	    int at = 0;
	    for( int i=0; i<count; i++) {
		// Example: act_choose_by is [A, B, A] and the current activity is A. Positions 0 and 2 are
		// kept, their act_choose_for names map to 0 and 1, and m_chooseForActIndices becomes [0,
		// 2].
		if( process.getRepeatingString( "act_choose_by", i).equals( getCurrentActName())) {
		    indices[ i] = i;
		    String chooseForName = process.getRepeatingString( "act_choose_for", i);
		    // If two kept entries share a choose-for name, the later index replaces the earlier
		    // one in the lookup.
		    m_chooseForIndexByNameLookup.put( chooseForName, new Integer( at++));
		} else {
		    indices[ i] = -1;
		}
	    }
	    // The second pass drops the -1 markers and keeps the positions in ascending order.
	    m_chooseForActIndices = new int[ at];
	    if( at > 0) {
		int p = 0;
		for( int i=0; i<count; i++) {
		    if( indices[ i] != -1) {
			m_chooseForActIndices[ p++] = indices[ i];
		    }
		}
	    }
	}
    }


    //--------------------------------------
    private void initDynamicPerfData() throws DfException
    //--------------------------------------
    {
	// With a count of zero this becomes an empty array, and m_performerAssignments stays null.
	if( m_chooseForActObjs == null) {

	    // Also builds the index tables, which the loop below relies on.
	    int count = getChooseForActCount();
	    m_chooseForActObjs = new IDfTypedObject[ count];
	    if( count > 0) {

		//-------------------------------------------------
		// create temporary ObjectId lookup to ensure that
		// we will find all activities with dynamic performer
		// assignment
		//-------------------------------------------------
		Map tmpLkup = new HashMap();
		m_performerAssignments = new ArrayList( count);
		for( int i=0; i<count; i++) {
	      String chooseForActName = getChooseForActName( i);
		  IDfTypedObject process = getProcess();
		  // Records each choose-for activity's definition id: its name is found in r_act_name, and
		  // the id at the same position in r_act_def_id is taken.
		  tmpLkup.put( process.getRepeatingId( "r_act_def_id", 
							    process.findString("r_act_name", chooseForActName)).getId(), 
				              "");
		    PerformerAssignment pa = new PerformerAssignment( i, this);
		    m_performerAssignments.add( pa);
		}
		//-------------------------------------------------
		// match Objectids to ObjectIds from process definitions
		// until all have been accounted (or "count")
		//-------------------------------------------------
		String[] objectIds = (String[])getActNameLookup().keySet().toArray( new String[0]);
		int found = 0;
		//==========================================
		// START ID-based lookup
		int sz = getActCount();
		// Walks the activity ids known to the superclass and stops once all count activities are
		// found, placing each match at the compact index of its name.
		for( int i=0; i<sz && found<count; i++) {
		    String objId = null;
		    if( tmpLkup.containsKey( objId = objectIds[i])) {
			IDfTypedObject obj = getActById( objId);
			int indx = getChooseForActIndex( getActNameById( objId));
			m_chooseForActObjs[ indx] = obj;
			found++;
		    }
		}
	      // END ID-based lookup
	      //==========================================
	    }
	}
    }

    // //////////////////////////////
    //
    // Getters & Setters
    //
    // //////////////////////////////

    public IDfWorkflow getWorkflow() throws DfException {
      // Loads the workflow on demand from the stored id; with no id the result is null.
      if( m_workflowObj == null) setWorkflow( getWorkflowId());
      return m_workflowObj;
    }

    protected IDfId getWorkflowId() {return m_workflowId;}
    protected void setWorkflowId( IDfId id) {m_workflowId = id;}

    public IDfWorkitem getWorkitem() throws DfException {return m_workitemObj;}
    
    public void refresh() throws DfException {
      super.refresh();
      // Both objects are refetched by their own ids so the cached copies reflect the repository
      // after changes.
      if( getWorkflow() != null)  setWorkflow( getWorkflow().getObjectId());
      if( getWorkitem() != null) setWorkitem( getWorkitem().getObjectId());
    }




    
    // //////////////////////////////
    //
    // Utility methods
    //
    // //////////////////////////////
    
    //--------------------------------------
    private void assertWorkflowObjectNotNull() throws DfException
    //--------------------------------------
    {
	// Checks only the id, not whether the object is loaded, since getWorkflow loads it on demand.
	if( getWorkflowId() == null){
	  String[] msg = { "Workflow object not initialized." };
	  throw new DfException( "DM_DFC_E_UNDEFINED", msg);
      }
    }
}
