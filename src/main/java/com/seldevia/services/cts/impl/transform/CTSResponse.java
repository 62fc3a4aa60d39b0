/*
 * Keeps a repository record of one content transformation job, holding its queue id, status,
 * profile, formats, sizes and times as attributes, plus an XML status document checked in as the
 * object's content. Both saveObject overloads copy request or queue item values into attributes
 * and call a createXMLRendition overload. That overload exports the response template, fills it
 * in, transforms it to a new file and checks that file in through saveXMLContent. saveObject then
 * links the object into the user folder, saves it and records the send date. updateObject applies
 * progress Properties to the attributes and, through updateCTSResponseXML, appends to the XML.
 * exportResponseObject and executeOperation are the shared export and operation helpers, and
 * getDfSession picks the session that all of them use.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfDynamicInheritance;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.dam.df.transform.ICTSService;

import java.io.File;
import java.util.Properties;

import org.w3c.dom.Node;

/**
 * Each protected constant below is an attribute name, and every getter or setter reads or writes
 * the attribute under that name through the inherited typed accessors, so renaming a constant
 * changes which stored attribute is used.
 */
public class CTSResponse extends DfSysObject implements ICTSResponse, IDfDynamicInheritance {

    /**
     * Returned by getVersion and used as the upper bound in isCompatible.
     */
    public static final String TBO_VERSION = "1.0";

    /**
     * Returned as is by getVendorString.
     */
    public static final String TBO_VENDOR =
            "(c) Copyright Documentum, Inc. 2007.  All Rights reserved.";

    protected static final String CTS_QUEUE_ID = "queue_id";

    protected static final String CTS_SRC_OBJ_ID = "source_object_id";

    protected static final String CTS_JOB_STATUS = "job_status";

    protected static final String CTS_JOB_ERROR_DETAILS = "job_error_details";

    protected static final String CTS_JOB_PRIORITY = "job_priority";

    /**
     * Set to false by the queue item overload of saveObject, or copied from the request by the
     * other overload.
     */
    protected static final String CTS_DELETE_SOURCE_ON_COMPLETION = "delete_source_on_completion";

    /**
     * Set to true by the queue item overload of saveObject, or copied from the request's
     * store-in-docbase flag by the other overload.
     */
    protected static final String CTS_STORE_RESULT_IN_REPO = "store_result_in_repo";

    protected static final String CTS_TRANSFORMATION_TYPE = "transformation_type";

    protected static final String CTS_PROFILE_NAME = "profile_name";

    protected static final String CTS_USER_NAME = "user_name";

    /**
     * Holds the queue item's message text, copied in by both saveObject overloads.
     */
    protected static final String CTS_PARAMETERS = "parameters";

    /**
     * The send date is written in a second save after the object has first been stored; see
     * saveObject.
     */
    protected static final String QUEUE_ITEM_ADDED_TIME = "queueitem_added_time";

    protected static final String QUEUE_ITEM_SIGNED_OFF_TIME = "queueitem_signed_off_time";

    protected static final String TRANS_COMPLETED_TIME = "trans_completed_time";

    /**
     * Written with setDouble but read back with getLong in getSourceFileSize.
     */
    protected static final String SOURCE_FILE_SIZE = "source_file_size";

    protected static final String TARGET_FILE_SIZE = "target_file_size";

    protected static final String SOURCE_FORMAT = "source_format";

    protected static final String TARGET_FORMAT = "target_format";

    protected static final String CTS_SERVER_NAME = "cts_server_name";

    /**
     * Returns the in-memory array, which is null until setTargetInfos is called; no attribute is
     * read.
     */
    public ICTSTargetInfo[] getTargetInfos() {
        return _myTargetInfos;
    }

    public void setTargetInfos(ICTSTargetInfo[] theTargetInfos) {
        _myTargetInfos = theTargetInfos;
    }

    /**
     * Kept only in memory; nothing in this class writes it to an attribute.
     */
    private ICTSTargetInfo[] _myTargetInfos = null;

    /**
     * When non-null, getQueueID returns this value instead of the stored queue_id attribute.
     */
    private String _myQueueId = null;

    /**
     * Optional session set through setDfSession; getDfSession prefers it over the object's own
     * session.
     */
    private IDfSession _myDfSession = null;

    /**
     * In-memory string behind getXMLContent and setXMLContent, separate from the XML file that is
     * checked in as content.
     */
    private String _myXMLContent = null;

    /**
     * Folder in which both createXMLRendition overloads search for the response template.
     */
    public static final String DOCAPP_FOLDER =
            "/System/Applications/Transformation/CTSResponse/Application Support Documents";

    public static final String DOCAPP_NAME = "CTSResponse";

    /**
     * Object name of the template that is exported and filled in to build every new response XML.
     */
    public static final String RESPONSE_TEMPLATE = "ctsresponse_template.xml";

    /**
     * DTD name passed to XMLUtils.transform when the filled template is written out.
     */
    public static final String CTS_RESPONSE_DTD = "ctsresponse.dtd";

    /**
     * Node from which the "dctm:" attribute prefix is stripped before each transform.
     */
    private static final String CTS_RESPONSE_NODE = "ProfileSubmission";

    /**
     * Prefix of both the response object name and the transformed file name, for example
     * "cts_response_thumb.xml".
     */
    private static final String CTS_RESPONSE = "cts_response_";

    public String getVersion() {
        return TBO_VERSION;
    }

    public String getVendorString() {
        return TBO_VENDOR;
    }

    /**
     * Compares versions as plain strings, so "0.9" gives a negative result and true, while "1.1"
     * gives false. "10.0" also gives false, because '0' sorts after '.'; a null argument throws
     * NullPointerException.
     */
    public boolean isCompatible(String theVersion) {
        return (theVersion.compareTo(TBO_VERSION) <= 0) ? true : false;
    }

    /**
     * Reports support for any feature name, null included.
     */
    public boolean supportsFeature(String theFeature) {
        return true;
    }

    /**
     * The job id is this object's own repository id, which is what the XML job_id attribute and
     * the re-export in saveObject rely on.
     */
    public IDfId getJobId() throws DfException {
        return getObjectId();
    }

