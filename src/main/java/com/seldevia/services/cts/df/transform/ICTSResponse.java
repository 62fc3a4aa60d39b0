/*
 * Declares the repository object, an IDfSysObject, that records one CTS job. It holds the job's
 * queue id, transformation type, profile, source object and format, status, error details,
 * priority, user, flags, XML content, parameters, three dates, server name and file sizes. Most
 * fields are getter and setter pairs, but target format and target size have setters only. Two
 * saveObject overloads and updateObject persist the record: one from an ICTSRequest and queue id,
 * the others from a session plus separate values.
 */
package com.seldevia.services.cts.df.transform;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Properties;

/**
 * The repository object holding the state and the results of a CTS job.
 */
public interface ICTSResponse extends IDfSysObject
{
    /**
     * The job id is an IDfId here, while the job services key jobs by a String theJobId.
     */
    public IDfId getJobId() throws DfException;

    /**
     * The target info pair and setDfSession are the only members here that declare no DfException.
     */
    public ICTSTargetInfo[] getTargetInfos();

    public void setTargetInfos(ICTSTargetInfo[] theTargetInfos);

    public String getQueueID() throws DfException;

    public void setQueueID(String theQueueID) throws DfException;

    public String getTransformationType() throws DfException;

    public void setTransformationType(String theTransformationType) throws DfException;

    public String getProfileName() throws DfException;

    public void setProfileName(String theProfileName) throws DfException;

    public String getSourceObjectId() throws DfException;

    public void setSourceObjectId(String theSourceObjectId) throws DfException;

    public String getJobStatus() throws DfException;

    public void setJobStatus(String theJobStatus) throws DfException;

    public String getJobErrorDetails() throws DfException;

    public void setJobErrorDetails(String theJobErrorDetails) throws DfException;

    /**
     * Priority is an int here, but ICTSGetJobService.getJobPriority returns it as a String.
     */
    public int getJobPriority() throws DfException;

    public void setJobPriority(int theJobPriority) throws DfException;

    public String getSourceFormat() throws DfException;

    public void setSourceFormat(String theSourceFormat) throws DfException;

    public String getUserName() throws DfException;

    public void setUserName(String theUserName) throws DfException;

    public boolean isDeleteSourceOnCompletion() throws DfException;

    public void setDeleteSourceOnCompletion(boolean theDeleteSourceOnCompletion) throws DfException;

    /**
     * ICTSRequest calls the same option StoreResultInDocbase.
     */
    public boolean isStoreResultInRepo() throws DfException;

    public void setStoreResultInRepo(boolean theStoreResultInRepo) throws DfException;

    public String getXMLContent() throws DfException;

    public void setXMLContent(String theXMLContent) throws DfException;

    public String getParameters() throws DfException;

    public void setParameters(String theParameters) throws DfException;

    /**
     * The queue send, sign-off and completion dates are IDfTime values, not java.util.Date.
     */
    public IDfTime getQueueSendDate() throws DfException;

    public void setQueueSendDate(IDfTime theTime) throws DfException;

    public IDfTime getSignOffDate() throws DfException;

    public void setSignOffDate(IDfTime theTime) throws DfException;

    public IDfTime getTransCompletedDate() throws DfException;

    public void setTransCompletedDate(IDfTime theTime) throws DfException;

    public String getCTSServerName() throws DfException;

    public void setCTSServerName(String theServerName) throws DfException;

    /**
     * Source size is a long, as is the value passed to setTargetFileSize, whereas
     * ICTSTargetInfo.getTargetFileSize returns an int.
     */
    public long getSourceFileSize() throws DfException;

    public void setSourceFileSize(long theSourceFileSize) throws DfException;

    /**
     * Target format and size can be set but have no getter on this interface.
     */
    public void setTargetFormat(String theTargetFormat) throws DfException;

    public void setTargetFileSize(long theTargetFileSize) throws DfException;

    /**
     * The session is supplied separately and without DfException. The session-taking saveObject
     * and updateObject receive one as an argument instead.
     */
    public void setDfSession(IDfSession theDfSession);

    /**
     * This overload takes the request with the queue id and returns nothing.
     */
    public void saveObject(ICTSRequest theRequest, String theQueueId) throws DfException;

    /**
     * This overload takes its inputs as separate values, with a queue item and profile id in place
     * of an ICTSRequest, and returns a String.
     */
    public String saveObject(IDfSession theDfSession, String theQueueId, IDfQueueItem theQueueItem, String theProfileId, String theProfileName, String theServerName) throws DfException;

    /**
     * Updates the object from a Properties set and XML file content, returning a String.
     */
    public String updateObject(IDfSession theDfSession, Properties theProperties, String theXMLFileContent) throws DfException;
}
