package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

/**
 * The task reports of a workflow report, read one at a time.
 */
public interface ITaskReportCollection extends ITaskReport {
    public int getState();

    public boolean next() throws DfException;

    public void close() throws DfException;

    /**
     * Unlike the other collections, this declares no DfException.
     */
    public ITaskReport getTypedObject();
}
