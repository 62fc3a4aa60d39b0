/*
 * Presents many workflow reports as one cursor: after next() returns true, the inherited
 * IWorkflowReport getters answer for the current report.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

/**
 * Workflow reports, read one at a time.
 */
public interface IWorkflowReportCollection extends IWorkflowReport {
    public int getState();

    public boolean next() throws DfException;

    public void close() throws DfException;

    public IWorkflowReport getTypedObject();

    public ITaskReportCollection getTaskReports(String condition) throws DfException;
}
