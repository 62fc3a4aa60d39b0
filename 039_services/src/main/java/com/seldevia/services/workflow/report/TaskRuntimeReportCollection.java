package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

/**
 * Collection of <code>TaskRuntimeReport</code> objects.
 * <p>
 */
public class TaskRuntimeReportCollection extends TaskReportCollection implements ITaskReportCollection
{
    protected IDfCollection m_qItemCollection = null;
	
    /**
     * Constructor initializes the TaskReportCollection and the query
     * collection used to generate all queue item information for the
     * underlying report objects.
     * 
     * @param wfReport The workflow report generating this collection
     * @param collection The collection of IDfActivity objects describing the activity definitions
     * @param qItemCollection The query collection describing all queue items for each activity in the report
     * @param sessionMgr Documentum session manager.
     * @param docbase Configured docbase name.
     * @throws DfException
     */
    protected TaskRuntimeReportCollection(WorkflowReport wfReport, IDfCollection collection, IDfCollection qItemCollection, IDfSessionManager sessionMgr, String docbase) throws DfException
    {
    	super(wfReport, collection, sessionMgr, docbase);
    	
    	m_qItemCollection = qItemCollection;
    }

    /**
     * Retrieves the next TaskRuntimeReport object from this collection.
     * Returns false when no further report could be created.
     * 
     * @exception DfException 
     * @return boolean
     */ 
    public boolean next() throws DfException
    {
    	m_report = TaskRuntimeReport.getInstance(m_wfReport, m_collection, m_qItemCollection, m_sessionMgr, m_docbase);
    	
    	return (m_report != null);
    }
    
    /**
     * Closes this collection and the queue item collection.
     * 
     * @exception DfException 
     * @return void
     */
    public void close() throws DfException
    {
    	super.close();
		
    	m_qItemCollection.close();
    }
}
