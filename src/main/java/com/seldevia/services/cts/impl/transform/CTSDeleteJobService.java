package com.seldevia.services.cts.impl.transform;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.cts.df.transform.ICTSDeleteJobService;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSResponse;
import com.seldevia.services.cts.df.transform.ICTSTargetInfo;
import com.seldevia.services.cts.impl.util.CTSTransformServiceUtils;
import com.seldevia.services.dam.df.transform.ICTSService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Removes CTS jobs: the response object, its queued request row, the transform request object and,
 * depending on flags and status, the source and target objects.
 */
public class CTSDeleteJobService extends DfService implements
		ICTSDeleteJobService {

	public static final String SBO_VERSION = "1.0";
	public static final String SBO_VENDOR = "(c) Copyright Example Software, Inc. 2007.  All Rights reserved.";
	private static final String DELETE_ON_COMPLETION = "-delete_on_completion";

	/**
	 * @param theJobId -
	 *            The Job ID to delete from repository
	 * @return true if deleted successfully
	 * @throws DfException DfException
	 */
	public boolean deleteJob(String theJobId) throws DfException {
		IDfSession theDfSession = null;
		try {
			String theRepositoryName = CTSTransformServiceUtils.getRepositoryName(theJobId);
			theDfSession = getSession(theRepositoryName);
			// The id is placed inside a quoted DQL literal, so escapeDql doubles any single quote
			// first.
			ICTSResponse theCTSResponse = (ICTSResponse) theDfSession.getObjectByQualification("dm_cts_response where r_object_id = '"	+ escapeDql(theJobId) + "'");
			if (theCTSResponse == null)
				throw new DfException("The Job specified by ID : " + theJobId + " does not exist in the repository "	+ theRepositoryName);
			// delete the transform queue object and related objects from the repository
			boolean isDeleted = deleteTheJob(theDfSession, theCTSResponse);
			// deleteTheJob returns false instead of throwing, both when the server is still
			// processing the request and when any step failed. This turns either case into a
			// DfException.
			if (!isDeleted)
				throw new DfException("The Job Cannot be deleted ");
		} catch (DfException e) {
			DfLogger.error(this, "Failed to delete a job",
					null, e);
			throw e;
		} finally {
			// This runs on success and failure alike, so the session is returned even when the
			// lookup throws.
			releaseDfSession(theDfSession);
		}
		return true;
	}

	/**
	 * This is the implementation to cleanup jobs older than certain date
	 * @param theRepositoryName - The repository to clean up the jobs from 
	 * @param theDate - All jobs which were created before this Date will be deleted
	 * @return - true or throws an exception
	 * @throws DfException DfException
	 */
	public boolean cleanupJobs(String theRepositoryName, Date theDate)
			throws DfException {
		IDfSession theDfSession = null;
		try {
			theDfSession = getSession(theRepositoryName);
			HashMap<String, ICTSResponse> theJobs = getAllJobsBeforeThisDate(
					theDfSession, theDate);
			if (!theJobs.isEmpty()) {
				Iterator<ICTSResponse> iterator = theJobs.values().iterator();
				// Each job is deleted on its own. The result of deleteTheJob is ignored, so one
				// busy or failing job does not stop the rest, and the method still returns true.
				while(iterator.hasNext()){
					ICTSResponse theCTSResponse = iterator.next();
					if(theCTSResponse != null)
						deleteTheJob(theDfSession, theCTSResponse);
				}
			}
		} catch (DfException e) {
			DfLogger.error(this, "Failed to clean up jobs",
					null, e);
			throw e;
		} finally {
			releaseDfSession(theDfSession);
		}
		return true;
	}

	// deletes a TRS CTS job 
	private boolean deleteTheJob(IDfSession theDfSession,
			ICTSResponse theCTSResponse) {
		// The order matters. The processing check comes first, so nothing is removed while the
		// server works on the request. The response object is destroyed last because getJobStatus
		// and getJobInfo below load it by this id.
		try {
				// if the server is not currently processing the job delete the Job from the cts_request table
				String theQueueId = theCTSResponse.getQueueID();
				IDfClientX clientX = new DfClientX();
				IDfClient client = clientX.getLocalClient();
				ICTSService theCTSService = (ICTSService) client.newService(ICTSService.class.getName(), getSessionManager());
				// get the transform queue item object from the repository
				IDfQueueItem theQueueObject = null;
				// If the queue item can no longer be loaded, theQueueObject stays null. The
				// request row and transform request are then skipped, but the remaining deletions
				// still run.
				try{
					theQueueObject = (IDfQueueItem) theDfSession.getObject(new DfId(theQueueId));
				} catch(DfException e){}
				
				boolean isRequestProcessing = theCTSService.isRequestProcessing(theQueueId);
				if(theQueueObject != null && isRequestProcessing)
					return false;
				else if(theQueueObject != null && !isRequestProcessing) { // delete the local cts_request table row
					String event = theQueueObject.getEvent();
					// a dm_transcode_content event carries the transform request object id in its message
					if(event.equalsIgnoreCase("dm_transcode_content")) {
						String transfReqId =  getArgObjectIdFromMessage(theQueueObject.getMessage());
						// delete the transform request object from the repository if provided
						// and its relation to the source if delete on completion was requested
						if(transfReqId != null && !transfReqId.equals(""))
							deleteTransformRequestObject(theDfSession, transfReqId, getDeleteOnCompletionFlagFromMessage(theQueueObject.getMessage()),
									theCTSResponse.getSourceObjectId());
					}  // delete the local cts_request table row
					theCTSService.deleteRequest(theQueueId);
				}
				// delete the source object
				if(theCTSResponse.isDeleteSourceOnCompletion())
					deleteSysObjectFromRepository(theDfSession, theCTSResponse.getSourceObjectId());
				
				// if the job has completed, delete its target objects as well
				ICTSGetJobService theCTSGetJobService = (ICTSGetJobService) client.newService(ICTSGetJobService.class.getName(), getSessionManager());
				// This is an exact, case-sensitive match on "Completed"; any other status keeps
				// the target objects. getJobStatus and getJobInfo each open their own session.
				if(theCTSGetJobService.getJobStatus(theCTSResponse.getJobId().getId()).equals("Completed")) {
					ICTSResponse theUpdatedResponse = theCTSGetJobService.getJobInfo(theCTSResponse.getJobId().getId());
					ICTSTargetInfo[] theTargetInfos = theUpdatedResponse.getTargetInfos();
					if (theTargetInfos != null && theTargetInfos.length > 0) {
						for(ICTSTargetInfo targetInfo : theTargetInfos) {
							String theTargetId = targetInfo.getTargetId();
							deleteSysObjectFromRepository(theDfSession, theTargetId);							
						}
					}
				}
				deleteSysObjectFromRepository(theDfSession, theCTSResponse.getJobId().getId());
			
		} catch (Exception e) {
			// Any failure becomes false, including runtime exceptions from message parsing.
			// Objects already destroyed before the failure stay destroyed.
			return false;
		} 
		return true;
	}

	// returns the jobs that were created before the date specified
	private HashMap<String, ICTSResponse> getAllJobsBeforeThisDate(
			IDfSession theDfSession, Date theDate) {
		IDfCollection coll = null;
		// The map is keyed by object id, so a row returned twice is held once. Any exception ends
		// the loop and returns the jobs read so far, possibly none.
		HashMap<String, ICTSResponse> theJobs = new HashMap<String, ICTSResponse>();
		try {
			IDfTime theTime = new DfTime(theDate);
			IDfQuery query = new DfQuery();
			StringBuffer queryBuffer = new StringBuffer();
			System.out.println(theTime.asString("mm/dd/yyyy hh:mi:ss"));
			// The comparison is strictly less-than, so a job created exactly at theDate is kept.
			// The same pattern is passed to DATE() so the server parses the string as it was
			// formatted.
			queryBuffer.append("select r_object_id from dm_cts_response where r_creation_date < DATE('")
					.append(theTime.asString("mm/dd/yyyy hh:mi:ss")).append(
							"','").append("mm/dd/yyyy hh:mi:ss").append("')");
			System.out.println(queryBuffer.toString());
			query.setDQL(queryBuffer.toString());

			coll = query.execute(theDfSession, IDfQuery.DF_EXECREAD_QUERY);
			while (coll.next()) {
				IDfId theJobId = coll.getId("r_object_id");
				System.out.println("theid : " + theJobId.getId());
				ICTSResponse theResponse = (ICTSResponse) theDfSession
						.getObject(theJobId);
				theJobs.put(theResponse.getObjectId().toString(), theResponse);
			}
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		} finally {
			try {
				if (coll != null) {
					// Closing in finally frees the collection even when a getObject call fails
					// mid-loop.
					coll.close();
				}

			} catch (DfException dfe) {
			}
		}

		return theJobs;

	}

	// releases the DFC session object
	private void releaseDfSession(IDfSession theDfSession) {
		try {
			if (theDfSession != null)
				releaseSession(theDfSession);
		} catch (Exception ex) {
			DfLogger.warn(this, "Failed to release the session" + ex.toString(), null, null);
		}
	}

	// get the argument object id which is a transform request object 
	// the goal being to delete the transform request if it was specified using deleteOnCompletion option
	private String getArgObjectIdFromMessage(String message) {
		// This drops the first and last character of the value, the delimiters around it: 'abcd'
		// with its quotes gives abcd. A value shorter than two characters throws
		// StringIndexOutOfBoundsException.
		Properties attribProps = CTSTransformServiceUtils.parseMessage(message);
		String argObjectId = attribProps.getProperty("-arg_object_id");
		if(argObjectId != null)
			argObjectId = argObjectId.substring(1, argObjectId.length() -1);
		return argObjectId;
	}
	
	// delete the transform request object from the repository
	private boolean deleteTransformRequestObject(IDfSession theDfSession, String theObjectId, boolean deleteOnCompletion, String theSourceObjectId){
		boolean isDeleted = false;
	    // Errors are swallowed and reported only as a false result.
	    try {
	    	if(theObjectId != null && !theObjectId.equals("")){
	    		IDfId oid = new DfId(theObjectId);    
	    		IDfSysObject sObject = (IDfSysObject)theDfSession.getObject(oid);
		    	// Cancelling the checkout first releases any lock before destroy.
		    	if(sObject != null && sObject.isCheckedOut())
		    		sObject.cancelCheckout();
		    	if (sObject != null) {
		    		// The source-to-request relation is removed only when delete on completion was
		    		// requested, and before the request object is destroyed.
		    		if(deleteOnCompletion)
		    			deleteRelationObject(theDfSession, theObjectId, theSourceObjectId);
		    		sObject.destroy();
		    		isDeleted = true;
	    		}
	    	}
	    	    	
		} catch (DfException e) {
		}
	    return isDeleted;
	
	}
	
	// delete a SysObject from the repository
	private boolean deleteSysObjectFromRepository(IDfSession theDfSession,
			String theObjectId) {
		boolean isDeleted = false;
		try {
			if (theObjectId != null && !theObjectId.equals("")) {
				IDfId oid = new DfId(theObjectId);
				IDfSysObject sObject = (IDfSysObject) theDfSession.getObject(oid);
				if (sObject != null && sObject.isCheckedOut())
					sObject.cancelCheckout();
				if (sObject != null) {
					sObject.destroy();
					isDeleted = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Error : " + e.getMessage());
		}
		return isDeleted;
	}

	private void deleteRelationObject(IDfSession dfSession, String relatedObjectId, String parentId) {
		IDfCollection coll = null;
		try {
			String dqlQuery = "DELETE dm_relation OBJECTS WHERE child_id='"
					+ escapeDql(relatedObjectId) + "'" + " AND parent_id='" + escapeDql(parentId)
					+ "'";
			IDfQuery query = new DfQuery();
			query.setDQL(dqlQuery);
			// DELETE changes data, so it runs as DF_EXEC_QUERY. Errors are ignored and the
			// collection is still closed.
			coll = query.execute(dfSession, IDfQuery.DF_EXEC_QUERY);
		} catch (DfException dfe) {
		} finally {
			try {
				if (coll != null) {
					coll.close();
				}
			} catch (DfException dfe) {
			}
		}
	}

	// doubles single quotes so a value can be placed inside a quoted DQL literal
	private static String escapeDql(String value) {
		// Null passes through unchanged; O'Neil becomes O''Neil.
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	public static boolean getDeleteOnCompletionFlagFromMessage(String message) {
		Properties attribProps = CTSTransformServiceUtils.parseMessage(message);
		String deleteOnCompletion = attribProps.getProperty(DELETE_ON_COMPLETION);
		boolean resultFlag = false;
		if (deleteOnCompletion != null) {
			// Boolean.valueOf gives true only for "true" in any letter case; other text or an
			// absent key gives false. A value shorter than two characters throws here and reaches
			// the caller.
			deleteOnCompletion = deleteOnCompletion.substring(1, deleteOnCompletion.length() - 1);
			resultFlag = Boolean.valueOf(deleteOnCompletion).booleanValue();
		}
		return resultFlag;
	}

	public String getVersion() {
		return SBO_VERSION;
	}

	public String getVendorString() {
		return SBO_VENDOR;
	}

	public boolean isCompatible(String s) {
		// The comparison is lexicographic: "0.9" and "1.0" are compatible, "1.1" is not. A null
		// argument throws NullPointerException.
		return s.compareTo(SBO_VERSION) <= 0;
	}

	public boolean supportsFeature(String s) {
		return true;
	}
}
