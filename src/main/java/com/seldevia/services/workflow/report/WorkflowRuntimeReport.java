/*
 * Reports on a running workflow from three sources. The dm_workflow row passed in answers the
 * header and current-activity getters. A package query, run once on first use, yields the distinct
 * document ids. Two queries run by getTaskReports hand their work-item and queue-item results to a
 * TaskRuntimeReportCollection. Document details go through a DocumentReport made in the
 * constructor for the workflow's docbase.
 */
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
 * The WorkflowRuntimeReport describes a workflow that is still in the docbase, from its dm_workflow
 * row (the builder's runtime query), its work items and queue items, and its packages.
 */
public class WorkflowRuntimeReport extends WorkflowReport
{
    /**
     * The work items of the workflow, in the order of their queue items.
     */
    private static final String s_queryTask =
        "select r_object_id, r_act_def_id, r_act_seqno, r_runtime_state, return_value, " +
        "r_performer_name, r_exec_result_id, r_creation_date, r_queue_item_id, r_due_date, r_priority " +
        "from dmi_workitem where r_workflow_id = '%1' order by r_queue_item_id";

    /**
     * The queue items of those work items, in the same order.
     */
    private static final String s_queryQueueItem =
        "select stamp, sent_by, actual_start_date, dequeued_date, sign_off_date, sign_off_user, " +
        "dependency_type, due_date from dmi_queue_item " +
        "where stamp in (select r_queue_item_id from dmi_workitem where r_workflow_id = '%1') order by stamp";

    /**
     * The documents of the workflow's packages.
     */
    private static final String s_queryDocument =
        "select distinct r_component_id from dmi_package where r_workflow_id = '%1'";

    /**
     * The dm_workflow row.
     */
    private final IDfTypedObject m_wfTypedObj;

    /**
     * The documents of the workflow, read on first use.
     */
    private Vector m_docIdVector = null;

    protected WorkflowRuntimeReport(IDfTypedObject wfTypedObj, IDfSessionManager sessionMgr, String docbase)
        throws DfException
    {
        // m_wfTypedObj must be set before the DocumentReport is built, because its docbase id
        // comes from getWorkflowId(), which reads that row.
        super(sessionMgr, docbase);
        m_wfTypedObj = wfTypedObj;
        m_docReport = new DocumentReport(sessionMgr, docbase, getDocbaseId(getWorkflowId()));
    }

    public IDfId getWorkflowId() throws DfException
    {
        return m_wfTypedObj.getId("r_object_id");
    }

    public IDfId getProcessId() throws DfException
    {
        return m_wfTypedObj.getId("process_id");
    }

    public String getCreatorName() throws DfException
    {
        return m_wfTypedObj.getString("r_creator_name");
    }

    public String getSupervisorName() throws DfException
    {
        return m_wfTypedObj.getString("supervisor_name");
    }

    public String getWorkflowName() throws DfException
    {
        return m_wfTypedObj.getString("object_name");
    }

    public int getRuntimeState() throws DfException
    {
        return m_wfTypedObj.getInt("r_runtime_state");
    }

    public IDfTime getStartDate() throws DfException
    {
        return m_wfTypedObj.getTime("r_start_date");
    }

    /**
     * A running workflow has no end date.
     */
    public IDfTime getEndDate() throws DfException
    {
        return null;
    }

    public IDfId getAliasSetId() throws DfException
    {
        return m_wfTypedObj.getId("r_alias_set_id");
    }

    /**
     * Counts current activities by the values of the repeating r_act_seqno. The other
     * current-activity getters read the same positions of their own repeating attributes.
     */
    public int getCurrentActCount() throws DfException
    {
        return m_wfTypedObj.getValueCount("r_act_seqno");
    }

    /**
     * Guards every current-activity getter. For example, with 3 current activities, index 3 or -1
     * throws DfException 518 with the index as its text.
     */
    private void checkActIndex(int nIndex) throws DfException
    {
        if (nIndex < 0 || nIndex >= getCurrentActCount())
            throw new DfException(518, String.valueOf(nIndex));
    }

    public IDfId getCurrentActId(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingId("r_act_def_id", nIndex);
    }

    public String getCurrentActName(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingString("r_act_name", nIndex);
    }

    public int getCurrentActSeqNo(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingInt("r_act_seqno", nIndex);
    }

    public int getCurrentActState(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingInt("r_act_state", nIndex);
    }

    public IDfTime getCurrentActPreTimer(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingTime("r_pre_timer", nIndex);
    }

    public IDfTime getCurrentActPostTimer(int nIndex) throws DfException
    {
        checkActIndex(nIndex);
        return m_wfTypedObj.getRepeatingTime("r_post_timer", nIndex);
    }

    /**
     * Runs the package query once and caches the ids. A document that appears in several packages,
     * or twice in one repeating r_component_id, is kept once, in first-seen order.
     */
    private Vector getDocumentIds() throws DfException
    {
        if (m_docIdVector == null)
        {
            Vector docIds = new Vector();
            IDfCollection collection = runQuery(DfUtil.formatString(s_queryDocument,
                new String[] {getWorkflowId().toString()}));
            try
            {
                // A row can hold several r_component_id values, so every value of every row is
                // checked against the ids already kept.
                while (collection.next())
                    for (int i = 0; i < collection.getValueCount("r_component_id"); i++)
                        if (!docIds.contains(collection.getRepeatingId("r_component_id", i)))
                            docIds.addElement(collection.getRepeatingId("r_component_id", i));
            }
            finally
            {
                // The collection is closed even when reading fails. Because the cache is assigned
                // only after a full read, a failure leaves it null and the query runs again on the
                // next call.
                collection.close();
            }
            m_docIdVector = docIds;
        }
        return m_docIdVector;
    }

    public int getDocumentCount() throws DfException
    {
        return getDocumentIds().size();
    }

    public IDfId getDocumentObjectId(int nIndex) throws DfException
    {
        // The same bounds rule as the activity getters: a bad index throws DfException 518 rather
        // than a Vector index error.
        if (nIndex < 0 || nIndex >= getDocumentCount())
            throw new DfException(518, String.valueOf(nIndex));
        return (IDfId)getDocumentIds().elementAt(nIndex);
    }

    /**
     * Each document getter turns the index into an id first, so it shares that bounds check, then
     * asks the DocumentReport.
     */
    public String getDocumentObjectName(int nIndex) throws DfException
    {
        return m_docReport.getDocumentObjectName(getDocumentObjectId(nIndex));
    }

    public String getDocumentObjectType(int nIndex) throws DfException
    {
        return m_docReport.getDocumentObjectType(getDocumentObjectId(nIndex));
    }

    public String getDocumentContentType(int nIndex) throws DfException
    {
        return m_docReport.getDocumentContentType(getDocumentObjectId(nIndex));
    }

    public String getDocumentVersionLabels(int nIndex) throws DfException
    {
        return m_docReport.getDocumentVersionLabels(getDocumentObjectId(nIndex));
    }

    /**
     * The task reports of the workflow's work items, each with its queue item.
     */
    public ITaskReportCollection getTaskReports() throws DfException
    {
        // Called before the task queries; its return value is not used here.
        getActivitiesForProcess();
        String[] args = {getWorkflowId().toString()};
        // Both queries take the same workflow id and are sorted on the queue item id
        // (r_queue_item_id on one side, stamp on the other), so their rows come back in the same
        // key order.
        IDfCollection wiCollection = runQuery(DfUtil.formatString(s_queryTask, args));
        IDfCollection qItemCollection = runQuery(DfUtil.formatString(s_queryQueueItem, args));
        // The two open collections are not closed here; they are handed to the returned collection
        // together with this report.
        return new TaskRuntimeReportCollection(this, wiCollection, qItemCollection, m_sessionMgr, m_docbase);
    }
}
