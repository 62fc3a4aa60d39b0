/*
 * Gives read access to one workflow report: the workflow's ids, people, state and dates, its
 * current activities and documents by index, and its task reports as a collection read one at a
 * time.
 */
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * A workflow report: a running workflow or a finished one read from the audit trail.
 */
public interface IWorkflowReport {
    public IDfId getWorkflowId() throws DfException;

    public IDfId getProcessId() throws DfException;

    public String getCreatorName() throws DfException;

    public String getSupervisorName() throws DfException;

    public String getWorkflowName() throws DfException;

    public int getRuntimeState() throws DfException;

    public IDfTime getStartDate() throws DfException;

    public IDfTime getEndDate() throws DfException;

    public IDfId getAliasSetId() throws DfException;

    public int getCurrentActCount() throws DfException;

    /**
     * Each getCurrentAct getter takes an index bounded by getCurrentActCount; the same index
     * across them describes one activity.
     */
    public IDfId getCurrentActId(int index) throws DfException;

    public String getCurrentActName(int index) throws DfException;

    public int getCurrentActSeqNo(int index) throws DfException;

    public int getCurrentActState(int index) throws DfException;

    public IDfTime getCurrentActPreTimer(int index) throws DfException;

    public IDfTime getCurrentActPostTimer(int index) throws DfException;

    public int getDocumentCount() throws DfException;

    /**
     * The document getters take an index bounded by getDocumentCount; the same index describes one
     * document.
     */
    public IDfId getDocumentObjectId(int index) throws DfException;

    public String getDocumentObjectName(int index) throws DfException;

    public String getDocumentObjectType(int index) throws DfException;

    public String getDocumentContentType(int index) throws DfException;

    public String getDocumentVersionLabels(int index) throws DfException;

    /**
     * The returned collection is also the current task report; next() steps through tasks and
     * close() ends the read.
     */
    public ITaskReportCollection getTaskReports() throws DfException;
}
