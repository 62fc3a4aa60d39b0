/*
 * Declares a sysobject subtype that records a finished CTS job as getter and setter pairs. It
 * holds the ids of the response, queue item, source and target, the transformation type, profile
 * name, job status, error details and priority, and the source and target formats. It also holds
 * the server and user names, parameters, three timestamps and two file sizes. Every accessor
 * except setDfSession declares DfException.
 */
package com.seldevia.services.cts.df.reporting;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

/**
 * The repository object archiving a finished CTS job (a copy of its response).
 */
public interface ICTSResponseArchive extends IDfSysObject
{
    /**
     * Returns an IDfId, while the other ids here are plain strings.
     */
    public IDfId getArchiveObjectId() throws DfException;

    public String getResponseObjectId() throws DfException;

    public void setResponseObjectID(String theResponseObjectId) throws DfException;

    public String getQueueID() throws DfException;

    public void setQueueID(String theQueueID) throws DfException;

    public String getTransformationType() throws DfException;

    public void setTransformationType(String theTransformationType) throws DfException;

    public String getProfileName() throws DfException;

    public void setProfileName(String theProfileName) throws DfException;

    public String getSourceObjectId() throws DfException;

    public void setSourceObjectId(String theSourceObjectId) throws DfException;

    public String getTargetObjectId() throws DfException;

    public void setTargetObjectId(String theTargetObjectId) throws DfException;

    public String getJobStatus() throws DfException;

    public void setJobStatus(String theJobStatus) throws DfException;

    public String getJobErrorDetails() throws DfException;

    public void setJobErrorDetails(String theJobErrorDetails) throws DfException;

    /**
     * The priority is an int, while the file sizes below are long, so they can hold values beyond
     * the int range.
     */
    public int getJobPriority() throws DfException;

    public void setJobPriority(int theJobPriority) throws DfException;

    public String getSourceFormat() throws DfException;

    public void setSourceFormat(String theSourceFormat) throws DfException;

    public String getTargetFormat() throws DfException;

    public void setTargetFormat(String theTargetFormat) throws DfException;

    public String getCTSServerName() throws DfException;

    public void setCTSServerName(String theServerName) throws DfException;

    public String getUserName() throws DfException;

    public void setUserName(String theUserName) throws DfException;

    public String getParameters() throws DfException;

    public void setParameters(String theParameters) throws DfException;

    /**
     * The three timestamps use IDfTime.
     */
    public IDfTime getQueueItemAddedTime() throws DfException;

    public void setQueueItemAddedTime(IDfTime theTime) throws DfException;

    public IDfTime getSignOffDate() throws DfException;

    public void setSignOffDate(IDfTime theTime) throws DfException;

    public IDfTime getTransCompletedDate() throws DfException;

    public void setTransCompletedDate(IDfTime theTime) throws DfException;

    public long getSourceFileSize() throws DfException;

    public void setSourceFileSize(long theSourceFileSize) throws DfException;

    public long getTargetFileSize() throws DfException;

    public void setTargetFileSize(long theTargetFileSize) throws DfException;

    /**
     * The only member that takes a session, and the only one that declares no DfException.
     */
    public void setDfSession(IDfSession theDfSession);
}
