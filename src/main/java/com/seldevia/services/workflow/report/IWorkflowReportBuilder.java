package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * The workflow report service: reports of running workflows and of finished ones (from the audit
 * trail), and audit-trail events. setFilter chooses the docbase, the filter type (0-9) and its value.
 */
public interface IWorkflowReportBuilder extends IDfService {
    /**
     * Call this first: the report and audit-trail queries read the docbase and filter it sets.
     */
    public void setFilter(String docbase, int filterType, String filterValue) throws DfException;

    /**
     * includeAuditedWorkflows adds finished workflows from the audit trail to the running ones.
     */
    public IWorkflowReportCollection getWFRuntimeReports(boolean includeAuditedWorkflows, int sortBy) throws DfException;

    public IWorkflowReportCollection getWFAuditReports(boolean includeRunningWorkflows) throws DfException;

    /**
     * includeDocumentEvents adds the events of the workflow's documents.
     */
    public IWorkflowAuditTrailCollection getWFAuditTrails(boolean includeRunningWorkflows, boolean includeDocumentEvents)
            throws DfException;

    public IWorkflowReport getWFReport(IDfId workflowId) throws DfException;

    public IWorkflowReport getWFAuditReport(IDfId workflowId) throws DfException;

    public IWorkflowReport getWFRuntimeReport(IDfId workflowId) throws DfException;

    public IWorkflowAuditTrailCollection getWFAuditTrail(IDfId workflowId, boolean includeDocumentEvents) throws DfException;
}
