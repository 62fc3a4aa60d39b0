package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * Each instance of this class is used to encapsulate details
 * of a unique audit trail entry, which is created for some activity
 * being performed on a workflow.
 */
public class WorkflowAuditTrail extends ReportObject implements IWorkflowAuditTrail
{
    /**
     * This is the typed object representation of the audit trail entry.
     */	
    protected IDfTypedObject m_typedObj = null;
    
    /**
     * Reference to a DocumentReport, which is used to fetch specific
     * document properties given a document object id.
     */
    protected DocumentReport m_docReport = null;

    /**
     * Advances the collection and wraps the next audit trail entry.
     * A null trail is returned when there are no audit trail entries left.
     *  
     * @param collection Collection object describing the workflow audit trail entry.
     * @param sessionMgr Documentum session manager.
     * @param docbase The name of the docbase where the workflow resides.
     */
    protected static WorkflowAuditTrail getInstance(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
        WorkflowAuditTrail auditTrail = null;
        
        // Each call consumes exactly one row of the shared collection, so callers loop until null
        // is returned. The constructor reads the row that next() has just made current, so it must
        // never run before next() has returned true.
        if(collection.next()){
            auditTrail = new WorkflowAuditTrail(collection, sessionMgr, docbase);
        }
    	
    	return auditTrail;
    }
    
    /**
     * Constructor initializes the ReportObject.
     * 
     * @param collection Collection object describing the workflow audit trail entry.
     * @param sessionMgr Documentum session manager.
     * @param docbase The name of the docbase where the workflow resides.
     * @throws DfException
     */
    private WorkflowAuditTrail(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
    	super(sessionMgr, docbase);
    	
    	m_typedObj = collection.getTypedObject();
    	
    	if(m_typedObj != null){
			// This must follow the assignment of m_typedObj, because getWorkflowId() reads
			// event_name and id_1 from it. For an event that getEventType() does not recognize,
			// getWorkflowId() yields null, and that null is what reaches getDocbaseId().
			m_docReport = new DocumentReport(sessionMgr, docbase, getDocbaseId(getWorkflowId()));
		}else{
			// A null typed object makes the entry unusable, because every accessor dereferences
			// m_typedObj. Throwing here keeps m_typedObj and m_docReport non-null for the object's
			// lifetime.
			throw new DfException(513);
	 	}
    }
    
    /**
     * Returns the name of the next activity selected during a dm_portselect or
     * a dm_setoutputport operation.  A lookup is made into the process definition
     * using the selected output port and current activity name to find the correct
     * next activity.
     * 
     * @return String
     */
    
    protected String findSelectedNextActivity() throws DfException
    {
        String nextTaskName = null;
        
        String outputPort = getOutputPort();
        
        String taskName = getTaskName();

        // Only events 14 and 24 yield a port, so past this check the entry is known to be a port
        // selection. That guarantees getProcessId() returns audited_obj_id and getTaskName() reads
        // string_2. When there is no port, null is returned without opening a session.
        if(outputPort == null || outputPort.length() == 0)
                return nextTaskName;
       
       	IDfSession session = getSession();
       	
       	try{
           	// The audited object of a port-selection entry is treated as the process definition.
           	// The cast fails with ClassCastException if that object is not an IDfProcess.
           	IDfProcess process = (IDfProcess) session.getObject(getProcessId());
           	int processLinkCount =  process.getProcessLinkCount();
           	
           	for(int i=0; i<processLinkCount; i++){
               	String fromActivity = process.getLinkSrcActivity(i);
				String fromOutputPort = process.getLinkSrcPort(i);
            	
               	// The first link whose source activity and source port both match wins, and later
               	// links are not examined. If no link matches, null is returned. Both comparisons
               	// are exact and case-sensitive.
               	if(taskName.equals(fromActivity) && outputPort.equals(fromOutputPort)){
                   	nextTaskName = process.getLinkDestActivity(i);
                   	break;
               	}
           	}
       	}finally{
         	// Running in finally returns the session even when getObject() or a link accessor
         	// throws. No process data is read after this point.
         	releaseSession(session);
         	session = null;
       	}
       
       	return nextTaskName;
    }
    