    /**
     * The in-memory queue id, if set, takes precedence over the persisted attribute.
     */
    public String getQueueID() throws DfException {
        if (_myQueueId != null) {
            return _myQueueId;
        }
        return getString(CTS_QUEUE_ID);
    }

    public String getTransformationType() throws DfException {
        return getString(CTS_TRANSFORMATION_TYPE);
    }

    public String getProfileName() throws DfException {
        return getString(CTS_PROFILE_NAME);
    }

    public String getSourceObjectId() throws DfException {
        return getString(CTS_SRC_OBJ_ID);
    }

    public String getJobStatus() throws DfException {
        return getString(CTS_JOB_STATUS);
    }

    public String getJobErrorDetails() throws DfException {
        return getString(CTS_JOB_ERROR_DETAILS);
    }

    public String getSourceFormat() throws DfException {
        return getString(SOURCE_FORMAT);
    }

    public String getUserName() throws DfException {
        return getString(CTS_USER_NAME);
    }

    /**
     * Priority is stored as an int attribute; saveObject copies it from the request or the queue
     * item.
     */
    public int getJobPriority() throws DfException {
        return getInt(CTS_JOB_PRIORITY);
    }

    public boolean isDeleteSourceOnCompletion() throws DfException {
        return getBoolean(CTS_DELETE_SOURCE_ON_COMPLETION);
    }

    public boolean isStoreResultInRepo() throws DfException {
        return getBoolean(CTS_STORE_RESULT_IN_REPO);
    }

    /**
     * Returns the in-memory field only; the checked-in XML content is not read.
     */
    public String getXMLContent() throws DfException {
        return _myXMLContent;
    }

    public String getParameters() throws DfException {
        return getString(CTS_PARAMETERS);
    }

    public IDfTime getQueueSendDate() throws DfException {
        return getTime(QUEUE_ITEM_ADDED_TIME);
    }

    public void setQueueID(String theQueueID) throws DfException {
        setString(CTS_QUEUE_ID, theQueueID);
    }

    public void setTransformationType(String theTransformationType) throws DfException {
        setString(CTS_TRANSFORMATION_TYPE, theTransformationType);
    }

    public void setProfileName(String theProfileName) throws DfException {
        setString(CTS_PROFILE_NAME, theProfileName);
    }

    public void setSourceObjectId(String theSourceObjectId) throws DfException {
        setString(CTS_SRC_OBJ_ID, theSourceObjectId);
    }

    public void setJobStatus(String theJobStatus) throws DfException {
        setString(CTS_JOB_STATUS, theJobStatus);
    }

    public void setJobErrorDetails(String theJobErrorDetails) throws DfException {
        setString(CTS_JOB_ERROR_DETAILS, theJobErrorDetails);
    }

    public void setJobPriority(int theJobPriority) throws DfException {
        setInt(CTS_JOB_PRIORITY, theJobPriority);
    }

    public void setDeleteSourceOnCompletion(boolean theDeleteSourceOnCompletion)
            throws DfException {
        setBoolean(CTS_DELETE_SOURCE_ON_COMPLETION, theDeleteSourceOnCompletion);
    }

    public void setStoreResultInRepo(boolean theStoreResultInRepo) throws DfException {
        setBoolean(CTS_STORE_RESULT_IN_REPO, theStoreResultInRepo);
    }

    public void setQueueSendDate(IDfTime theTime) throws DfException {
        setTime(QUEUE_ITEM_ADDED_TIME, theTime);
    }

    public void setSignOffDate(IDfTime theTime) throws DfException {
        setTime(QUEUE_ITEM_SIGNED_OFF_TIME, theTime);
    }

    public void setTransCompletedDate(IDfTime theTime) throws DfException {
        setTime(TRANS_COMPLETED_TIME, theTime);
    }

    public void setParameters(String theParameters) throws DfException {
        setString(CTS_PARAMETERS, theParameters);
    }

    public void setUserName(String theUserName) throws DfException {
        setString(CTS_USER_NAME, theUserName);
    }

    public void setSourceFormat(String theSourceFormat) throws DfException {
        setString(SOURCE_FORMAT, theSourceFormat);
    }

    public void setTargetFormat(String theTargetFormat) throws DfException {
        setString(TARGET_FORMAT, theTargetFormat);
    }

    /**
     * The long is widened to double for storage, which holds byte counts exactly up to 2^53.
     */
    public void setTargetFileSize(long theTargetFileSize) throws DfException {
        setDouble(TARGET_FILE_SIZE, theTargetFileSize);
    }

    /**
     * Stored as a double like the target size; getSourceFileSize converts it back with getLong.
     */
    public void setSourceFileSize(long theSourceFileSize) throws DfException {
        setDouble(SOURCE_FILE_SIZE, theSourceFileSize);
    }

    public void setCTSServerName(String theServerName) throws DfException {
        setString(CTS_SERVER_NAME, theServerName);
    }

    public void setXMLContent(String theXMLContent) throws DfException {
        _myXMLContent = theXMLContent;
    }

    public IDfTime getSignOffDate() throws DfException {
        return getTime(QUEUE_ITEM_SIGNED_OFF_TIME);
    }

    public IDfTime getTransCompletedDate() throws DfException {
        return getTime(TRANS_COMPLETED_TIME);
    }

    public String getCTSServerName() throws DfException {
        return getString(CTS_SERVER_NAME);
    }

    /**
     * Reads the double written by setSourceFileSize through the long accessor.
     */
    public long getSourceFileSize() throws DfException {
        return getLong(SOURCE_FILE_SIZE);
    }

