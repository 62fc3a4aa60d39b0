package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.cts.df.transform.ICTSAddJobService;
import com.seldevia.services.cts.df.transform.ICTSRequest;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.impl.util.CTSTransformServiceUtils;
import com.seldevia.services.cts.impl.util.CTSURLServiceUtils;

import java.net.URL;
import java.util.HashMap;

/**
 * Service that queues CTS transform jobs; each public method gets its own repository session and
 * releases it before returning.
 */
public class CTSAddJobService extends DfService implements
		ICTSAddJobService {
	public static final String SBO_VERSION = "1.0";
	public static final String SBO_VENDOR = "(c) Copyright Example Software, Inc. 2007.  All Rights reserved.";
	/**
	 * Shared by all instances and keyed by repository name; holds both true and false results, so
	 * each repository is queried at most once for the life of the class.
	 */
	private static final HashMap<String, Boolean> _my_CTS_cache = new HashMap<String, Boolean>(
			17, 1.0f);
	private static final String TRANS_TYPE = "Synchronous";
	private static final int HIGEST_PRIORITY = 9;
	
	/**
	 * Add a job to the CTS Transform Queue
	 * @param theRequest - The CTS Request that specifies the information about the Job
	 * @return The Job ID
	 * @throws DfException DfException
	 */
	public String addJob(ICTSRequest theRequest) throws DfException {
		
		// if the priority is not set, default it to the highest priority
		if(theRequest.getPriority() == -1)
			theRequest.setPriority(HIGEST_PRIORITY); 
		// set the transformation type to Synchronous if it is not set
		if(theRequest.getTransformationType() == null || theRequest.getTransformationType().equals("")) 
			theRequest.setTransformationType(TRANS_TYPE);
		
		IDfSession theDfSession = null;
		try {
			// get the name of the repository and login 
			String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theRequest.getObjectId().getId());
			theDfSession = getIDfSession(theRepositoryName);
			CTSTransformServiceUtils theServiceUtils = new CTSTransformServiceUtils();
		
			// check if it has the CTS Response object type
			if (!theServiceUtils.doesCTSResponseObjectTypeExist(theDfSession)) {
				// The request is destroyed before throwing so a failed call leaves no request
				// behind; a checkout is cancelled first.
				if (theRequest.isCheckedOut())
					theRequest.cancelCheckout();
				theRequest.destroy();
				throw new DfException(" The dm_cts_response object type is missing in the repository"
								+ theDfSession.getDocbaseName());
			}
			// create and initialize a transform queue item object
			String theQueueId = theServiceUtils.createTransformQueue(
					theDfSession, theRequest, theRequest.isNotifyUser(),
					false, true);
			//create and initialize a CTS Response Object
			ICTSResponse theCTSResponse = createDefaultCTSResponceObject(theDfSession, theRequest, theQueueId);

			// The returned id is the response object's job id, not the queue item id.
			return theCTSResponse.getJobId().getId();
			
		} catch (DfException e) {
			DfLogger.error(this, "Failed to add a job",
					null, e);
			throw e;
		} finally {
			// Runs on success and failure; a null session is skipped by releaseDfSession.
			releaseDfSession(theDfSession);
		}

	}

	/**
	 * Add a job to the CTS Transform Queue 
	 * @param theRequest - The CTS Request that specifies the information about the Job to transform
	 * @param theSourceURL - Used to specify the URL to Import File URL from other than File System
	 * @param deleteSourceOnCompletion - Delete the source content after transformation is complete
	 * @return - The Job ID
	 * @throws DfException
	 */
	public String addJobFilesAsAttachment(ICTSRequest theRequest,
			URL[] theSourceURL, boolean deleteSourceOnCompletion) throws DfException {
		
		// A null request is rejected with a DfException rather than failing later.
		if(theRequest != null){
			// any non-zero priority is replaced by the highest priority
			if(theRequest.getPriority() != 0)
				theRequest.setPriority(HIGEST_PRIORITY); 
			// set the transformation type to Synchronous if it is not set
			if(theRequest.getTransformationType() == null || theRequest.getTransformationType().equals("")) 
				theRequest.setTransformationType(TRANS_TYPE);
			
			IDfSession theDfSession = null;
			try {
				CTSTransformServiceUtils theServiceUtils = new CTSTransformServiceUtils();
				// get the name of the repository and login
				String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theRequest.getObjectId().getId());
				theDfSession = getIDfSession(theRepositoryName);
				
				// As in addJob, the request is removed before throwing.
				if (!theServiceUtils.doesCTSResponseObjectTypeExist(theDfSession)) {
					if (theRequest.isCheckedOut())
						theRequest.cancelCheckout();
					theRequest.destroy();
					throw new DfException(" The dm_cts_response object type is missing in the repository"
							+ theDfSession.getDocbaseName());
				}
				
				// Stays null when the request already has a source object; any URLs are then
				// ignored.
				String theSourceFile = null; 
				// if there is no source object but source URLs are given then retrieve the file
				if(theRequest.getSourceObjectId() == null && theSourceURL != null && theSourceURL.length > 0){
					theSourceFile = CTSURLServiceUtils.retrieveSourceFile(theSourceURL);
					// A null or empty file name from the URLs is rejected before anything is
					// imported.
					if(theSourceFile == null || theSourceFile.equals(""))
							throw new DfException("Invalid Source URL");
				}
				
				if(theSourceFile != null){
					// Import the file into the repository
					String theSourceObjectId = theServiceUtils.importFileToRepository(theDfSession, theSourceFile, theRequest);
					// set the source object id in the request object
					theRequest.setSourceObjectId(theSourceObjectId);
				}
				// addJob opens a second session on the same repository; this session is held until
				// addJob returns. The priority here is already 0 or 9, so addJob's -1 default
				// never applies: 5 becomes 9, -1 becomes 9, 0 stays 0.
				theRequest.setDeleteSourceOnCompletion(deleteSourceOnCompletion);
				//add the job to the queue
				return addJob(theRequest);
				
			} catch (DfException e) {
				DfLogger.error(this, "Failed to add job files as attachment",
						null, e);
				throw e;
			} finally {
				releaseDfSession(theDfSession);
			}
		}
		else{
			throw new DfException("Invalid request object");
		}
	}

	/**
	 * Check if the CTS service is available in the repository
	 * @param theDocbaseName - The repository to to look into for the cts_instance_info table
	 * @return true if the cts_instance_info table can be queried, false otherwise
	 * @throws DfException DfException
	 */
	public boolean isCTSServiceAvailable(String theDocbaseName)
			throws DfException {
		IDfSession theDfSession = null;
		// Taken outside the try, so a failure here leaves nothing to release.
		theDfSession = getIDfSession(theDocbaseName);

		try {
			Boolean bEnabled;
			IDfCollection coll = null;
			String strDocbase;
			try {
				strDocbase = theDfSession.getDocbaseName();
			} catch (DfException dfe) {
				DfLogger.warn(this, "Failed to get the repository name",
						null, dfe);
				// Nothing is cached when the repository name cannot be read.
				return false;
			}

			bEnabled = _my_CTS_cache.get(strDocbase);
			if (bEnabled == null) {
				try {
					IDfQuery query = new DfQuery();
					query.setDQL("select hostname from cts_instance_info");
					// Any successful query counts as available, even with no rows; the result is
					// closed unread.
					coll = query.execute(theDfSession, IDfQuery.DF_READ_QUERY);
					coll.close();
					bEnabled = true;
					_my_CTS_cache.put(strDocbase, bEnabled);
				} catch (DfException e) {
					DfLogger.warn(this, "Failed to check cts_instance_info",
							null, e);
					// Close errors are ignored so the false result is still cached and returned.
					try {
						if (coll != null)
							coll.close();
					} catch (Exception ex) {
					}
					// A single query failure marks the repository unavailable from then on,
					// because this value is cached.
					bEnabled = false;
					_my_CTS_cache.put(strDocbase, bEnabled);
				}
			}
			return bEnabled;
		} finally {
			releaseDfSession(theDfSession);
		}
	}

	/**
	 * Create a new Request Object. It is important to set the required parameters for the request
	 * @param theRespositoryName - The name of the repository to create the CTS Request object
	 * @return The new request
	 * @throws DfException DfException
	 */
	public ICTSRequest getNewCTSRequest(String theRespositoryName)
			throws DfException {

		IDfSession theDfSession = getIDfSession(theRespositoryName);

		try {
			boolean isTransformationRequestType = TransformationUtils
					.transformRequestTypeExists(theDfSession);
			if (!isTransformationRequestType)
				throw new DfException(
						"the dm_transform_request type is missing in the repository");

			return (ICTSRequest) theDfSession.newObject("dm_transform_request");
		
		} catch (DfException e) {
			DfLogger.error(this, "Failed to create a CTS request",
					null, e);
			throw e;
		} finally {
			releaseDfSession(theDfSession);
		}
	}

	// Creates a default CTS Response Object
	private ICTSResponse createDefaultCTSResponceObject(
			IDfSession theSession, ICTSRequest theRequest, String theQueueId)
			throws DfException {
		ICTSResponse theCTSResponce = null;
		theCTSResponce = (ICTSResponse) theSession
				.newObject("dm_cts_response");
		if (theCTSResponce != null) {
			theCTSResponce.saveObject(theRequest, theQueueId);
			return theCTSResponce;
		} else
			throw new DfException("Failed to create new CTS Response object");
	}

	// Gets the session on the repository with the name passed
	private IDfSession getIDfSession(String theDocbaseName) throws DfException {
		IDfSessionManager theSessionMgr = null;
		IDfSession theDfSession = null;
		theSessionMgr = getSessionManager();
		theDfSession = theSessionMgr.getSession(theDocbaseName);
		return theDfSession;
	}

	// Release the DFC session
	private void releaseDfSession(IDfSession theDfSession) {
		try {
			// Errors are swallowed so a release in a finally block never replaces the exception
			// being thrown.
			if (theDfSession != null)
				getSessionManager().release(theDfSession);
		} catch (Exception ex) {
		}
	}

	public String getVersion() {
		return SBO_VERSION;
	}

	public String getVendorString() {
		return SBO_VENDOR;
	}

	/**
	 * Plain string comparison: "0.9" and "1.0" are compatible, "1.1" is not; a null argument
	 * throws.
	 */
	public boolean isCompatible(String s) {
		return s.compareTo(SBO_VERSION) <= 0;
	}

	/**
	 * Every feature name is reported as supported.
	 */
	public boolean supportsFeature(String s) {
		return true;
	}

}