    /**
     * Indicates whether this audit trail event has an activity
     * associated with it.
     *
     * @return boolean
     */
    protected boolean isTaskEvent() throws DfException
    {
        boolean isTaskEvent = false;
        
        // Codes 2-6, 10, 12, 14-19, 22-24 and 29 count as task events, and their id_2 and string_2
        // are read as work item and activity data. Workflow-level codes (1, 7-9, 11, 13, 20, 21,
        // 25-28) and the unknown code -1 do not count. Adding an event code to getEventType()
        // needs a matching decision here.
        int event_type = getEventType();
        
        // event type codes as assigned by getEventType()
        if(event_type == 2 || event_type == 3 ||
           event_type == 4 || event_type == 5 ||
           event_type == 6 ||
           event_type == 10 || event_type == 12 ||
           event_type == 14 || event_type == 15 ||
           event_type == 16 || event_type == 29 ||
           event_type == 17 || event_type == 24 ||
           event_type == 18 || event_type == 19 || event_type == 22 || event_type == 23 )
        	isTaskEvent = true;

	return isTaskEvent;
    }            
    
    /**
     * Serves a function similar to the IDfWorkflowReport getRuntimeState()
     * method.  This method allows you to decide the type of audit trail you are
     * processing and retrieve information accordingly.  Unknown events yield -1.
     * 
     * @return int
     */

    public int getEventType() throws DfException
    {
    	// -1 stays the result for any event name that is not listed below. Every accessor gated on
    	// a specific code then returns its default.
    	int value = -1;
    	String eventName = getEventName();
    	
    	// Names are matched exactly and case-sensitively. Codes are not assigned in branch order
    	// (25 and 28 appear before 14), so they must not be treated as ordinals. Both
    	// dm_finishworkflow and dm_terminateworkflow map to 13. This mapping is recomputed on
    	// every call, and most accessors call it at least once.
    	if (eventName.equals("dm_abortworkflow"))
    		value = 1;
    	else if (eventName.equals("dm_addnote"))
    		value = 2;
    	else if (eventName.equals("dm_addpackage"))
    		value = 3;
    	else if (eventName.equals("dm_autotransactivity"))
    		value = 4;
    	else if (eventName.equals("dm_changedactivityinstancestate"))
    		value = 5;
    	else if (eventName.equals("dm_changestateactivity"))
    		value = 6;
    	else if (eventName.equals("dm_changestateprocess"))
    		value = 7;
    	else if (eventName.equals("dm_changestateworkflow"))
    		value = 8;
    	else if (eventName.equals("dm_changeworkflowsupervisor"))
    		value = 9;
    	else if (eventName.equals("dm_completedworkitem"))
    		value = 10;
    	else if (eventName.equals("dm_createworkflow"))
    		value = 11;
    	else if (eventName.equals("dm_delegatedworkitem"))
    		value = 12;
    	else if (eventName.equals("dm_finishworkflow") ||
    			 eventName.equals("dm_terminateworkflow"))
    		value = 13;
    	else if (eventName.equals("dm_install"))
    		value = 25;
    	else if (eventName.equals("dm_invalidate"))
    		value = 28;
    	else if (eventName.equals("dm_portselect"))
    		value = 14;
    	else if (eventName.equals("dm_removenote"))
    		value = 15;
    	else if (eventName.equals("dm_removepackage"))
    		value = 16;
    	else if (eventName.equals("dm_repeatworkitem"))
    		value = 29;
    	else if (eventName.equals("dm_selectedworkitem"))
    		value = 17;
    	else if (eventName.equals("dm_setoutputport"))
    		value = 24;
    	else if (eventName.equals("dm_signoff"))
    		value = 18;
    	else if (eventName.equals("dm_startedworkitem"))
    		value = 19;
    	else if (eventName.equals("dm_startworkflow"))
    		value = 20;
    	else if (eventName.equals("dm_uninstall"))
    		value = 26;
    	else if (eventName.equals("dm_validate"))
    		value = 27;
    	else if (eventName.equals("dm_waitingonevent"))
    		value = 21;
        else if (eventName.equals("dm_autodelegate_failure"))
                value = 22;
        else if (eventName.equals("dm_wf_resolve_failure"))
                value = 23;
        
	return value;
    }
    
