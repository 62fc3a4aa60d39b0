package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.cts.impl.util.CTSOperationServiceUtils;
import com.seldevia.services.cts.impl.util.CTSTransformServiceUtils;

import java.io.File;

/**
 * Service for querying the state, details and results of CTS jobs.
 * {@code DfService} implementation.
 */
public class CTSGetJobService extends DfService implements ICTSGetJobService {

    public static final String SBO_VERSION = "1.0";
    public static final String SBO_VENDOR = "(c) Copyright Documentum, Inc. 2007.  All Rights reserved.";

    private static final String JOB_COMPLETED = "Completed";
    
    /**
     * Returns the XML content of the {@code CTSRequest}
     * object refered to by
     * {@code theJobId} as a {@code String}.
     *
     * @param theJobId  {@code String} Object of Id of the CTSRequest object in the
     *                   repository.
     * @return String containing the XML content of
     *         CTSRequest object with objID theJobId
     *         stored in the repository.
     * @throws DfException if job id is invalid
     */
    public String getJobDetailsAsXML(String theJobId) throws DfException {
       
        IDfSession theDfSession = null;
        String theXMLFilename = null;
        
        try{
        	
            String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId); 
        
            theDfSession = getSession(theRepositoryName);
            
            // Get the XML content of the CTSRequest object as a temp file
            theXMLFilename = exportXMLContent(theDfSession, theJobId);
            
           // The return value is computed before the finally block runs, so the temp file is
           // deleted only after its content is in memory.
           return CTSTransformServiceUtils.readFile(theXMLFilename);
       
        }catch (DfException e){
            DfLogger.error(this, "Failed to get the job detail as XML", null, e);
            throw e;
        }finally {
        	
        	//Delete the temp file(theXMLFilename)
        	if(theXMLFilename != null){
                // The temp file is removed on both success and failure; a failed delete is logged
                // only at debug level.
                File file = new File(theXMLFilename);
                if (file.exists()  && !file.delete()  ) {
                    DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                }
            }
            releaseDfSession(theDfSession);
        }
    }
    
    /**
     * Returns the {@code CTSResponse} object referred to by
     * {@code theJobId} that is used to provide the
     * information about the job state (e.g. status of the jos, job error details etc.)
     *
     * @param theJobId Is of the object as string
     * @return ICTSResponse Object that represents the given job id
     * @throws DfException if objID is invalid.
     */
    public ICTSResponse getJobInfo(String theJobId) throws DfException {

        IDfSession theDfSession = null;
        ICTSResponse theResponseObj = null;
        CTSTransformServiceUtils theUtils = null;
        String theXMLContent = null;
        try {
        	
            String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);
            
            theDfSession = getSession(theRepositoryName);
            
            //cast the retrieved object in a ICTResponse:
            theResponseObj = (ICTSResponse)theDfSession.getObject(new DfId(theJobId));
            
            // Get the XML content of the CTSRequest object as a temp file
            theXMLContent = exportXMLContent(theDfSession, theJobId);
          
            // Set the XML content on the ICTSResponse
            theResponseObj.setXMLContent(CTSTransformServiceUtils.readFile(theXMLContent));
            
            // Get Target info
            theUtils = new  CTSTransformServiceUtils();
            // Passing false with no folder reads the target info without writing files, unlike
            // getJobFilesAsAttachment.
            ICTSTargetInfo theTargetInfos[] = theUtils.retrieveTargetInfo(theDfSession, theXMLContent, false, null);
            
            // The XML content and target infos are set only on this in-memory instance. They are
            // not repository attributes, so a later load of the same id does not carry them.
            theResponseObj.setTargetInfos(theTargetInfos);

            
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get the job info", null, e);
            throw e;
        }finally{
            releaseDfSession(theDfSession);
            
            //Delete the temp file(theXMLContent)
            if(theXMLContent != null){
                File file = new File(theXMLContent);
                if (file.exists()  && !file.delete()  ) {
                    DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                }
            }
        }
        return theResponseObj;
    }

    /**
     * Retrieves the status for the job referred to by {@code theJobId}
     *
     * @param theJobId
     * @return String   Job Status
     * @throws DfException
     */
    public String getJobStatus(String theJobId) throws DfException {
    	
        // Open a session in the appropriate repository:
        IDfSession theDfSession = null;
        try{
        	
            String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);
        
            theDfSession = getSession(theRepositoryName);
            
            ICTSResponse theResponseObject = (ICTSResponse)theDfSession.getObject(new DfId(theJobId));
            // A job id that loads as null is reported as a DfException, not returned as null.
            if (theResponseObject == null) {
                throw new DfException("Failed to get the CTS Response Object for the job ID : " + theJobId);
            }

            return theResponseObject.getJobStatus();
        
        } catch (DfException e){
            DfLogger.error(this, "Failed to get the job status", null, e);
            throw e;
        } finally {
            releaseDfSession(theDfSession);
        }
    }

    /**
     * Returns the job priority for the job referred to by
     * {@code theJobId} as a {@code String}
     *
     * @param theJobId dm_ctsrequest object id as string
     * @return String - Job Priority
     * @throws DfException if any error occurs
     */
    public String getJobPriority(String theJobId) throws DfException {
    	
        IDfSession theDfSession = null;
        try {
        	
            String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);  
            
            theDfSession = getSession(theRepositoryName);
            
            ICTSResponse theResponseObject = (ICTSResponse) theDfSession.getObject(new DfId(theJobId));
            if (theResponseObject == null) {
                throw new DfException("Failed to get the CTS Response Object for the job ID : " + theJobId);
            }
            // Returns the int attribute as a decimal string, e.g. 5 becomes "5".
            return Integer.toString(theResponseObject.getJobPriority());
        
        }catch (DfException e){
            DfLogger.error(this, "Failed to get the job priority", null, e);
            throw e;
        } finally {
            releaseDfSession(theDfSession);
        }
    }

    
    /**
     * Returns the error details for the job referred
     * to by {@code theJobId} as a {@code String}
     *
     * @param theJobId id of dm_ctsrequest object
     * @return String - Job Error details
     * @throws DfException if job id is invalid
     */
    public String getJobErrorDetails(String theJobId) throws DfException {
    	
        IDfSession theDfSession = null;
        try {
        	
            String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);   
            theDfSession = getSession(theRepositoryName);
            
            //cast the retrieved object in a ICTResponse:
            ICTSResponse theResponseObject = (ICTSResponse) theDfSession.getObject(new DfId(theJobId));
            if (theResponseObject == null) {
                throw new DfException("Failed to get the CTS Response Object for the job ID : " + theJobId);
            }
            return theResponseObject.getJobErrorDetails();
        
        } catch (DfException e) {
            DfLogger.error(this, "Failed to get the job error details", null, e);
            throw e;
        } finally {
            releaseDfSession(theDfSession);
        }
    }

    
    /**
     * Returns all the files attached to a completed job as ICTSTargetInfo objects
     * to the callers specified target directory
     *
     * @param theJobId id of dm_ctsrequest object
     * @return ICTSResponse - response object encapsulating the output files
     * @throws DfException if {@code theJobId} is invalid, the job is not completed
     * or inconsistent data in repository is hit
     */
    public ICTSResponse getJobFilesAsAttachment(String theJobId,String targetFolder ) throws DfException {
        
    	IDfSession theDfSession = null;
        ICTSResponse theResponseObj = null;
        
        //Only a completed job has files to return
        String theJobStatus= getJobStatus(theJobId);
        String theXMLContent = null;
        
        // getJobStatus has already opened and released its own session. The status match is
        // case-insensitive here, and any other status, failed included, throws instead of
        // returning an empty response.
        if(theJobStatus.equalsIgnoreCase(JOB_COMPLETED)){
        
            try {
                String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);
            
                theDfSession = getSession(theRepositoryName);
            
                //cast the retrieved object in a ICTResponse:
                theResponseObj = (ICTSResponse)theDfSession.getObject(new DfId(theJobId));
                
                // Get the XML content of the CTSRequest object as a temp file
                theXMLContent = exportXMLContent(theDfSession, theJobId);
            
                // Get Target info
                CTSTransformServiceUtils theUtils = new  CTSTransformServiceUtils();
                // Passing true with targetFolder sends the target files to the caller's folder.
                ICTSTargetInfo theTargetInfos[] = theUtils.retrieveTargetInfo(theDfSession, theXMLContent, true,targetFolder);
                theResponseObj.setTargetInfos(theTargetInfos);
            
            } catch (DfException e) {
                DfLogger.error(this, "Failed to get job files as attachment", null, e);
                throw e;
            } finally {
                releaseDfSession(theDfSession);

                //Delete the temp file(theXMLContent)
                if(theXMLContent != null){
                    File file = new File(theXMLContent);
                    if (file.exists()  && !file.delete()  ) {
                        DfLogger.debug(this, "Failed to delete " + file.getAbsolutePath(), null, null);
                    }
                }
            }
            
        }else{
        	String errMsg="The Job is not completed yet, the status is : " + theJobStatus + "please try later";
            DfLogger.error(this, errMsg, null, null);
            throw new DfException(errMsg);
        }
        
        return theResponseObj;
    } 
    
    /**
     * Release previously acquired repositpory session
     *
     * @param theDfSession
     */                                                
    private  void releaseDfSession(IDfSession theDfSession){
        
        // Close session
        try{
        	
            if(theDfSession != null) {
                releaseSession(theDfSession);
            }
        
        } catch(Exception ex) {
            DfLogger.warn(this, "Failed to release the session: " +  ex.toString() , null, null);
        }
    }

    /**
     * Exports the XML content of the job object to a temp file and returns its name.
     *
     * @param theDfSession
     */                                                
    private  String exportXMLContent(IDfSession theDfSession,String jobId) throws DfException{
        
    	// The caller owns the returned temp file and must delete it; every caller in this class
    	// does so in finally. An export that leaves no file on disk is reported as a DfException
    	// rather than a path.
    	IDfSysObject theSysObject = (IDfSysObject)theDfSession.getObject(new DfId(jobId));
        
        // Get the XML content of the CTSRequest object as a temp file                
        String theXMLFilename = CTSOperationServiceUtils.getExportedFile(theSysObject, null);

        // Check if the temp file is created
        if(new File(theXMLFilename).exists()){
            return theXMLFilename;
        }else{
            throw new DfException("Failed to export the XML content of the object with ID : "+jobId);
        }
    }
    
    public String getVersion() {
        return SBO_VERSION;
    }

    public String getVendorString() {
        return SBO_VENDOR;
    }

    public boolean isCompatible(String version) {
        // The comparison is lexicographic: "0.9" and "1.0" are compatible, "1.1" is not. A null
        // argument throws NullPointerException.
        return (version.compareTo(SBO_VERSION) <= 0);
    }

    public boolean supportsFeature(String featureName) {
        return true;
    }
    
}
