package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

/**
 * Collection of <code>WorkflowAuditReport</code> objects.
 * <p>
 */
public class WorkflowAuditReportCollection extends WorkflowReportCollection
{
    /**
     * Constructor initializes the WorkflowReportCollection
     * 
     * @param collection Collection object describing each workflow audit trail entry.
     * @param sessionMgr Documentum session manager.
     * @param docbase The name of the docbase where the workflow resides.
     * @throws DfException
     */
    protected WorkflowAuditReportCollection(IDfCollection collection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
    	// The base class keeps the collection, session manager and docbase; next() reads them back
    	// as m_collection, m_sessionMgr and m_docbase.
    	super(collection, sessionMgr, docbase);
    }

    /**
     * Retrieves the next WorkflowReport object from this collection.
     * Returns false when the underlying collection has no more rows
     * or no further report could be created.
     * 
     * @exception DfException 
     * @return boolean
     */
    public boolean next() throws DfException
    {
    	// state 2: the underlying collection has no more rows
    	if(m_collection.getState() == IDfCollection.DF_CLOSED_STATE)
    		return false;
    	
    	// A null from getInstance ends the iteration even while the collection is still open, the
    	// same as the closed state checked above.
    	m_report = WorkflowAuditReport.getInstance(m_collection, m_sessionMgr, m_docbase);
    	
    	return (m_report != null);
    }
}