   /**
    * Retrieves the type of the entry.
    * 
    * @return String
    */
    public String getEventName() throws DfException
    {
        return m_typedObj.getString("event_name");
    }
   
   /**
    * Retrieves the time of the entry.
    * 
    * @return IDfTime
    */
    public IDfTime getTime() throws DfException
    {
        return m_typedObj.getTime("time_stamp");
    }
    
   /**
    * Retrieves the user performing the audited task.
    * 
    * @return String
    */
    public String getUserName() throws DfException
    {
        return m_typedObj.getString("user_name");
    }
               
   /**
    * Retrieves the IDfId of a process that took part in the audited task.<br>
    * This method retrieves a value for every recognized event type.
    * 
    * @return IDfId
    */
    public IDfId getProcessId() throws DfException
    {
        IDfId processId = null;
        
        // Verify the event type first
        if(getEventType() != -1){
            // Every recognized event reads audited_obj_id as the process id. Only the unknown code
            // -1 yields null.
            processId = getAuditedObjectId();
        }
        
        return processId;
    }
    
   /**
    * Retrieves the IDfId of the workflow to which a work item belongs.<br>
    * This method retrieves a value for every recognized event type.
    * 
    * @return IDfId
    */
    public IDfId getWorkflowId() throws DfException
    {
        IDfId workflowId = null;

        // Verify the event type first
    	if(getEventType() != -1){
            // Every recognized event reads id_1 as the workflow id. The constructor relies on this
            // when choosing the docbase id for m_docReport.
            workflowId = getId1();
        }
        
        return workflowId;
    }
    
   /**
    * Retrieves the IDfId  of the work item on which some task was performed.<br>
    * This method retrieves values for task events only.
    * 
    * @return IDfId
    */
    public IDfId getWorkitemId() throws DfException
    {
        IDfId workitemId = null;

        // If this is a report for a task event
        if(isTaskEvent()){
            // Non-task events yield null even if id_2 is populated.
            workitemId = getId2();
        }
        
	return workitemId;
    }
    
   /**
    * Retrieves the sequence number of a work item within a process.<br>
    * This method retrieves values for task events other than sign-offs.
    * 
    * @return int
    */
    public int getActSeqNumber() throws DfException
    {
        int activitySequence = -1;
     
        // If this is a report for a task event
    	if(isTaskEvent() && getEventType() != 18){
            // Sign-offs are excluded because for event 18 string_1 carries the sign-off user name,
            // not a number (see getSignoffUserName). For other task events string_1 must hold a
            // decimal integer, e.g. "3" gives 3. Any other text throws NumberFormatException,
            // which is not a DfException.
            activitySequence = Integer.parseInt(getString1());
        }
        
    	return activitySequence;
    }
    
   /**
    * Returns the name of the task this work item is associated with.<br>
    * This method retrieves values for task events; for sign-offs the name
    * is taken from string_3.
    * 
    * @return String
    */   	
    public String getTaskName() throws DfException
    {
        String taskName = null;

        // The sign-off test must come first. Event 18 is also a task event, so checking
        // isTaskEvent() first would return string_2 instead of string_3.
        if(getEventType()==18)
        {
              taskName = getString3();
         }
        else if(isTaskEvent())
        {
            taskName = getString2();
        }
           
      	return taskName;
    }
    
