package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;

/**
 * The package reports of a task report, read one at a time.
 */
public interface IPackageReportCollection extends IPackageReport {
    public int getState();

    /**
     * The inherited getters read the package this last moved to.
     */
    public boolean next() throws DfException;

    public void close() throws DfException;

    public IPackageReport getTypedObject() throws DfException;
}