    /**
     * Fills a new response from a request and the id of its queue item, which must be a valid id
     * string because it is wrapped in a DfId. Failures while reading the queue item or source
     * object, building the XML or linking are rethrown as DfException. A failure in the first save
     * is only logged, and the temporary XML file is deleted at the end.
     */
    public void saveObject(ICTSRequest theRequest, String theQueueId)
            throws DfException {
        setQueueID(theQueueId);

        setDeleteSourceOnCompletion(theRequest.isDeleteSourceOnCompletion());
        setStoreResultInRepo(theRequest.isStoreResultInDocbase());
        setJobPriority(theRequest.getPriority());
        setSourceObjectId(theRequest.getSourceObjectId());
        setTransformationType(theRequest.getTransformationType());

        // Every new job starts as "Pending", the same value createXMLRendition writes into the
        // JobStatus and CurrentJobStatus nodes.
        setJobStatus("Pending");
        setProfileName(theRequest.getMediaProfileName());
        setSourceFormat(theRequest.getSourceFormat());
        setTargetFormat(theRequest.getTargetFormat());

        IDfTime theSentDate = null;

        //get date & time when queue item sent
        IDfQueueItem theQueueObject;
        try {
            // The queue item supplies the send date, the parameters (its message) and the user
            // name (its sender); if it is not found, these stay unset and the XML gets no Job or
            // QueueInfo values.
            theQueueObject = (IDfQueueItem) this.getDfSession().getObject(
                    new DfId(theQueueId));
            if (theQueueObject != null) {
                theSentDate = theQueueObject.getDateSent();

                setParameters(theQueueObject.getMessage());
                setUserName(theQueueObject.getSentBy());
            }

            // The source size is the content size of the source object; with no source id, the
            // size attribute is left unset.
            if (theRequest.getSourceObjectId() != null) {
                IDfSysObject theSysObject = (IDfSysObject) this
                        .getDfSession().getObject(
                                new DfId(theRequest.getSourceObjectId()));
                if (theSysObject != null) {
                    long theSourceSize = theSysObject.getContentSize();
                    setSourceFileSize(theSourceSize);
                }
            }

        } catch (DfException theError) {
            // Logged here, then rethrown wrapped, so the caller gets the original error as the
            // cause.
            DfLogger.error(this, "Error in saveObject with id", null, theError);
            throw new DfException(
                    "Error in saveObject with id, error message", theError);
        }

        IDfClient client = DfClient.getLocalClient();
        // The service comes from the local client with this session's manager and supplies the
        // user folder into which the response is linked below.
        ICTSService ctsService = (ICTSService) client.newService(ICTSService.class.getName(), getDfSession().getSessionManager());

        IDfFolder userFolder = ctsService.getUserFolder(getDfSession());
        
        String filePath  ;
        try {
            // Builds and checks in the XML content and sets the object name, title, subject and
            // content type; the returned path is the transformed temporary file, which is deleted
            // at the end of this method.
            filePath = createXMLRendition(theRequest, theQueueObject, theQueueId);
        } catch (Exception ex) {
            throw new DfException(ex);
        }
            
        try {
            // Links into the first folder path (index 0) of the user folder; a user folder with
            // several paths uses only that one.
            link(userFolder.getFolderPath(0));
        } catch (DfException theError) {
            DfLogger.error(this, "Error in saveObject during link folder", null, theError);
            throw new DfException("Error in saveObject with id, error message", theError);
        }
        //last dfc operation is saving the object at sysobject level
        //done to supress the exception if thrown during save operation
        try {          
            // Re-fetches the object after the checkin done during createXMLRendition, so the save
            // below works on the current stored state.
            fetch(null);
            super.save();
        } catch (Exception e) {
            DfLogger.error(this, "Error in saveObject during saving in sysobject level", null, e);
        }
        
        
        // The send date is applied in its own fetch and save after the object exists; unlike the
        // save above, an error here propagates to the caller.
        if (theSentDate != null) {
            this.fetch(null);
            this.setQueueSendDate(theSentDate);
            //saving at sysobject level
            super.save();
        }

        // The temporary file is removed on a best-effort basis; a failed delete is only logged at
        // debug level.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
            }
        }

    }

    /**
     * Creates a response directly from a queue item and returns the path of a fresh export of the
     * saved response. The queue event becomes the transformation type, the content type the source
     * format, the item type the target format and the item's priority the job priority. Source
     * deletion is fixed to false and storing in the repository to true.
     */
    public String saveObject(   IDfSession theDfSession,
                                String theQueueId,
                                IDfQueueItem theQueueItem,
                                String theProfileId,
                                String theProfileName,
                                String theServerName) 
                                    throws DfException {
        setQueueID(theQueueId);

        setDeleteSourceOnCompletion(false);
        setStoreResultInRepo(true);
        setJobPriority(theQueueItem.getPriority());

        // The queue item's item id is turned back into a DfId and loaded as a sysobject; the
        // source object id stored is that object's own id string.
        IDfId iDocID = new DfId(theQueueItem.getItemId().toString());
        IDfSysObject originalDocument = (IDfSysObject) theDfSession.getObject(iDocID);
        String theSourceObjectId = originalDocument.getObjectId().getId();
        setSourceObjectId(theSourceObjectId);
        
        setTransformationType(theQueueItem.getEvent());

        setJobStatus("Pending");
        setProfileName(theProfileName);
        setSourceFormat(theQueueItem.getContentType());
        setTargetFormat(theQueueItem.getItemType());

        IDfTime theSentDate = theQueueItem.getDateSent();

        setParameters(theQueueItem.getMessage());
        setUserName(theQueueItem.getSentBy());
        
        // A null server name leaves cts_server_name unset, so a later updateObject can still fill
        // it.
        if (theServerName != null) {
            setCTSServerName(theServerName);
        }
        
        IDfClient client = DfClient.getLocalClient();
        // Same service lookup as the other overload; the user folder is resolved through
        // getDfSession, not through the session passed in.
        ICTSService ctsService = (ICTSService) client.newService(ICTSService.class.getName(), getDfSession().getSessionManager());

        IDfFolder userFolder = ctsService.getUserFolder(getDfSession());
        String filePath;
        //First create XML file
        try {
            // Every value that the request overload reads from the request is passed here
            // explicitly, and the repository name comes from the passed session.
            filePath = createXMLRendition(
                                        theQueueId,
                                        theQueueItem.getPriority(),
                                        theProfileName,
                                        theProfileId,
                                        theSourceObjectId,
                                        theQueueItem.getContentType(),
                                        theQueueItem.getItemType(),
                                        theDfSession.getDocbaseName(),
                                        theQueueItem);
        } catch (Exception theError) {
            DfLogger.error(this,
                    "Error in saveObject during createXMLRendition", null,
                    theError);
            throw new DfException(
                    "Error in saveObject during createXMLRendition, error message",
                    theError);
        }

        //link it in the repository
        try {
            // Links into the first folder path of the user folder, as the other overload does.
            link(userFolder.getFolderPath(0));
        } catch (DfException theError) {
            DfLogger.error(this, "Error in saveObject during linking folder",
                    null, theError);
            throw new DfException("Error in saveObject during linking folder: ",
                    theError);
        }

        //last dfc operation is saving the object at sysobject level
        //done to supress the exception if thrown during save operation
        try {           
            // Save errors here are only logged, so the export below can still run on what was
            // stored.
            fetch(null);
            super.save();           
        } catch (Exception e) {
            DfLogger.error(this, "Error in saveObject during saving in sysobject level", null, e);
        }
        
        // The send date is written after the first save in a separate fetch and save, and errors
        // propagate.
        if (theSentDate != null) {
            this.fetch(null);
            this.setQueueSendDate(theSentDate);
            super.save();
        }
        
        // The temporary file is deleted first, then the response is loaded again by its job id and
        // exported; the returned path is that export, not the deleted file.
        try {   
            //delete the XML file created above
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
            }
            
            //export the saved response and return the path of the exported file
            filePath = exportResponseObject((IDfSysObject)theDfSession.getObject(this.getJobId()));
        } catch (Exception theError) {
            DfLogger.error(this,
                            "Error in saveObject during getExportedFile", null,
                            theError);
            throw new DfException("Error in saveObject during getExportedFile", theError);
        }
        return filePath;
    }

    /**
     * Applies a progress update given as Properties and returns the path of the XML file: the
     * given path when nothing was rewritten, or the file updateCTSResponseXML produced. Status,
     * server name, error and size attributes are set first. The XML and the sign-off and
     * completion times are written only when canContentBeUpdated holds.
     */
    public String updateObject( IDfSession theDfSession,
                                Properties theProperties,
                                String theXMLFileContent) 
                                                throws DfException {

        String theProfileName = getProfileName();

        boolean updateContent = false;
        // Both checks are short-circuited when the Properties are null, because the helpers read
        // them without a null test.
        boolean canContentBeUpdated = (theProperties != null)
                && canContentBeUpdated(theProfileName, theProperties);
        boolean isEndOfProcess = (theProperties != null)
                && isEndOfProcess(theProfileName, theProperties);

        IDfTime theSignOffTime = null;
        IDfTime theJobCompletedTime = null;

        // Null or empty Properties leave every attribute unchanged and return the given path as
        // is.
        if (theProperties == null || !(theProperties.size() > 0)) {
            //theProperties are empty ; thus nothing to update 
            //just return the xml file received back
        } else {
            String theJobStatus = theProperties.getProperty("job_status");
            // The sign-off date must be stored as a DfTime object, not a string, so it is read
            // with get; any other type fails the cast.
            if (theProperties.get("sign_off_date") != null) {
                theSignOffTime = (DfTime) theProperties.get("sign_off_date");
            }

            // For example, a "Completed" status from a profile other than this job's, with no
            // "Deleted" queue status, matches neither check, so the job_status attribute is kept.
            if (canContentBeUpdated || isEndOfProcess) {
                // the job status is updated up to the end of process
                setJobStatus(theProperties.getProperty("job_status"));
            }
            
            // An empty server name is treated like a missing one and leaves the attribute
            // unchanged.
            String theCTSServerName = theProperties.getProperty("cts_server_name");
            if ((theCTSServerName != null) && !theCTSServerName.equals("")) {
                setCTSServerName(theCTSServerName);
            }
            
            // End of process is the last step, the one where failure details, final sizes and the
            // completion time are recorded.
            if (isEndOfProcess) {
                //record the error details when the job failed
                if ("Failed".equals(theJobStatus)
                        && theProperties.getProperty("error") != null) {
                    setJobErrorDetails(theProperties.getProperty("error"));
                }

                // Sizes must be Long objects; a zero value is treated as absent and does not
                // overwrite a stored size.
                if ("Completed".equals(theJobStatus)) {
                    Long theTargetFileSize = (Long) theProperties.get("target_file_size");
                    if (theTargetFileSize != null && theTargetFileSize != 0) {
                        setTargetFileSize(theTargetFileSize.longValue());
                    }

                    Long theSourceFileSize = (Long) theProperties.get("source_file_size");
                    if (theSourceFileSize != null && theSourceFileSize != 0) {
                        setSourceFileSize(theSourceFileSize.longValue());
                    }
                }
                
                // The completion time is put into the caller's Properties so that
                // updateCTSResponseXML writes the same time into the XML's trans_completed_date.
                theProperties.put("trans_completed_date", new DfTime());
                theJobCompletedTime = (DfTime) theProperties.get("trans_completed_date");            
            }
            
            // The attribute changes made above are stored by the saves in this branch, since
            // saveXMLContent saves a dirty object before checkout; when this branch is skipped,
            // this method does not save them itself.
            if (canContentBeUpdated) {
                //update the XML content with theProperties
                try {
                    // updateContent is passed as canBeDeleted, so the rewritten file is kept and
                    // its path is returned to the caller.
                    theXMLFileContent = updateCTSResponseXML(theDfSession,
                                                            theProperties,
                                                            theProfileName,
                                                            theXMLFileContent,
                                                            updateContent);

                    //set properties which are coming from the Properties object passed
                    if (theSignOffTime != null) {
                        // Each time attribute gets its own fetch, set and save so it is applied to
                        // the version that the checkin just produced.
                        this.fetch(null);
                        this.setSignOffDate(theSignOffTime);
                        //saving at sysobject level
                        super.save();                      
                    }               
                    
                    if (theJobCompletedTime != null) {
                        this.fetch(null);
                        this.setTransCompletedDate(theJobCompletedTime);
                        //saving at sysobject level
                        super.save();                      
                    }                    
                } catch (Exception theError) {
                    // On failure, any checkout is released and the object saved before the wrapped
                    // error is rethrown, so the response is not left locked.
                    if (this.isCheckedOut()) {
                        this.cancelCheckout();
                    }
                    save();
                    DfLogger.error( this,
                                    "Error in updateObject during updateCTSResponseXML",
                                    null, theError);
                    throw new DfException("Error during updateObject: ",  theError);
                }
            }
           
            // At the end of the process the file at the returned path is deleted; the same path
            // string is still returned.
            if (isEndOfProcess && (theXMLFileContent != null)) {
                File file = new File(theXMLFileContent);
                if (file.exists() && !file.delete()) {
                    DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                }
            }
        }
        return theXMLFileContent;
    }
    
    /**
     * Builds the response XML for the request overload of saveObject. It looks up the template in
     * DOCAPP_FOLDER, exports it, fills its nodes from the request and queue item, transforms it
     * into a new file with the DTD, sets the object's name and descriptive attributes, and checks
     * the file in. The exported template copy is deleted, and the transformed file's path is
     * returned for the caller to delete. Every failure is wrapped in a DfException.
     */
    private String createXMLRendition(  ICTSRequest theRequest,
                                        IDfQueueItem theQueueObject,
                                        String theQueueId) throws DfException {
       
        File theXMLContent = null;
        try {
            StringBuffer queryBuffer = new StringBuffer();
            // Builds a qualification of the form "dm_sysobject where folder('<DOCAPP_FOLDER>') AND
            // object_name = 'ctsresponse_template.xml'", which selects the template by folder and
            // name.
            queryBuffer.append("dm_sysobject where folder('"
                    + CTSResponse.DOCAPP_FOLDER + "')");
            queryBuffer.append(" AND object_name = '"
                    + CTSResponse.RESPONSE_TEMPLATE + "'");
            IDfSysObject responseObj = (IDfSysObject) this.getDfSession()
                    .getObjectByQualification(queryBuffer.toString());

            // Without the template no XML can be built, so the whole save fails.
            if (responseObj == null) {
                throw new DfException(CTSResponse.RESPONSE_TEMPLATE
                        + " can't be found.");
            }

            // The export file name is built from this response's current object name, not the
            // template's, plus the thread hash; see exportResponseObject.
            String responseFileName = 
                exportResponseObject(responseObj);
            File file = new File(responseFileName);
            if (!file.exists()) {
                throw new DfException("File " + responseFileName
                        + " does - need to proceedn't exists.");
            }

            XMLUtils theUtils = new XMLUtils(file);
            theUtils.parseFile();

            // Queue and Job attributes are filled only when the queue item was found; otherwise
            // those nodes keep the template's values.
            if (theQueueObject != null) {
                theUtils.setNodeAttribute("QueueInfo",
                        "queue_id", theQueueId);

                IDfTime theSentDate = theQueueObject.getDateSent();

                // Dates in the XML all use the IDfTime pattern "mm/dd/yyyy hh:mi:ss".
                theUtils.setNodeAttribute("Job",
                        "send_date", theSentDate
                                .asString("mm/dd/yyyy hh:mi:ss"));

                // Uses this object's id, which saveXMLContent will first store when it saves the
                // dirty object.
                theUtils.setNodeAttribute("Job",
                        "job_id", getJobId().getId());
                theUtils.setNodeAttribute("Job",
                        "priority", Integer.toString(theRequest
                                .getPriority()));

                theUtils.setNodeAttribute("QueueInfo",
                        "queue_id", theQueueId);
                theUtils.setNodeAttribute("QueueInfo",
                        "sent_by", theQueueObject
                                .getSentBy());
                theUtils.setNodeAttribute("QueueInfo",
                        "profile_name", theRequest
                                .getMediaProfileName());
                theUtils.setNodeAttribute("QueueInfo",
                        "profile_id", theRequest
                                .getMediaProfileId());
                theUtils.setNodeAttribute("QueueInfo",
                        "source_object_id",
                        theRequest.getSourceObjectId());
                theUtils.setNodeAttribute("QueueInfo",
                        "source_format", theRequest
                                .getSourceFormat());
                theUtils.setNodeAttribute("QueueInfo",
                        "target_format", theRequest
                                .getTargetFormat());
            }

            // JobSettings, JobStatus and CurrentJobStatus are filled whether or not the queue item
            // was found.
            theUtils.setNodeAttribute("JobSettings",
                    "transformation_type", theRequest
                            .getTransformationType());

            theUtils.setNodeAttribute("JobSettings",
                    "repository_name", theRequest.getSession()
                            .getDocbaseName());

            // The initial status entry: pending, not signed off, no server known yet, timestamped
            // now.
            theUtils.setNodeAttribute("JobStatus",
                    "job_status", "Pending");
            theUtils.setNodeAttribute("JobStatus",
                    "queue_status", "Not Signed Off");
            theUtils.setNodeAttribute("JobStatus",
                    "current_profile", theRequest
                            .getMediaProfileName());
            theUtils.setNodeAttribute("JobStatus",
                    "cts_server_name", "Not Available");
            theUtils.setNodeAttribute("JobStatus",
                    "Date", new DfTime().asString("mm/dd/yyyy hh:mi:ss"));

            theUtils.setNodeAttribute("CurrentJobStatus",
                    "job_status", "Pending");

            //create a proper transformed xml file which can be picked up
            String objectName = theRequest.getMediaProfileName();
            String theFileName = null;
            // For a profile "thumb", objectName becomes "thumb.xml" and, at a clock value of 1000,
            // the transformed file is "cts_response_thumb.xml1000.xml"; the millisecond suffix
            // keeps successive files apart.
            if (!objectName.endsWith(".xml")) {
                objectName = objectName + ".xml";
                theFileName = objectName + System.currentTimeMillis() + ".xml";
            }

            // Strips the "dctm:" attribute prefix on the submission node before writing the file.
            theUtils.stripNodeAttribute(CTS_RESPONSE_NODE, "dctm:");

            theXMLContent = theUtils.transform(CTS_RESPONSE + theFileName,
                    CTS_RESPONSE_DTD);
        
            // The object name takes the same prefix as the file, for example
            // "cts_response_thumb.xml".
            setObjectName(CTS_RESPONSE + objectName);
            setTitle("CTS Response");

            setSubject("CTS Response for " + theRequest.getMediaProfileName());

            setContentType("xml");

            // Saves pending attributes, checks the object out and checks in the transformed file
            // as its content.
            saveXMLContent(theXMLContent.getAbsolutePath());

            // Removes the exported template copy; a failed delete is only logged.
            if (file.exists() && !file.delete()) {
                DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
            }
        } catch (Exception theError) {
            throw new DfException("Error in createXMLRendition, Error Message: ",
                                    theError);
        }

        // Returns null only when the transform produced no file.
        if (theXMLContent != null) {
            return theXMLContent.getAbsolutePath();
        } else
            return null;
    }

    /**
     * Same steps as the request overload, but with every value passed in: the transformation type
     * comes from the queue item's event, and the repository name from the caller. Failures in the
     * checkin are wrapped with their own message before the outer wrap.
     */
    private String createXMLRendition(  String theQueueId, 
                                        int thePriority,
                                        String theProfileName,
                                        String theProfileId,
                                        String theSourceObjectId,
                                        String theSourceFormat,
                                        String theTargetFormat,
                                        String theRepoName,
                                        IDfQueueItem theQueueObject) 
                                                            throws DfException{
       
        File theXMLContent = null;
        try {
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append("dm_sysobject where folder('"
                    + CTSResponse.DOCAPP_FOLDER + "')");
            queryBuffer.append(" AND object_name = '"
                    + CTSResponse.RESPONSE_TEMPLATE + "'");
            IDfSysObject responseObj = (IDfSysObject) this.getDfSession()
                    .getObjectByQualification(queryBuffer.toString());

            if (responseObj == null) {
                throw new DfException(CTSResponse.RESPONSE_TEMPLATE
                        + " can't be found.");
            }

            String responseFileName = exportResponseObject(responseObj);
            File file = new File(responseFileName);
            if (!file.exists()) {
                throw new DfException("File " + responseFileName
                        + " does - need to proceedn't exists.");
            }

            XMLUtils theUtils = new XMLUtils(file);
            theUtils.parseFile();

            if (theQueueObject != null) {
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "queue_id",
                                            theQueueId);

                IDfTime theSentDate = theQueueObject.getDateSent();

                theUtils.setNodeAttribute(  "Job",
                                            "send_date",
                                            theSentDate.asString("mm/dd/yyyy hh:mi:ss"));
                theUtils.setNodeAttribute(  "Job",
                                            "job_id",
                                            getJobId().getId());

                theUtils.setNodeAttribute(  "Job",
                                            "priority",
                                            Integer.toString(thePriority));

                theUtils.setNodeAttribute(  "QueueInfo",
                                            "queue_id",
                                            theQueueId);
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "sent_by",
                                            theQueueObject.getSentBy());
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "profile_name",
                                            theProfileName);
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "profile_id",
                                            theProfileId);
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "source_object_id",
                                            theSourceObjectId);
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "source_format",
                                            theSourceFormat);
                theUtils.setNodeAttribute(  "QueueInfo",
                                            "target_format",
                                            theTargetFormat);
            }
            
            // Without a queue item, transformation_type keeps the template's value.
            if (theQueueObject != null) {
                theUtils.setNodeAttribute(  "JobSettings",
                                            "transformation_type",
                                            theQueueObject.getEvent());
            }

            theUtils.setNodeAttribute(  "JobSettings",
                                        "repository_name",
                                        theRepoName);

            theUtils.setNodeAttribute(  "JobStatus",
                                        "job_status",
                                        "Pending");
            theUtils.setNodeAttribute(  "JobStatus",
                                        "queue_status",
                                        "Not Signed Off");
            theUtils.setNodeAttribute(  "JobStatus",
                                        "current_profile",
                                        theProfileName);
            theUtils.setNodeAttribute(  "JobStatus",
                                        "cts_server_name",
                                        "Not Available");
            theUtils.setNodeAttribute(  "JobStatus",
                                        "Date",
                                        new DfTime().asString("mm/dd/yyyy hh:mi:ss"));

            theUtils.setNodeAttribute(  "CurrentJobStatus",
                                        "job_status",
                                        "Pending");

            //create a proper transformed xml file which can be picked up
            String objectName = theProfileName;
            String theFileName = null;
            if (!objectName.endsWith(".xml")) {
                objectName = objectName + ".xml";
                theFileName = objectName + System.currentTimeMillis() + ".xml";
            }

            theUtils.stripNodeAttribute(CTS_RESPONSE_NODE, "dctm:");

            theXMLContent = theUtils.transform( CTS_RESPONSE + theFileName,
                                                CTS_RESPONSE_DTD);       
        
            setObjectName(CTS_RESPONSE + objectName);   
            setTitle("CTS Response");
            setSubject("CTS Response for " + theProfileName);           
            setContentType("xml");

            // Checks in the transformed file as the response's content after saving pending
            // attributes.
            try {
                saveXMLContent(
                        theXMLContent.getAbsolutePath());
            }
            catch (Exception theError) {
                throw new DfException("Error in createXMLRendition for saveXMLContent call, Error Message: ",
                        theError);
            }

            // Deletes the exported template copy, not the transformed file, whose path is
            // returned.
            if (file.exists() && !file.delete()) {
                DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
            }
        } catch (Exception theError) {
            throw new DfException("Error in createXMLRendition, Error Message: ",
                    theError);
        }
        
        if (theXMLContent != null) {
            return  theXMLContent.getAbsolutePath();
        } else return null;
    }
    
    /**
     * Updates the response XML in one of two ways and returns the path of the file worked on. If
     * the given file exists on disk, only the completion date and current status are set, the file
     * is rewritten in place and then checked in. Otherwise the stored content is exported, a
     * JobStatus entry built from the Properties is appended, and the result is checked in. The
     * file is deleted only when canBeDeleted is true.
     */
    private String updateCTSResponseXML(IDfSession theDfSession,
                                        Properties theProperties,
                                        String theProfileName,
                                        String theXMLFile,
                                        boolean canBeDeleted)
                                                    throws Exception {

        try {
            File theContent = null;

            if (theXMLFile != null) {
                theContent = new File(theXMLFile);
            }

            // A null path or a missing file both lead to the export path below.
            if ((theContent != null) && theContent.exists()) {
                XMLUtils theUtils = new XMLUtils(theXMLFile);
                theUtils.parseFile();

                // The completion date is stamped whenever a local file is given, whatever the job
                // status.
                theUtils.setNodeAttribute(  "Job",
                                            "trans_completed_date",
                                            new DfTime().asString("mm/dd/yyyy hh:mi:ss"));
                theUtils.setNodeAttribute(  "CurrentJobStatus",
                                            "job_status",
                                            theProperties.getProperty("job_status"));

                // Overwrites the given file with the updated document before it is checked in.
                theUtils.transformToSameName(theXMLFile);

                saveXMLContent(theXMLFile);
            } else {
                //no local XML file; export the response object to disk
                theXMLFile = exportResponseObject(   (IDfSysObject) theDfSession
                            .getObject(this.getJobId()));

                XMLUtils theUtils = new XMLUtils(theXMLFile);
                theUtils.parseFile();

                // With empty Properties the exported file is returned as is, with no history entry
                // and no checkin.
                if (theProperties != null && theProperties.size() > 0) {
                    // Each update adds one JobStatus child under JobStatusHistory, so the XML
                    // keeps one entry per progress report.
                    Node theStatusNode = theUtils
                            .createNewNode("JobStatus");

                    Node theHistoryNode = theUtils
                            .getNode("JobStatusHistory");

                    theHistoryNode.appendChild(theStatusNode);

                    // Each entry is timestamped with the current time; the other attributes below
                    // are added only when present.
                    theUtils.addNodeAttribute(  theStatusNode,
                                                "Date",
                                                new DfTime().asString("mm/dd/yyyy hh:mi:ss"));

                    if (theProperties.getProperty("job_status") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "job_status",
                                                    theProperties.getProperty("job_status"));
                    }

                    if (theProperties
                            .getProperty("current_profile") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "current_profile",
                                                    theProperties.getProperty("current_profile"));
                    }

                    if (theProperties
                            .getProperty("cts_server_name") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "cts_server_name",
                                                    theProperties.getProperty("cts_server_name"));
                    }

                    if (theProperties
                            .getProperty("queue_status") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "queue_status",
                                                    theProperties.getProperty("queue_status"));
                    }

                    if (theProperties.getProperty("job_status") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "job_status",
                                                    theProperties.getProperty("job_status"));
                    }

                    if (theProperties.getProperty("thread_no") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "thread_no",
                                                    theProperties.getProperty("thread_no"));
                    }

                    if (theProperties
                            .getProperty("target_object_id") != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "target_object_id",
                                                    theProperties.getProperty("target_object_id"));
                    }

                    // Sizes must be Long objects; zero is skipped, as in updateObject.
                    Long theTargetFileSize = (Long) theProperties
                            .get("target_file_size");
                    if ((theTargetFileSize != null)
                            && (theTargetFileSize.longValue() != 0)) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "target_file_size",
                                                    theTargetFileSize.toString());
                    }

                    Long theSourceFileSize = (Long) theProperties
                            .get("source_file_size");
                    // The source size goes on QueueInfo and replaces any earlier value, while the
                    // target size is kept on the history entry.
                    if ((theSourceFileSize != null)
                            && (theSourceFileSize.longValue() != 0)) {
                        theUtils.setNodeAttribute(  "QueueInfo",
                                                    "source_file_size",
                                                    theSourceFileSize.toString());
                    }

                    String theCurrentProfile = theProperties
                            .getProperty("current_profile");

                    // Reports that carry no current profile still update CurrentJobStatus.
                    if (theCurrentProfile == null) {
                        theUtils.addNodeAttribute(  "CurrentJobStatus",
                                                    "job_status",
                                                    theProperties.getProperty("job_status"));
                    }

                    String theTargetFormat = theProperties
                            .getProperty("target_format");
                    if (theTargetFormat != null) {
                        theUtils.addNodeAttribute(  theStatusNode,
                                                    "target_format",
                                                    theProperties.getProperty("target_format"));
                    }

                    // At the end of the process the Job completion date and the final current
                    // status are written.
                    if (isEndOfProcess(theProfileName, theProperties)) {
                        theUtils.setNodeAttribute(  "Job",
                                                    "trans_completed_date",
                                                    new DfTime().asString("mm/dd/yyyy hh:mi:ss"));
                        theUtils.setNodeAttribute(  "CurrentJobStatus",
                                                    "job_status",
                                                    theProperties.getProperty("job_status"));

                    }

                    if (theProperties.getProperty("job_status") != null) {
                        String theStatus = theProperties.getProperty("job_status");
                        // A failed job gets one JobError entry under JobErrorDetails, holding the
                        // reporting profile and the error text.
                        if (theStatus.equals("Failed")) {
                            Node theJobErrorNode = theUtils.createNewNode("JobError");
                            Node theErrorDetailsNode = theUtils.getNode("JobErrorDetails");

                            theErrorDetailsNode.appendChild(theJobErrorNode);

                            theUtils.addNodeAttribute(  theJobErrorNode,
                                                        "profile_name",
                                                        theProperties.getProperty("profile_name"));

                            theUtils.addNodeAttribute(  theJobErrorNode,
                                                        "error",
                                                        theProperties.getProperty("error"));
                        }
                    }

                    // The sign-off date must be a DfTime object under this key.
                    if (theProperties.get("sign_off_date") != null) {
                        theUtils.setNodeAttribute(  "Job",
                                                    "sign_off_date",
                                                    ((DfTime) theProperties
                                                            .get("sign_off_date"))
                                                            .asString("mm/dd/yyyy hh:mi:ss"));
                    }

                    // updateObject puts this key in when the process ends, so the XML date matches
                    // the stored completion time.
                    if (theProperties.get("trans_completed_date") != null) {
                        theUtils.setNodeAttribute(  "Job",
                                                    "trans_completed_date",
                                                    ((DfTime) theProperties
                                                            .get("trans_completed_date"))
                                                            .asString("mm/dd/yyyy hh:mi:ss"));
                    }

                    // Prefix stripping happens again because the exported content is parsed
                    // afresh.
                    theUtils.stripNodeAttribute(CTS_RESPONSE_NODE, "dctm:");

                    theUtils.transformToSameName(theXMLFile);

                    // Checks in the rewritten file as a new content version, after saving any
                    // pending attribute changes.
                    saveXMLContent(theXMLFile);
                    
                    // updateObject passes false here, so in that flow the file is kept and its
                    // path returned.
                    if (canBeDeleted) {
                        File file = new File(theXMLFile);
                        if (file.exists() && !file.delete()) {
                            DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                        }
                    }
                }
            }

            return theXMLFile;
        } catch (Exception theError) {
            throw new DfException("Error in updateCTSResponseXML, Error Message: ",
                    theError);
        }
    }

    /**
     * Lets callers supply the session that all lookups and checkins use in place of the object's
     * own session.
     */
    public void setDfSession(IDfSession theDfSession) {
        _myDfSession = theDfSession;
    }

    /**
     * Falls back to the session the object was loaded with when no session was set.
     */
    private IDfSession getDfSession() {
        if (_myDfSession != null) {
            return _myDfSession;
        }
        return getSession();
    }

    /**
     * Runs an export or checkin operation; when it reports failure, every error's message and its
     * exception's message are joined, each after a newline, logged and thrown as one DfException.
     * For example, two errors where only the second has a cause give "\nmsg1\nmsg2\ncause2".
     */
    private void executeOperation(IDfOperation operation) throws DfException {
        boolean execute  = operation.execute();
        if (!execute) {
            IDfList errorList = operation.getErrors();
            String msg="";
            for (int j=0; j<errorList.getCount();j++){
                IDfOperationError df=(IDfOperationError)errorList.get(j);
                
                msg+= "\n"+df.getMessage();
                if (df.getException()!=null){
                    msg+= "\n"+df.getException().getMessage();
                }
            }
            DfException e=new DfException();
            e.setMessage(msg);
            DfLogger.error(this, "During during execute Operation, Message: "
                    + msg, null, e);
            throw e;
        }
    }

    /**
     * Stores the file at theXMLPath as this object's content. A dirty object is saved first so
     * that pending attribute changes and a first-time save happen before checkout; the object is
     * checked out only if it is not already, and the checkin releases the lock.
     */
    private void saveXMLContent(String theXMLPath) throws DfException {

        if (isDirty()){
            super.save();
        }
        IDfClientX clientX = new DfClientX();
        if (!isCheckedOut()){
            checkout();
        }
        IDfCheckinOperation opCheckIn =clientX.getCheckinOperation();
        opCheckIn.setRetainLock(false);
        opCheckIn.setCheckinVersion(2);
        
        // The node is this response object itself, so the new content goes to the same object
        // chain.
        IDfCheckinNode nodeCheckin = (IDfCheckinNode)opCheckIn.add(this);
        
        nodeCheckin.setFilePath(theXMLPath);
        executeOperation(opCheckIn);

    }

    /**
     * Content can be updated when the reported current profile matches the job's profile, ignoring
     * case, or when the status is "Unhandled" or "InProgress". For example, profile "Thumb"
     * against current_profile "thumb" gives true, while a "Completed" status from another profile
     * gives false. A missing current profile never matches.
     */
    private boolean canContentBeUpdated(String theParentProfileName,
            Properties theProperties) {
        boolean canContentBeUpdated = false;
        String theCurrentProfilename = theProperties
                .getProperty("current_profile");
        String theJobStatus = theProperties.getProperty("job_status");

        if (theParentProfileName.equalsIgnoreCase(theCurrentProfilename)) {
            canContentBeUpdated = true;
        }
        if (("Unhandled".equals(theJobStatus))
                || ("InProgress".equals(theJobStatus))) {
            canContentBeUpdated = true;
        }
        return canContentBeUpdated;
    }

    /**
     * The process has ended when the current profile matches the job's profile, ignoring case,
     * when the status is "Unhandled", or when the queue status is "Deleted". For example,
     * "InProgress" from another profile allows a content update but is not the end of the process.
     */
    private boolean isEndOfProcess( String theParentProfileName,
                                    Properties theProperties) {
        boolean isEndOfProcess = false;
        String theCurrentProfilename = theProperties.getProperty("current_profile");
        String theJobStatus = theProperties.getProperty("job_status");
        String theQueueStatus = theProperties.getProperty("queue_status");

        if (theParentProfileName.equalsIgnoreCase(theCurrentProfilename)) {
            isEndOfProcess = true;
        } else if ("Unhandled".equals(theJobStatus)) {
            isEndOfProcess = true;
        } else if ("Deleted".equals(theQueueStatus)) {
            isEndOfProcess = true;
        }
        return isEndOfProcess;
    }

    /**
     * Exports the given object into the client export directory, using a
     * file name made of this object's name and the current thread's hash.
     */
    private String exportResponseObject(IDfSysObject responseObject)
            throws DfException {
        // A new client object is created on each call to get the export operation and the
        // registry.
        IDfClientX clientX = new DfClientX();

        IDfExportOperation operation = clientX.getExportOperation();

        IDfExportNode node = (IDfExportNode) operation.add(responseObject);
        
        // The path is the registry's export directory, then the object name, the current thread's
        // hash in hex and ".xml". Repeated exports on one thread therefore reuse the same path,
        // while concurrent threads get different names.
        node.setFilePath(clientX.getClientRegistry().getExportDirectory()
                + File.separatorChar + getObjectName() + "."
                + Integer.toHexString(Thread.currentThread().hashCode()) + ".xml");

        // A failed export is turned into a DfException by executeOperation before the path is
        // read.
        executeOperation(operation);

        // Returns the path recorded on the node after the export has run.
        return node.getFilePath();
    }

}
