/*
 * Builds an audit report for one work item by reading consecutive rows of an audit-trail
 * collection. getInstance moves to a row that has a work item id and runs the private constructor.
 * The constructor reads the task identity from that row and passes each following row for the same
 * work item and performer to processEntry. It stops at the first row that differs, leaving the
 * collection on that row, or closes the collection when no rows remain. createPackages then
 * rebuilds package contents as of the receipt date, and checkEvents applies separate failure and
 * note events; both use fields the row loop has already filled.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Hashtable;
import java.util.Vector;

public class TaskAuditReport extends TaskReport
{
  protected String             m_taskName = null;
  protected IDfId              m_workitemObjectId = null;
  /**
   * Stays -1 unless the first row or a started event supplies a sequence number; checkEvents
   * compares it against each event's string_1.
   */
  protected int                m_actSeqno = -1;
  protected int                m_runtimeState = -2;
  protected int                m_returnValue = 0;
  protected String             m_sentFromUser = null;
  protected String             m_performerName = null;
  protected IDfId              m_automaticExecutionLogId = null;
  protected IDfTime            m_receivedDate = null;
  protected IDfTime            m_startDate = null;
  protected IDfTime            m_endDate = null;
  protected IDfTime            m_signoffDate = null;
  protected String             m_signoffUserName = null;
  /**
   * m_pkgVector and m_pkgHash hold the same PackageAuditReport objects: the vector keeps the
   * activity's package order, and the hash maps each package name to its report so duplicate names
   * are skipped.
   */
  protected Vector             m_pkgVector = new Vector();
  protected Hashtable          m_pkgHash = new Hashtable();

  ///////////////////////////////////////////////////////////////////////////
  // Static functions to manage instances of TaskAuditReport.
  ///////////////////////////////////////////////////////////////////////////

  protected static TaskAuditReport getInstance(WorkflowReport wfReport, IDfCollection collection,
                                               Vector eventVector,
                                               TaskReport prevTaskReport,
                                               IDfSessionManager sessMgr,
                                               String docbaseName)
                                        throws DfException
  {
    boolean stop;
    TaskAuditReport taskAuditReport = null;
    IDfTypedObject obj = (IDfTypedObject)collection.getTypedObject();
    String workitemId = obj.getString("id_2");
    stop = false;
    // Returns null when the current row has no work item id and no next row exists; when another
    // row follows, the report is built from that next row instead.
    if (workitemId == null || workitemId.length() == 0)
    {
      if (collection.next())
        stop = true;
    }
    else
      stop = true;
    if (stop)
      taskAuditReport = new TaskAuditReport(wfReport, collection, eventVector, prevTaskReport, sessMgr, docbaseName);
    return taskAuditReport;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////////////////////////////

  private TaskAuditReport(WorkflowReport wfReport, IDfCollection collection,
                          Vector eventVector, TaskReport prevTaskReport,
                          IDfSessionManager sessMgr,
                          String docbaseName)
                   throws DfException
  {
    super(wfReport, sessMgr, docbaseName);
    boolean lastRow = false;
    m_selectedPort = new Vector();
    m_selectedNextTaskNames = new Vector();
    IDfTypedObject obj = (IDfTypedObject)collection.getTypedObject();
    String eventName = obj.getString("event_name");
    // Signoff rows carry the task name in string_3 instead of string_2 and carry no sequence
    // number.
    if (!eventName.equals("dm_signoff"))
    {
      m_actSeqno = obj.getInt("string_1");
      m_taskName = obj.getString("string_2");
      m_workflowObjectId = obj.getId("id_1");
      getActivityObjectId();
      m_workitemObjectId = obj.getId("id_2");
    }
    else
    {
            m_taskName = obj.getString("string_3");
            getActivityObjectId();
            m_workflowObjectId = obj.getId("id_1");
            m_workitemObjectId = obj.getId("id_2");
    }
    m_performerType = super.getPerformerType();
    m_isAutomatic = super.isAutomatic();
    m_automaticMethodName = super.getAutomaticMethodName();
    m_isSignoffRequired = super.isSignoffRequired();
    lastRow = true;
    do
    {
      obj = (IDfTypedObject)collection.getTypedObject();
      // A row for another work item ends this report with lastRow false, so the collection stays
      // positioned on that row.
      if (!m_workitemObjectId.equals(obj.getId("id_2")))
      {
        lastRow = false;
        break;
      }
      obj = (IDfTypedObject)collection.getTypedObject();
      // Once a selection event has set the performer, a row from a different user also ends this
      // report.
      if (m_performerName != null && !m_performerName.equals(obj.getString("user_name")))
      {
        lastRow = false;
        break;
      }
      processEntry(collection, prevTaskReport);
    }
    while (!(lastRow = !collection.next()));
    // Only an exhausted collection is closed; after a break it stays open.
    if (lastRow)
      collection.close();
    // Packages must exist before checkEvents, because note events are attached to the first
    // package.
    createPackages();
    checkEvents(eventVector);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Internal methods.
  ///////////////////////////////////////////////////////////////////////////

  protected void createPackages() throws DfException
  {
    String pkgName;
    // Creates one package report per distinct r_package_name of the activity, reading label,
    // operation and type at the same index.
    int count = getActivityValueCount("r_package_name");
    for (int i = 0; i < count; i++)
    {
      pkgName = getActivityRepeatingString("r_package_name", i);
      if (!m_pkgHash.containsKey(pkgName))
      {
        String pkgLabel = getActivityRepeatingString("r_package_label", i);
        String pkgOp = getActivityRepeatingString("r_package_oprtn", i);
        String pkgType = getActivityRepeatingString("r_package_type", i);
        PackageAuditReport pkg = new PackageAuditReport(pkgName, pkgLabel, pkgOp, pkgType, m_sessionMgr, m_docbase, m_wfReport.getCachedDocumentReport());
        m_pkgHash.put(pkgName, pkg);
        m_pkgVector.addElement(pkg);
      }
    }
    WorkflowAuditReport workflowReport = (WorkflowAuditReport)m_wfReport;
    int n = workflowReport.getPackageEventCount();
    for (int i = 0; i < n; i++)
    {
      IDfTypedObject event = workflowReport.getPackageEvent(i);
      // compareTo returning 1 means the event is later than receipt, and the loop stops there, so
      // no event after the first later one is applied.
      if ( (event.getTime("time_stamp")).compareTo(m_receivedDate) == 1)
        break;
      IDfId docId = event.getId("id_5");
      if (docId == null || docId.isNull())
        continue;
      pkgName = event.getString("string_5");
      PackageAuditReport pkg = (PackageAuditReport)m_pkgHash.get(pkgName);
      // Events for packages the activity does not declare are ignored, and any event other than
      // dm_addpackage counts as a removal.
      if (pkg != null)
      {
        if ((event.getString("event_name")).equals("dm_addpackage"))
          pkg.addDocument(docId);
        else
          pkg.removeDocument(docId);
      }
    }
  }

  protected void checkEvents(Vector eventVector) throws DfException
  {
    // With no event list, m_selectedRejectTask and the finish action keep the values set while the
    // rows were processed.
    if (eventVector == null)
      return;
    IDfTypedObject obj = null;
    IDfId wfId = null;
    for (int i = 0, n = eventVector.size(); i < n; i++)
    {
      obj = (IDfTypedObject)eventVector.elementAt(i);
      wfId = obj.getId("id_1");
      // An event applies only when workflow, user, sequence number and task name all match; while
      // m_performerName is null, the user comparison is false and no event applies.
      if (wfId.equals(m_workflowObjectId) &&
          (obj.getString("user_name")).equals(m_performerName) &&
          obj.getInt("string_1") == m_actSeqno &&
          (obj.getString("string_2")).equals(m_taskName))
      {
        String eventName = obj.getString("event_name");
        if (eventName.equals("dm_changestateactivity"))
          checkChangeStateActivityEvents(obj);
        else
          if (eventName.equals("dm_addnote"))
            checkNoteEvents(obj);
      }
    }
    // findSelectedNextActivities receives the collected port names and fills
    // m_selectedNextTaskNames; its boolean result becomes m_selectedRejectTask.
    m_selectedRejectTask = findSelectedNextActivities(m_runtimeState,
                                                      m_taskName,
                                                      m_selectedPort,
                                                      m_selectedNextTaskNames);
    // For a completed task this replaces the finish action set in processEntry, which read
    // m_selectedRejectTask before it was computed here: 1 when it is true, otherwise 0.
    if (m_runtimeState == 2)
      m_finishAction = m_selectedRejectTask ? 1 : 0;
  }

  protected void checkNoteEvents(IDfTypedObject obj) throws DfException
  {
    IDfId noteId = obj.getId("id_5");
    String noteWriter = obj.getString("user_name");
    IDfTime createDate = obj.getTime("time_stamp");
    boolean persistentNote = obj.getBoolean("string_5");
    // Notes always go to the first package, so this depends on createPackages having produced at
    // least one.
    PackageAuditReport pkg = (PackageAuditReport)m_pkgVector.elementAt(0);
    pkg.addNote(noteId, noteWriter, createDate, persistentNote);
  }

  protected void checkPortSelectEvents(IDfTypedObject obj) throws DfException
  {
	String portName = obj.getString("string_3");
	// These port names are passed to findSelectedNextActivities in checkEvents.
	m_selectedPort.addElement(portName);
  }

  protected void checkChangeStateActivityEvents(IDfTypedObject obj)
                                          throws DfException
  {
    if ((obj.getString("string_4")).equals("failed"))
    {
      IDfTime date = obj.getTime("time_stamp");
      // Only a failure later than the current end date wins: with completion at T1 and failure at
      // T2 > T1, the state becomes 3 and the end date T2, while an earlier failure leaves both
      // unchanged.
      if ( m_endDate == null || date.compareTo(m_endDate) > 0)
      {
        m_runtimeState = 3;
        m_endDate = date;
      }
    }
  }

  // This method is to be called only if Workitem and Task Id match.
  protected void processEntry(IDfCollection collection, TaskReport previousTaskReport)
                       throws DfException
  {
    IDfTypedObject obj = (IDfTypedObject)collection.getTypedObject();
    String eventName = obj.getString("event_name");
    if (eventName.equals("dm_startedworkitem"))
    {
      // A started event resets the finish action to -1, so a completion that follows can set it.
      m_actSeqno = obj.getInt("string_1");
      m_runtimeState = 0;
      m_sentFromUser = obj.getString("user_name");
      m_receivedDate = obj.getTime("time_stamp");
      m_finishAction = -1;
    }
    else
      if (eventName.equals("dm_selectedworkitem"))
      {
        m_runtimeState = 1;
        m_performerName = obj.getString("user_name");
        m_startDate = obj.getTime("time_stamp");
        // Without a preceding started event, receipt falls back to the previous task's end date
        // when that task finished with action 2, otherwise to the start date; for example, a
        // previous task ending at T0 with action 2 gives a received date of T0.
        if (m_receivedDate == null)
        {
          if (previousTaskReport != null && previousTaskReport.getFinishAction() == 2)
            m_receivedDate = previousTaskReport.getEndDate();
          if (m_receivedDate == null)
            m_receivedDate = m_startDate;
        }
        m_finishAction = -1;
      }
      else
      {
        if (eventName.equals("dm_completedworkitem"))
        {
          m_runtimeState = 2;
          m_returnValue = obj.getInt("string_5");
          m_endDate = obj.getTime("time_stamp");
          // Started and selected events reset this to -1, so a delegation or repeat recorded after
          // selection keeps its value through completion.
          if (m_finishAction == -1)
            m_finishAction = m_selectedRejectTask ? 1 : 0;
          // getAutomaticExecutionLog later loads the object with this id.
          m_automaticExecutionLogId = obj.getId("id_5");
        }
        else
        {
          if (eventName.equals("dm_delegatedworkitem"))
          {
            // Delegation and repeat set an end date but leave m_runtimeState unchanged.
            m_endDate = obj.getTime("time_stamp");
            m_finishAction = 2;
          }
          else
            if (eventName.equals("dm_repeatworkitem"))
            {
              m_endDate = obj.getTime("time_stamp");
              m_finishAction = 3;
            }
            else
              if (eventName.equals("dm_signoff"))
              {
                m_signoffDate = obj.getTime("time_stamp");
                m_signoffUserName = obj.getString("string_1");
              }
              else
                if (eventName.equals("dm_setoutputport"))
                {
                  checkPortSelectEvents(collection.getTypedObject());
                }
              }
        }
      }

  ///////////////////////////////////////////////////////////////////////////
  // ITaskReport methods.
  ///////////////////////////////////////////////////////////////////////////

  public IDfId getWorkitemObjectId() throws DfException
  {
    return m_workitemObjectId;
  }
  public IDfId getWorkflowObjectId() throws DfException
  {
    return m_workflowObjectId;
  }

  public String getTaskName() throws DfException
  {
    return m_taskName;
  }

  public int getActSeqno() throws DfException
  {
    return m_actSeqno;
  }

  public int getRuntimeState() throws DfException
  {
    // -2 until a work item event sets the state.
    return m_runtimeState;
  }

  public int getReturnValue() throws DfException
  {
    return m_returnValue;
  }

  public int getFinishAction() throws DfException
  {
    return m_finishAction;
  }

  public String getSelectedNextTaskNames() throws DfException
  {
    // Vector.toString gives the names bracketed and comma-separated, for example "[Review,
    // Approve]".
    return m_selectedNextTaskNames.toString();
  }

  public String getSentFromUser() throws DfException
  {
    return m_sentFromUser;
  }

  public String getPerformerName() throws DfException
  {
    return m_performerName;
  }

  public String getAutomaticExecutionLog() throws DfException
  {
    String autoExecLog = null;
    // A null id or a null-valued id yields null without opening a session.
    if (m_automaticExecutionLogId != null && !m_automaticExecutionLogId.isNull())
    {
      IDfSession session = null;
      session = getSession();
      try
      {
        IDfSysObject autoExecLogObj =
          (IDfSysObject)session.getObject(m_automaticExecutionLogId);
        autoExecLog = autoExecLogObj.getContent().toString();
      }
      finally
      {
        // Runs even when loading the log object throws, so the session is always released.
        releaseSession(session);
        session = null;
      }
    }
    return autoExecLog;
  }

  public IDfTime getReceivedDate() throws DfException
  {
    return m_receivedDate;
  }

  public IDfTime getStartDate() throws DfException
  {
    return m_startDate;
  }

  public IDfTime getEndDate() throws DfException
  {
    return m_endDate;
  }

  public IDfTime getSignoffDate() throws DfException
  {
    return m_signoffDate;
  }

  public String getSignoffUserName() throws DfException
  {
    return m_signoffUserName;
  }

  public IPackageReportCollection getPackageReports() throws DfException
  {
    // Each call wraps the same package vector in a new collection object.
    return new PackageAuditReportCollection(m_pkgVector, m_sessionMgr, m_docbase);
  }
}