   /**
    * Returns the name of the workflow.<br>
    * This method retrieves values for the dm_createworkflow event only.
    * 
    * @return String
    */       	
    public String getWorkflowName() throws DfException
    {
        String workflowName = null;

        if(getEventType() == 11){
            // The workflow name is read only for dm_createworkflow entries. Any other event gives
            // null.
            workflowName = getString5();
        }

        return workflowName;
    }

   /**
    * Returns the name of the supervisor of the workflow.<br>
    * This method retrieves values for the dm_createworkflow event only.
    * 
    * @return String
    */
    public String getSupervisorName() throws DfException
    {
        String supervisorName = null;

        if(getEventType() == 11){
            supervisorName = getString4();
			
            // An empty or null string_4 on a create-workflow entry falls back to the user who
            // wrote the entry.
            if(supervisorName == null || supervisorName.length() == 0){
                supervisorName = getUserName();
            }
        }

        return supervisorName;
    }

   /**
    * Returns the object id of the document the audited action was taken upon.<br>
    * This method retrieves values for the dm_addpackage, dm_removepackage
    * and dm_signoff events.
    * 
    * @return IDfId
    */
    public IDfId getDocumentObjectId() throws DfException
    {
        IDfId documentObjectId = null;
       
        int eventType = getEventType();
       
        if(eventType == 18 ||
           eventType == 3 ||
           eventType == 16){
            // id_5 is shared across event types. It holds a document for 3, 16 and 18, a note for
            // 2 and 15, and an auto-method result for 10. Its meaning therefore depends on the
            // event type checked here.
            documentObjectId = getId5();
        }
        
        return documentObjectId;
    }
            
   /**
    * Returns the document name of the audited action.<br>
    * This method retrieves values based on the result from getDocumentObjectId().
    * 
    * @return String
    */
    public String getDocumentObjectName() throws DfException
    {
        IDfId documentId = getDocumentObjectId();
        
        // For events other than 3, 16 and 18, documentId is null and is passed on unchanged. The
        // same holds for the other document lookups below. m_docReport itself is always set,
        // because the constructor throws when it cannot create it.
        return m_docReport.getDocumentObjectName(documentId);
    }
    
   /**
    * Returns the object type of the document the audited action was taken upon.<br>
    * This method retrieves values based on the result from getDocumentObjectId().
    * 
    * @return String
    */
    public String getDocumentObjectType() throws DfException
    {
        IDfId documentId = getDocumentObjectId();
        
        return m_docReport.getDocumentObjectType(documentId);
    }
    
   /**
    * Returns the content type of the document the audited action was taken upon.<br>
    * This method retrieves values based on the result from getDocumentObjectId().
    * 
    * @return String
    */
    public String getDocumentContentType() throws DfException
    {
    	IDfId documentId = getDocumentObjectId();
        
    	return m_docReport.getDocumentContentType(documentId);
    }
    
   /**
    * Returns a comma delimited string of the version labels of the
    * document the audited action was taken upon.<br>
    * This method retrieves values based on the result from getDocumentObjectId().
    * 
    * @return String
    */
    public String getDocumentVersionLabels() throws DfException
    {
        IDfId documentId = getDocumentObjectId();
        
        return m_docReport.getDocumentVersionLabels(documentId);
    }   
        
   /**
    * Returns the package name the audited action was taken upon.<br>
    * This method retrieves values for the dm_addpackage and dm_removepackage events.
    * 
    * @return String
    */   	
    public String getPackageName() throws DfException
    {
        String packageName = null;
        
        int eventType = getEventType();
        
        if(eventType == 3 || eventType == 16){
            // string_5 is also shared. It holds the workflow name (11), package name (3, 16), note
            // persistence flag (2, 15), output port (14, 24), previous supervisor (9) and return
            // value (10).
            packageName = getString5();
        }
        
        return packageName;
    }

   /**
    * Returns the object id of the note that was either attached or
    * removed from a work item.<br>
    * This method retrieves values for the dm_addnote and dm_removenote events.
    * 
    * @return IDfId
    */   	
    public IDfId getNoteObjectId() throws DfException
    {
        IDfId noteObjectId = null;
       
        int eventType = getEventType();
        
        if(eventType == 2 || 
           eventType == 15){
            noteObjectId =  getId5();
        }
        
        return noteObjectId;
    }
      
