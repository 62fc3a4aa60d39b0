package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Vector;

/**
 * The WorkflowAuditReport describes workflow information throughout
 * the life of a workflow. This includes initial creation, runtime
 * changes and finally termination/abort of the workflow.
 * <p>
 */
public class WorkflowAuditReport extends WorkflowReport
{
    /**
     * Task audit trail query
     */
    private static final String s_queryTask =
        "select r_object_id, audited_obj_id, event_name, " +
        "event_source, id_1, id_2, id_3, id_4, id_5, r_gen_source, " +
        "string_1, string_2, string_3, string_4, string_5, " +
        "time_stamp, user_name " +
        "from dm_audittrail " +
        "where id_1 = '%1' " +
		"and (event_name like 'dm_%workitem' " +
		"or event_name like 'dm_changestateactivity' " +
		"or event_name = 'dm_portselect' " +
		"or event_name = 'dm_signoff' " +
		"or event_name = 'dm_addnote' " +
		"or event_name = 'dm_setoutputport') " +
        "order by id_2, time_stamp, string_1";

    /**
     * Workflow object id
     */
    private IDfId m_wfId = null;
    
    /**
     * Process object id
     */
    private IDfId m_processId = null;
    
    /**
     * Name of the workflow creator
     */
    private String m_creatorName = null;
    
    /**
     * Name of the workflow supervisor
     */
    private String m_supervisorName = null;
    
    /**
     * Name of the workflow object
     */
    private String m_objectName = null;
    
    /**
     * Runtime state of the workflow
     */
    private int m_runtimeState = -1;
    
    /**
     * Start date of the workflow
     */
    private IDfTime m_startDate = null;
    
    /**
     * End date of the workflow
     */
    private IDfTime m_endDate = null;

    /**
     * Dynamic set of packages defined throughout
     * the lifetime of the workflow
     */
    private Vector m_packageVector = new Vector();

    /**
     * Dynamic set of documents defined throughout
     * the lifetime of the workflow
     */
    private Vector m_docIdVector = new Vector();

    /**
     * Retrieves the instance of a WorkflowReport object based on the
     * IDfCollection object passed in.  Heavy use of the IDfCollection
     * is made since it runs over a series of audit trail entries clearly
     * defined by the current workflow object id.
     * 
     * @param collection Collection object describing each workflow audit trail entry.
     * @param sessionMgr Documentum session manager.
     * @param docbase The name of the docbase where the workflow resides.
     * @return WorkflowReport
     */
    protected static WorkflowAuditReport getInstance(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
    	WorkflowAuditReport auditReport = null;
    	
    	String wfIdString = collection.getString("id_1");
    	 
    	// && binds tighter than ||, so this reads (empty id && next()) || non-empty id. A row
    	// without id_1 is skipped once, and a report is built only if another row exists;
    	// otherwise null is returned.
    	if((wfIdString == null || wfIdString.length() == 0)
    	    && collection.next() || (wfIdString != null && wfIdString.length() != 0)){
    		auditReport = new WorkflowAuditReport(collection, sessionMgr, docbase);
    	}
    	
    	return auditReport;
    }
    
    /**
     * Constructor used to parse each entry in the collection.  The collection
     * is closed once its entire contents is consumed by this workflow; it stays
     * open when an entry of another workflow is reached.
     * 
     * @param collection Collection object describing each workflow audit trail entry.
     * @param sessionMgr Documentum session manager.
     * @param docbase The name of the docbase where the workflow resides.
     */
    private WorkflowAuditReport(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
    	super(sessionMgr, docbase);
    	
    	// Stays true only when the loop runs off the end. A row of another workflow leaves the
    	// collection open on that row for the next getInstance.
    	boolean shouldClose = true;
    	
    	// The first row fixes the workflow and process ids. Rows of one workflow must be
    	// contiguous in the collection, or that workflow is split across several reports.
    	m_wfId = collection.getId("id_1");
    	m_processId = collection.getId("audited_obj_id");
    	
    	do
    	{
			// compareTo returning 0 serves as the id equality test.
			if(m_wfId.compareTo(collection.getId("id_1")) == 0){
				processEntry(collection);
			}else{
				shouldClose = false;
				break;
			}
    	}while(collection.next());
    	
    	if(shouldClose){
    		collection.close();
    	}
    	
    	// The document report is created after all entries are read, scoped to the repository id
    	// taken from the workflow id.
    	m_docReport = new DocumentReport(sessionMgr, docbase, getDocbaseId(getWorkflowId()));
    }

