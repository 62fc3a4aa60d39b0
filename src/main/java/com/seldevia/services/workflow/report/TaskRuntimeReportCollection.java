/*
 * Pairs an active workflow's workitem rows with its queue-item rows, so that each next() yields
 * one TaskRuntimeReport, and closes both collections together; the constructor moves the
 * queue-item collection to its first row so that stamps can be matched.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

public class TaskRuntimeReportCollection
    extends TaskReportCollection
    implements ITaskReportCollection
{
    protected IDfCollection m_qItemCollection = null;

    public TaskRuntimeReportCollection(
        WorkflowReport report,
        IDfCollection wiCollection,
        IDfCollection qItemCollection,
        IDfSessionManager sessionMgr,
        String docbaseName
    )
        throws DfException
    {
        super(report, wiCollection, sessionMgr, docbaseName);
        m_qItemCollection = qItemCollection;
        // get first element in the qItem collection.
        m_qItemCollection.next();
    }

    public boolean next()
        throws DfException
    {
        // getInstance returns null, ending iteration, once the workitem rows run out or the
        // queue-item collection leaves the ready state.
        m_report = TaskRuntimeReport.getInstance(m_wfReport, m_collection,
                m_qItemCollection, m_sessionMgr, m_docbase);
        return m_report != null;
    }

    public void close()
        throws DfException
    {
        super.close();
        // The queue-item collection may already be closed by TaskRuntimeReport after it ran out of
        // rows.
        if( m_qItemCollection.getState() != IDfCollection.DF_CLOSED_STATE )
        {
            m_qItemCollection.close();
        }
    }

}