   /**
    * Returns the message string of the note.<br>
    * This method retrieves values based on the result from getNoteObjectId().
    * 
    * @return String
    */   	
    public String getNoteMessage() throws DfException
    {
        String commentMessage = null;
        
        IDfId noteObjectId = getNoteObjectId();
        
        // Both checks are needed. A null id means the event is not a note event, while an id that
        // isNull() means id_5 was empty. In either case no content lookup is made.
        if(noteObjectId != null && !noteObjectId.isNull()){
            commentMessage = getObjectContent(noteObjectId);
        }
      
        return commentMessage;
    }
    
   /**
    * Returns a boolean indicating whether or not the note is persistent.<br>
    * This method retrieves values for the dm_addnote and dm_removenote events.
    * 
    * @return boolean
    */   	
    public boolean isNotePersistent() throws DfException
    {
        boolean isPersistent = false;
        
        int eventType = getEventType();
       
        if(eventType == 2 || 
           eventType == 15){
            // Only "T" or "t" counts as persistent, and any other text gives false. Outside events
            // 2 and 15, false is returned without reading string_5.
            isPersistent = getString5().equalsIgnoreCase("T");
        }
            
        return isPersistent;
    }
      
   /**
    * Returns the name of the output port selected during a dm_portselect or
    * a dm_setoutputport operation.
    * 
    * @return String
    */ 	
    public String getOutputPort() throws DfException
    {
        String outputPort = null;
       
        int eventType = getEventType();
       
        if(eventType == 14 || 
           eventType == 24){
            outputPort = getString5();
        }
        
        return outputPort;
    }
      
   /**
    * Returns the name of the next activity selected during a dm_portselect or
    * a dm_setoutputport operation.<br>
    * This method retrieves values based on the result from getOutputPort().
    * 
    * @return String
    */ 	
    public String getOutputActivityName() throws DfException
    {
        String outputActivityName = null;
      
        int eventType = getEventType();
       
        if(eventType == 14 ||
           eventType == 24){
            // The lookup opens and releases a repository session on every call, so callers that
            // need the value more than once should keep the result.
            outputActivityName = findSelectedNextActivity();
        }

        return outputActivityName;
    }
      
   /**
    * Returns the previous state of the object this action was taken upon.<br>    
    * This method retrieves values for the dm_changedactivityinstancestate,
    * dm_changestateactivity, dm_changestateprocess and dm_changestateworkflow events.
    * 
    * @return String
    */ 	
    public String getPreviousState() throws DfException
    {
        String previousState = null;
       
        int eventType = getEventType();
       
        if(eventType == 5 ||
           eventType == 6 ||
           eventType == 7 ||
           eventType == 8){
            // string_3 holds the previous state only for codes 5-8. For sign-offs the same field
            // holds the task name.
            previousState = getString3();
        }

        return previousState;
    }
    
   /**
    * Returns the state the object was changed to.<br>
    * This method retrieves values for the dm_changedactivityinstancestate,
    * dm_changestateactivity, dm_changestateprocess and dm_changestateworkflow events.
    * 
    * @return String
    */
    public String getNewState() throws DfException
    {
        String newState = null;
       
        int eventType = getEventType();
       
        if(eventType == 5 ||
           eventType == 6 ||
           eventType == 7 ||
           eventType == 8){
            newState = getString4();
        }
        return newState;
    }
    
   /**
    * Returns the name of the previous supervisor.<br>
    * This method retrieves values for the dm_changeworkflowsupervisor event only.
    * 
    * @return String
    */
    public String getPreviousSupervisorName() throws DfException
    {
        String previousSupervisorName = null;

        if(getEventType() == 9){
            // For a supervisor change, the previous name is in string_5 and the new one is in
            // string_4, which is the reverse of the state-change layout.
            previousSupervisorName = getString5();
        }
        
        return previousSupervisorName;
    }
    
