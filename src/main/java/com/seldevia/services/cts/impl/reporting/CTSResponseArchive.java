/*
 * Implements a repository type-based object for archived conversion requests. It extends
 * DfSysObject and maps each ICTSResponseArchive getter and setter onto a named repository
 * attribute through the inherited typed accessors: getString/setString, getInt/setInt,
 * getTime/setTime, getLong and setDouble. Each paired getter and setter uses the same
 * attribute-name constant, so renaming an attribute means changing one constant. No method here
 * calls save, so setters only change the object's attribute values. The reporting service loads
 * these objects by id and adds them to its report list.
 */
package com.seldevia.services.cts.impl.reporting;

import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfDynamicInheritance;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.cts.df.reporting.ICTSResponseArchive;

/**********************************************************************
 * CTSResponseArchive  implementation
 */

public class CTSResponseArchive extends DfSysObject implements
        ICTSResponseArchive, IDfDynamicInheritance
{
    /**
     * Returned by getVersion and used as the upper bound in isCompatible.
     */
    public static final String TBO_VERSION = "1.0";

    public static final String TBO_VENDOR = "(c) Copyright Documentum, Inc. 2007.  All Rights reserved.";
       /**
        * Names of the repository attributes read and written by the accessors below; each must
        * match an attribute name of the object's type for those accessors to reach it.
        */
       protected static final String CTS_RESPONSE_ID = "response_object_id";
    protected static final String CTS_QUEUE_ID = "queue_id";
    protected static final String CTS_SRC_OBJ_ID = "source_object_id";
    protected static final String CTS_JOB_STATUS = "job_status";
    protected static final String CTS_JOB_ERROR_DETAILS = "job_error_details";
    protected static final String CTS_JOB_PRIORITY = "job_priority";
    protected static final String CTS_DELETE_SOURCE_ON_COMPLETION = "delete_source_on_completion";
    protected static final String CTS_STORE_RESULT_IN_REPO = "store_result_in_repo";
    protected static final String CTS_TRANSFORMATION_TYPE = "transformation_type";
    protected static final String CTS_PROFILE_NAME = "profile_name";
    protected static final String CTS_USER_NAME = "user_name";
    protected static final String CTS_PARAMETERS = "parameters";
    protected static final String QUEUE_ITEM_ADDED_TIME = "queueitem_added_time";
    protected static final String QUEUE_ITEM_SIGNED_OFF_TIME = "queueitem_signed_off_time";
    protected static final String TRANS_COMPLETED_TIME = "trans_completed_time";

    protected static final String SOURCE_FILE_SIZE = "source_file_size";
    protected static final String TARGET_FILE_SIZE = "target_file_size";

    protected static final String SOURCE_FORMAT = "source_format";
    protected static final String TARGET_FORMAT = "target_format";

    protected static final String CTS_SERVER_NAME = "cts_server_name";
	protected static final String CTS_TARGET_OBJ_ID = "target_object_id";
    
    /**
     * When non-null, getQueueID returns this value instead of the stored queue_id attribute.
     */
    private String _myQueueId = null;
    /**
     * Session supplied through setDfSession; getDfSession prefers it over the inherited session.
     */
    private IDfSession _myDfSession = null;

    public String getVersion()
    {
        return TBO_VERSION;
    }

    public String getVendorString()
    {
        return TBO_VENDOR;
    }

    public boolean isCompatible(String version)
    {
        // Plain string comparison, not numeric: "0.9" and "1.0" pass, while "1.1" and "1.0.1"
        // fail, and "10" also fails because '0' sorts after '.'. A null version throws
        // NullPointerException.
        return (version.compareTo(TBO_VERSION) <= 0);
    }

    public boolean supportsFeature(String feature)
    {
        // Reports support for any feature name.
        return true;
    }

    public IDfId getArchiveObjectId() throws DfException
    {
        // The archive object's own repository id, separate from the response id held in
        // response_object_id.
        return getObjectId();
    }

    public String getResponseObjectId() throws DfException
    {
        return getString(CTS_RESPONSE_ID);
    }

    public String getQueueID() throws DfException
    {
        // If the queue id was locally set we will return that value
        if (_myQueueId != null)
            return _myQueueId;

        return getString(CTS_QUEUE_ID);
    }

    public String getTransformationType() throws DfException
    {
        return getString(CTS_TRANSFORMATION_TYPE);
    }

    public String getProfileName() throws DfException
    {
        return getString(CTS_PROFILE_NAME);
    }

    public String getSourceObjectId() throws DfException
    {
        return getString(CTS_SRC_OBJ_ID);
    }

    public String getJobStatus() throws DfException
    {
        return getString(CTS_JOB_STATUS);
    }

    public String getJobErrorDetails() throws DfException
    {
        return getString(CTS_JOB_ERROR_DETAILS);
    }

    /**
     * Read as an int, the same type setJobPriority writes with setInt.
     */
    public int getJobPriority() throws DfException
    {
        return getInt(CTS_JOB_PRIORITY);
    }

    public String getSourceFormat() throws DfException
    {
        return getString(SOURCE_FORMAT);
    }

    public String getTargetObjectId() throws DfException
    {
        return getString(CTS_TARGET_OBJ_ID);
    }

    public String getTargetFormat() throws DfException
    {
        return getString(TARGET_FORMAT);
    }

    public String getCTSServerName() throws DfException
    {
        return getString(CTS_SERVER_NAME);
    }

    public String getUserName() throws DfException
    {
        return getString(CTS_USER_NAME);
    }

    public String getParameters() throws DfException
    {
        return getString(CTS_PARAMETERS);
    }

    public IDfTime getSignOffDate() throws DfException
    {
        // This is the attribute the reporting queries filter on, so objects found there have a
        // value inside the requested window.
        return getTime(QUEUE_ITEM_SIGNED_OFF_TIME);
    }

    public IDfTime getQueueItemAddedTime() throws DfException
    {
        return getTime(QUEUE_ITEM_ADDED_TIME);
    }

    public IDfTime getTransCompletedDate() throws DfException
    {
        return getTime(TRANS_COMPLETED_TIME);
    }

    public long getTargetFileSize() throws DfException
    {
        // Read back as a long from the attribute that setTargetFileSize stores through setDouble.
        return getLong(TARGET_FILE_SIZE);
    }

    public long getSourceFileSize() throws DfException
    {
        return getLong(SOURCE_FILE_SIZE);
    }

    public void setResponseObjectID(String theQueueID) throws DfException
    {
        // Stores the argument in response_object_id, which getResponseObjectId reads back.
        setString(CTS_RESPONSE_ID, theQueueID);
    }

    public void setQueueID(String theQueueID) throws DfException
    {
        // Writes only the stored attribute; getQueueID still returns _myQueueId first whenever
        // that field is non-null.
        setString(CTS_QUEUE_ID, theQueueID);

    }

    public void setTransformationType(String theTransformationType)
            throws DfException
    {
        setString(CTS_TRANSFORMATION_TYPE, theTransformationType);
    }

    public void setProfileName(String theProfileName) throws DfException
    {
        setString(CTS_PROFILE_NAME, theProfileName);

    }

    public void setSourceObjectId(String theSourceObjectId) throws DfException
    {
        setString(CTS_SRC_OBJ_ID, theSourceObjectId);

    }

    public void setTargetObjectId(String theTargetObjectId) throws DfException
    {
        setString(CTS_TARGET_OBJ_ID, theTargetObjectId);

    }

    public void setJobStatus(String theJobStatus) throws DfException
    {
        setString(CTS_JOB_STATUS, theJobStatus);

    }

    public void setJobErrorDetails(String theJobErrorDetails)
            throws DfException
    {
        setString(CTS_JOB_ERROR_DETAILS, theJobErrorDetails);

    }

    public void setJobPriority(int theJobPriority) throws DfException
    {
        setInt(CTS_JOB_PRIORITY, theJobPriority);

    }

    public void setQueueItemAddedTime(IDfTime theTime) throws DfException
    {
        // The three time setters take IDfTime values directly, and the matching getters read them
        // back with getTime.
        setTime(QUEUE_ITEM_ADDED_TIME, theTime);
    }

    public void setSignOffDate(IDfTime theTime) throws DfException
    {
        setTime(QUEUE_ITEM_SIGNED_OFF_TIME, theTime);
    }

    public void setTransCompletedDate(IDfTime theTime) throws DfException
    {
        setTime(TRANS_COMPLETED_TIME, theTime);
    }

    public void setParameters(String theParameters) throws DfException
    {
        setString(CTS_PARAMETERS, theParameters);
    }

    public void setUserName(String theUserName) throws DfException
    {
        setString(CTS_USER_NAME, theUserName);

    }

    public void setSourceFormat(String theSourceFormat) throws DfException
    {
        setString(SOURCE_FORMAT, theSourceFormat);

    }

    public void setTargetFormat(String theTargetFormat) throws DfException
    {
        setString(TARGET_FORMAT, theTargetFormat);

    }

    public void setTargetFileSize(long theTargetFileSize) throws DfException
    {
        // The long size is widened to double when stored; getTargetFileSize reads the same
        // attribute with getLong.
        setDouble(TARGET_FILE_SIZE, theTargetFileSize);

    }

    public void setSourceFileSize(long theSourceFileSize) throws DfException
    {
        // Stored the same way as the target size, and read back by getSourceFileSize with getLong.
        setDouble(SOURCE_FILE_SIZE, theSourceFileSize);
    }

    public void setCTSServerName(String theServerName) throws DfException
    {
        setString(CTS_SERVER_NAME, theServerName);
    }

    public void setDfSession(IDfSession theDfSession)
    {
        // Lets a caller supply the session that getDfSession returns; passing null makes it fall
        // back to the inherited getSession().
        _myDfSession = theDfSession;
    }

    private IDfSession getDfSession()
    {
        // Uses the supplied session when one was set; otherwise it falls back to the inherited
        // getSession().
        if (_myDfSession != null)
            return _myDfSession;

        return getSession();
    }

    public static void main(String[] args)
    {
    }
}
