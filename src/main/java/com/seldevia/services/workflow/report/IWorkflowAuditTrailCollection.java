package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

/**
 * Audit-trail events of workflows, read one at a time.
 */
public interface IWorkflowAuditTrailCollection extends IWorkflowAuditTrail {
    public int getState();

    public boolean next() throws DfException;

    public void close() throws DfException;

    /**
     * The current event; call next first to move onto it.
     */
    public IWorkflowAuditTrail getTypedObject() throws DfException;
}