   /**
    * Returns the name of the new supervisor.<br>
    * This method retrieves values for the dm_changeworkflowsupervisor event only.
    * 
    * @return String
    */	
    public String getNewSupervisorName() throws DfException
    {
        String newSupervisorName = null;

        if(getEventType() == 9){
            newSupervisorName = getString4();
        }
        
        return newSupervisorName;
    }
    
   /**
    * Returns the object id of the result of an auto method execution.<br>
    * This method retrieves values for the dm_completedworkitem event only.
    * 
    * @return IDfId
    */	
    public IDfId getAutoMethodExecResultId() throws DfException
    {
        IDfId autoMethodExecutionResultId = null;

        if(getEventType() == 10){
            autoMethodExecutionResultId = getId5();
        }
        
        return autoMethodExecutionResultId;
    }
    
   /**
    * Returns the result of the auto method execution.<br>
    * This method retrieves values based on the result from getAutoMethodExecResultId().
    * 
    * @return String
    */	
    public String getAutoMethodExecResult() throws DfException
    {
        String autoMethodExecutionResult = null;
        
        IDfId autoMethodExecResultId = getAutoMethodExecResultId();
        
        // This follows the same rule as notes. Content is fetched only for a completed work item
        // whose id_5 holds a real id.
        if(autoMethodExecResultId != null && !autoMethodExecResultId.isNull()){
            autoMethodExecutionResult = getObjectContent(autoMethodExecResultId);
        }

        return autoMethodExecutionResult;
    }
      
   /**
    * Returns the return value of an auto method execution.<br>
    * This method retrieves values for the dm_completedworkitem event only.
    * 
    * @return int
    */	
    public int getReturnValue() throws DfException
    {
        int returnValue = 0;

        if(getEventType() == 10){
            // Zero is also the result for every event other than 10, so a returned 0 cannot tell
            // "not applicable" from a real zero. For event 10, string_5 must parse as an int, e.g.
            // "-5" gives -5. Otherwise a NumberFormatException escapes.
            returnValue = Integer.parseInt(getString5());
        }
        
        return returnValue;
    }
      
   /**
    * Returns the user who signed off the activity.<br>   
    * This method retrieves values for the dm_signoff event only.
    * 
    * @return String
    */	
    public String getSignoffUserName() throws DfException
    {
        String signoffUserName = null;
     
        // if this is a sign-off
        if(getEventType() == 18){
            // Reading string_1 here is the same as getString1(). For sign-offs this field is a
            // user name, which is why getActSeqNumber() skips event 18.
            signoffUserName = m_typedObj.getString("string_1");
        }
        
        return signoffUserName;
    }
      
   /**
    * Returns the audited object id as specified in dm_audittrail property.<br>
    * 
    * @return IDfId
    */	
    public IDfId getAuditedObjectId() throws DfException
    {
        return m_typedObj.getId("audited_obj_id");
    }
     
   /**
    * Returns the event source for the audited action as specified in dm_audittrail property.
    * 
    * @return String
    */	
    public String getEventSource() throws DfException
    {
        return m_typedObj.getString("event_source");
    }
    
   /**
    * Returns id_1 attribute of the audit entry.
    *  
    * @return IDfId
    */	
    public IDfId getId1() throws DfException
    {
        return m_typedObj.getId("id_1");
    }
   
   /**
    * Returns id_2 attribute of the audit entry.
    *  
    * @return IDfId
    */   
    public IDfId getId2() throws DfException
    {
        return m_typedObj.getId("id_2"); 
    }

   /**
    * Returns id_3 attribute of the audit entry.
    *  
    * @return IDfId
    */	
    public IDfId getId3() throws DfException
    {
        return m_typedObj.getId("id_3"); 
    }

   /**
    * Returns id_4 attribute of the audit entry.
    *  
    * @return IDfId
    */	
    public IDfId getId4() throws DfException
    {
        return m_typedObj.getId("id_4"); 
    }

