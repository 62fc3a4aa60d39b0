/*
 * Wraps the runtime query's result: each next() turns the current dm_workflow row into a new
 * WorkflowRuntimeReport held in m_report.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

/**
 * Collection of <code>WorkflowRuntimeReport</code> objects: one for each dm_workflow row of the
 * runtime query.
 */
public class WorkflowRuntimeReportCollection extends WorkflowReportCollection
{
    protected WorkflowRuntimeReportCollection(IDfCollection collection, IDfSessionManager sessionMgr, String docbase)
        throws DfException
    {
        super(collection, sessionMgr, docbase);
    }

    public boolean next() throws DfException
    {
        // At the end m_report becomes null, so the previous report is not kept.
        m_report = m_collection.next()
            ? new WorkflowRuntimeReport(m_collection.getTypedObject(), m_sessionMgr, m_docbase) : null;
        return (m_report != null);
    }
}
