/*
 * Splits one audit-trail query result into a sequence of TaskAuditReport objects, one per call to
 * next(). The constructor buffers the leading rows whose id_2 equals the constant below, as events
 * shared by every task. Each next() builds the following task from the row the previous one left
 * current.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

import java.util.Vector;

public class TaskAuditReportCollection extends TaskReportCollection
{

    protected TaskAuditReportCollection(final WorkflowReport wfReport, final IDfCollection collection, final IDfSessionManager sessionMgr, final String docbase)
        throws DfException
    {
        super(wfReport, collection, sessionMgr, docbase);
        m_entryVector = new Vector(50);
        // An empty result closes the collection at once, so next() returns false.
        if (!collection.next())
        {
            collection.close();
            return;
        }
        String workitemId = collection.getString("id_2");
        // An empty id_2 leaves this row current, and getInstance then skips it by advancing.
        if (workitemId == null || workitemId.length() == 0)
            return;

        // entries without a workitem come first and are kept for the tasks
        while (workitemId.equals("0000000000000000"))
        {
            m_entryVector.addElement(collection.getTypedObject());
            if (collection.next())
            {
                workitemId = collection.getString("id_2");
                if (workitemId == null || workitemId.length() == 0)
                    return;
            } else
            {
                collection.close();
                return;
            }
        }
    }

    /**
     * @exception DfException
     */
    public boolean next() throws DfException
    {
        if (m_collection.getState() == IDfCollection.DF_CLOSED_STATE)
            return false;
        // Passing the previous report lets a task take its received date from a delegated
        // predecessor. A null result ends the iteration.
        TaskReport lastTaskReport = m_report;
        m_report = TaskAuditReport.getInstance(m_wfReport, m_collection, m_entryVector, lastTaskReport, m_sessionMgr, m_docbase);
        return m_report != null;
    }

    protected Vector m_entryVector;
}