   /**
    * Returns id_5 attribute of the audit entry.
    *  
    * @return IDfId
    */	
    public IDfId getId5() throws DfException
    {
        return m_typedObj.getId("id_5"); 
    }
      
   /**
    * Returns string_1 attribute of the audit entry.
    * 
    * @return String
    */ 
    public String getString1() throws DfException
    {
        return m_typedObj.getString("string_1");
    }
            
   /**
    * Returns string_2 attribute of the audit entry.
    * 
    * @return String
    */ 	
    public String getString2() throws DfException
    {
        return m_typedObj.getString("string_2");
    }
            
   /**
    * Returns string_3 attribute of the audit entry.
    * 
    * @return String
    */ 	
    public String getString3() throws DfException
    {
        return m_typedObj.getString("string_3"); 
    }

   /**
    * Returns string_4 attribute of the audit entry.
    * 
    * @return String
    */ 	
    public String getString4() throws DfException
    {
        return m_typedObj.getString("string_4");
    }

   /**
    * Returns string_5 attribute of the audit entry.
    * 
    * @return String
    */ 	
    public String getString5() throws DfException
    {
        return m_typedObj.getString("string_5");
    }

   /**
    * Returns the chronicle_id of the audited object. 
    *  
    * @return IDfId
    */	
    public IDfId getChronicleId() throws DfException
    {
    	return m_typedObj.getId("chronicle_id");
    }

   /**
    * Returns the object name of the audited object.
    *  
    * @return String
    */	
    public String getObjectName() throws DfException
    {
    	return m_typedObj.getString("object_name");
    }

   /**
    * Returns the version label(s) of the audited object.
    *  
    * @return String
    */	
    public String getVersionLabel() throws DfException
    {
    	return m_typedObj.getString("version_label");
    }

   /**
    * Returns the object type of the audited object.
    *  
    * @return String
    */	
    public String getObjectType() throws DfException
    {
    	return m_typedObj.getString("object_type");
    }

   /**
    * Returns the event description as specified in dm_audittrail property.<br>
    * 
    * @return String
    */	
    public String getEventDescription() throws DfException
    {
    	return m_typedObj.getString("event_description");
    }

   /**
    * Returns the policy_id attached with the audited object.<br> 
    * 
    * @return IDfId
    */	
    public IDfId getLifecycleId() throws DfException
    {
    	return m_typedObj.getId("policy_id");
    }

   /**
    * Returns the lifecycle state of the audited object.
    * 
    * @return String
    */	
    public String getCurrentLifecycleState() throws DfException
    {
    	return m_typedObj.getString("current_state");
    }

   /**
    * Returns event session id as specified in dm_audittrail property.<br>
    * 
    * @return IDfId
    */	
    public IDfId getEventSessionId() throws DfException
    {
    	return m_typedObj.getId("session_id");
    }
    
   /**
    * Returns time when the audit entry was created.
    * This time is expressed in UTC time.  
    * 
    * @return IDfTime
    */	
    public IDfTime getTimeUTC() throws DfException
    {
    	return m_typedObj.getTime("time_stamp_utc");
    }

   /**
    * Returns application code as specified in dm_audittrail property.
    * 
    * @return String
    */	
    public String getApplicationCode() throws DfException
    {
    	return m_typedObj.getString("application_code");
    }

   /**
    * Returns controlling application code as specified in dm_audittrail property.
    * 
    * @return String
    */	
    public String getControllingApplicationCode() throws DfException
    {
    	return m_typedObj.getString("controlling_app");
    }

   /**
    * Returns attribute list as specified in dm_audittrail property.
    * 
    * @return String
    */	
    public String getAttributeList() throws DfException
    {
    	return m_typedObj.getString("attribute_list");
    }

   /**
    * Returns attribute list id as specified in dm_audittrail property.
    * 
    * @return IDfId
    */	
    public IDfId getAttributeListId() throws DfException
    {
    	return m_typedObj.getId("attribute_list_id");
    }
}