    /**
     * Processes the given audit entry from the WF report
     *
     */    
    protected void processEntry(IDfCollection collection) throws DfException
    {
    	// Events not listed below are ignored. Later rows overwrite earlier ones, so each field
    	// holds the value from the last matching event in collection order.
    	String eventName = collection.getString("event_name");
    	
    	if(eventName.equals("dm_createworkflow")){
    		m_creatorName = collection.getString("user_name");
    		
    		m_supervisorName = collection.getString("string_4");
    		
    		// When the create event has an empty string_4, the supervisor defaults to the creator.
    		if(m_supervisorName == null || m_supervisorName.length() == 0){
    			m_supervisorName = m_creatorName;
    		}
    		
    		m_objectName = collection.getString("string_5");
    		
    		m_runtimeState = 0;
    	}else if(eventName.equals("dm_startworkflow")){
    		m_startDate = collection.getTime("time_stamp");
    		
    		m_runtimeState = 1;
    	}else if(eventName.equals("dm_terminateworkflow") ||
                 eventName.equals("dm_finishworkflow")){
    		// Terminate and finish both give state 2, and abort gives 4. Each one sets the end
    		// date from the row's time_stamp.
    		m_endDate = collection.getTime("time_stamp");
    		
    		m_runtimeState = 2;
    	}else if(eventName.equals("dm_abortworkflow")){
    		m_endDate = collection.getTime("time_stamp");
    		
    		m_runtimeState = 4;
    	}else if(eventName.equals("dm_changeworkflowsupervisor")){
    		m_supervisorName = collection.getString("string_4");
    	}else if(eventName.equals("dm_changestateworkflow")){
    		String state = collection.getString("string_4");
    		
    		// "halted" maps to 3, and any unlisted state text maps to -1.
    		if(state.equals("dormant")){
    			m_runtimeState = 0;
    		}else if(state.equals("running")){
    			m_runtimeState = 1;
    		}else if(state.equals("halted")){ 
				m_runtimeState = 3;
    		}else{ 
    			m_runtimeState = -1;
    		}
    	}else if(eventName.equals("dm_addpackage")){
    		// Add and remove events are both recorded as package events; only the document list
    		// treats them differently.
    		IDfTypedObject typedObject = collection.getTypedObject();
    		m_packageVector.addElement(typedObject);
    		
    		IDfId docId = typedObject.getId("id_5");
    		
    		if(docId != null && !docId.isNull()){
    			// Ids are not deduplicated, so a document added twice is counted twice.
    			m_docIdVector.addElement(docId);
    		}
    	}else if(eventName.equals("dm_removepackage")){
    		IDfTypedObject typedObject = collection.getTypedObject();
    		m_packageVector.addElement(typedObject);
    		
    		// Vector.removeElement drops only the first equal entry and does nothing when there is
    		// no match.
    		m_docIdVector.removeElement(typedObject.getId("id_5"));
    	}
    }

    /**
     * Return the number of package events attached to this report.
     * 
     * @return 
     */
    public int getPackageEventCount()
    {
    	return m_packageVector.size();
    }
    
    /**
     * Retrieve a typed object representing the package audit trail entry desired.
     * This method throws a DfException if 'index' value is not less than the number of 
     * package events. 
     *  
     * @param index Element desired within the composition of package events
     * @return   
     * @exception DfException
     */
    public IDfTypedObject getPackageEvent(int index) throws DfException
    {
    	// Only the upper bound is checked here. A negative index reaches elementAt, which throws
    	// ArrayIndexOutOfBoundsException.
    	if(index >= getPackageEventCount())
    		throw new DfException(518, String.valueOf(index));
    
    	return (IDfTypedObject)m_packageVector.elementAt(index);
    }

    /**
     * Retrieves the object id of the workflow.
     *
     * @exception DfException   
     * @return IDfId
     */   
    public IDfId getWorkflowId() throws DfException
    {
    	return m_wfId;
    }

    /**
     * Retrieves the object id of the process of the workflow.
     * 
     * @exception DfException
     * @return IDfId
     */
     
    public IDfId getProcessId () throws DfException
    {
    	return m_processId;
    }

    /**
     * Retrieves the user name of the workflow creator.
     * 
     * @exception DfException 
     * @return  String 
     */

    public String getCreatorName() throws DfException
    {
    	return m_creatorName;
    }

     /**
     * Retrieves the user name of the workflow supervisor.
     * 
     * @exception DfException
     * @return String
     */
    public String getSupervisorName() throws DfException
    {
    	return m_supervisorName;
    }

    /**
     * Retrieves the name of the workflow.
     * 
     * @exception DfException
     * @return String
     */
     
    public String getWorkflowName() throws DfException
    {
    	return m_objectName;
    }
    
    /**
     * Retrieves the current state of the workflow.
     * 
     * @exception DfException
     * @return int
     */
     
    public int getRuntimeState() throws DfException
    {
    	return m_runtimeState;
    }
    
    /**
     * Retrieves the workflow start dates.
     * 
     * @exception DfException
     * @return IDfTime
     */
     
    public IDfTime getStartDate() throws DfException
    {
    	return m_startDate;
    }
    
    /**
     * Retrieves the workflow end date.
     * 
     * @exception DfException
     * @return IDfTime
     */
     
    public IDfTime getEndDate() throws DfException
    {
    	return m_endDate;
    }

    /**
     * Retrieves a null aliasSet id.
     * 
     * @exception DfException 
     * @return IDfId
     */
     
    public IDfId getAliasSetId() throws DfException
    {
    	// An audit report carries no current activities, so this and the getCurrentAct accessors
    	// below return fixed null or zero values whatever the index.
    	return null;
    }
    
    /**
     * Return a count of 0.
     * 
     * @exception DfException 
     * @return int
     */
     
    public int getCurrentActCount() throws DfException
    {
    	return 0;
    }

    /**
     * Retrieves a null current activity id.
     * 
     * @param nIndex The index of the activity.
     * @exception DfException
     * @return IDfId
     */
     
    public IDfId getCurrentActId(int nIndex) throws DfException
    {
    	return null;
    }
    
    /**
     * Returns a null current activity name
     * 
     * @param nIndex The index of the activity.
     * @exception DfException
     * @return String
     */
    public String getCurrentActName(int nIndex) throws DfException
    {
    	return null;
    }
    
    /**
     * Returns a sequence number of 0 for the current activity.
     * 
     * @param nIndex The index of the activity.
     * @exception DfException
     * @return int
     */
    public int getCurrentActSeqNo(int nIndex) throws DfException
    {
	    return 0;
    }
    
    /**
     * Retrieves a state of 0 for the current activity.
     * 
     * @param nIndex The index of the activity.
     * @exception DfException
     * @return int
     */
     
    public int getCurrentActState(int nIndex) throws DfException
    {
    	return 0;
    }
    
    /**
     * Return a null predecessor timer value.
     * 
     * @param nIndex The index of the activity.
     * @exception DfException 
     * @return IDfTime
     */
    public IDfTime getCurrentActPreTimer(int nIndex) throws DfException
    {
    	return null;
    }
    
    /**
     * Return a null successor timer value.
     * 
     * @param nIndex The index of the activity.
     * @exception DfException 
     * @return IDfTime
     */
     
    public IDfTime getCurrentActPostTimer(int nIndex) throws DfException
    {
    	return null;
    }

    /**
     * Retrieves the number of distinct documents.
     * 
     * @exception DfException
     * @return int
     */
    
   public int getDocumentCount() throws DfException
   {
   	return m_docIdVector.size();
   }

   /**
    * Retrieves the object id of the indicated document.
    * 
    * @param nIndex The index of the document package.
    * @exception DfException
    * @return IDfId
    */
   public IDfId getDocumentObjectId(int nIndex) throws DfException
   {
   	// Both bounds are checked, with the same error code as getPackageEvent.
   	if(nIndex < 0 || nIndex >= getDocumentCount())
   		throw new DfException(518, String.valueOf(nIndex));
   
   	return (IDfId)m_docIdVector.elementAt(nIndex);
   }
   
    /**
     * Retrieves the name of the indicated document.
     * 
     * @param nIndex The index of the document package.
     * @exception DfException 
     * @return String
     */
     
    public String getDocumentObjectName(int nIndex) throws DfException
    {
    	// The document name, type, content type and label getters all pass through
    	// getDocumentObjectId, so they share its bounds check.
    	IDfId docId = getDocumentObjectId(nIndex);
    	
    	return m_docReport.getDocumentObjectName(docId);
    }
    
    /**
     * Retrieves the object type of the indicated document.
     * 
     * @param nIndex The index of the document package.
     * @exception DfException
     * @return String
     */
     
    public String getDocumentObjectType(int nIndex) throws DfException
    {
    	IDfId docId = getDocumentObjectId(nIndex);
    	
    	return m_docReport.getDocumentObjectType(docId);
    }
    
    /**
     * Retrieves the content type of the indicated document.
     * 
     * @param nIndex The index of the document package.
     * @exception DfException
     * @return String
     */
     
    public String getDocumentContentType(int nIndex) throws DfException
    {
    	IDfId docId = getDocumentObjectId(nIndex);
    	
    	return m_docReport.getDocumentContentType(docId);
    }
    
    /**
     * Returns a string of comma delimited version labels of the indicated document.
     * 
     * @param nIndex The index of the document package.
     * @exception DfException 
     * @return String
     */

    public String getDocumentVersionLabels(int nIndex) throws DfException
    {
    	IDfId docId = getDocumentObjectId(nIndex);
    	
    	return m_docReport.getDocumentVersionLabels(docId);
    }

    /**
     * Retrieves the task reports built from the task audit trail entries of this workflow.
     * 
     * @exception DfException
     * @return ITaskReportCollection
     */
     
    public ITaskReportCollection getTaskReports() throws DfException
    {
    	ITaskReportCollection collection = null;

    	getActivitiesForProcess();

    	// Only %1 is filled, with the workflow id. Rows are ordered by id_2 and then time_stamp,
    	// and the TaskAuditReportCollection constructor relies on this order to collect the
    	// leading rows before any others.
    	String qString = DfUtil.substStringParams(s_queryTask, getWorkflowId().toString(), null, null);
    	
    	IDfCollection dfCollection = runQuery(qString);
    	
    	// The constructor already reads from dfCollection and closes it when it holds no rows.
    	collection = new TaskAuditReportCollection(this, dfCollection, m_sessionMgr, m_docbase);
    	
    	return collection;
    }
}
