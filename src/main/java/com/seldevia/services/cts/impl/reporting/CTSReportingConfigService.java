/*
 * Manages a repository's reporting configuration object and uses it to drive archiving of
 * transformation responses. addReportingConfig deletes the existing configuration objects through
 * removeReportingConfig before saving the new one. updateReportingConfig writes values with a DQL
 * update whose set clauses come from setParameters, and the two getReportingConfig overloads load
 * the object by id or by querying its type. startArchiving walks the response objects and skips
 * those whose job is still pending or in progress with a loadable queue item; it copies the rest
 * into archive objects through createArchive when archiving is on, then destroys them. Sessions
 * taken from the inherited session manager in the id- or name-based methods are released in
 * finally blocks.
 */
package com.seldevia.services.cts.impl.reporting;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.cts.df.reporting.ICTSReportingConfig;
import com.seldevia.services.cts.df.reporting.ICTSReportingConfigService;
import com.seldevia.services.cts.df.reporting.ICTSResponseArchive;
import com.seldevia.services.cts.df.transform.ICTSGetJobService;
import com.seldevia.services.cts.df.transform.ICTSResponse;

import java.util.ArrayList;
import java.util.List;

public class CTSReportingConfigService extends DfService implements
        ICTSReportingConfigService{

    /** Creates a new instance of CTSReportingConfigService */
    public CTSReportingConfigService() {
    }
    
	public void addReportingConfig(String theRepositoryName,
    		ICTSReportingConfig theReportingConfig) throws DfException 
	{
	    IDfSessionManager theSessionManager = null;
	    IDfSession theSession = null;
	    
		try
		{
            theSessionManager = getSessionManager();
            // getIDfSession returns null instead of throwing when no session can be obtained, and
            // that null is passed on to removeReportingConfig.
            theSession = getIDfSession(theRepositoryName);
            
        	//first make sure that there don't already exist a ReportingConfig
            //object in the Docbase, if exists it is removed.
        	removeReportingConfig(theSession,theReportingConfig);
        	
            // Saving after the delete leaves this object as the only configuration of its type,
            // which matters because getReportingConfig(IDfSession) returns just the last row its
            // query yields.
            theReportingConfig.save();            
		}
        catch(Exception theError)
        {
    		// Any failure, checked or not, is logged and rethrown as a DfException carrying the
    		// object id and repository name, but without the original exception as its cause.
    		DfLogger.error(this, "Error while adding reporting config object with id" + 
    					theReportingConfig.getObjectId().getId() + " docbase: " + theRepositoryName ,
    				null,theError);

    		throw new DfException("Error while adding reporting config " +
    				"object with id" + theReportingConfig.getObjectId().getId() +
    					" docbase: " + theRepositoryName);
        }
        finally
        {
    		if(theSession != null)
    		{
        		theSessionManager.release(theSession);
    		}
        }		    	
    	
    	
	}
	
    public void updateReportingConfig(ICTSReportingConfig theReportingConfig) throws DfException 
    {
    	IDfSessionManager theSessionManager = null;
    	IDfSession theSession = null;
        IDfClient client = DfClient.getLocalClient();
        IDfCollection theResult = null;

    	try
    	{
		 // The repository is derived from the object id, so the object must already have an id
		 // that resolves to a repository.
		 String strDocbase = client.getDocbaseNameFromId(theReportingConfig.getObjectId());
		 
		 theSessionManager = getSessionManager();
		 theSession = theSessionManager.getSession(strDocbase);
		 
		 StringBuffer theDql = new StringBuffer();
		 theDql.append("update ");
		 theDql.append("dmc_cts_reporting_config");
		 theDql.append(" object");
		 
		 
		// With interval 30, data size 100, monitor 5, both flags true and no instance or status,
		// the statement becomes update dmc_cts_reporting_config object set archiving_interval=30,
		// set archiving_datasize=100, set archiving_monitor=5, set reporting_config_flag=true, set
		// archiving_flag=true, followed by the where clause.
		setParameters(theDql,theReportingConfig);

		// The object id is placed between single quotes so that only this one object is updated.
		theDql.append(" where r_object_id = '" + theReportingConfig.getObjectId().getId() + "'");
         
         IDfQuery theQuery = new DfQuery();
         theQuery.setDQL(theDql.toString());
         
         // The collection returned by the update is not read; it is kept only so the finally block
         // can close it.
         theResult = theQuery.execute(theSession,IDfQuery.DF_EXEC_QUERY);
          	 
    	}
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while updating reporting config object with id"
    				+ theReportingConfig.getObjectId().getId(),
    				null,theError);
    		
    		throw new DfException("Error while updating reporting config object with id" +
    					theReportingConfig.getObjectId().getId());
        }
        finally
        {
    		if(theResult != null)
    		{
    			theResult.close();
    		}
    		
    		if(theSession != null)
    		{
        		theSessionManager.release(theSession);
    		}
        }		    	    	
    	
    }
    

    public ICTSReportingConfig getReportingConfig(
            String theObjectId) throws DfException 
    {
    	IDfSessionManager theSessionManager = null;
        IDfSession theSession = null;
        IDfClient client = DfClient.getLocalClient();
        IDfCollection theResult = null;
        ICTSReportingConfig theReportingConfig = null;
        String strDocbase = null;

    	try
    	{
            // The id string is parsed twice, once to find the repository and once to fetch the
            // object; an object that is not an ICTSReportingConfig fails the cast, and the catch
            // block turns that into a DfException.
            strDocbase = client.getDocbaseNameFromId(new DfId(theObjectId));
            
            theSessionManager = getSessionManager();
            theSession = theSessionManager.getSession(strDocbase);
            
            theReportingConfig = (ICTSReportingConfig)theSession.getObject(new DfId(theObjectId));

    	}
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while getting reporting config object with id" + 
    							 theObjectId + " docbase: " + strDocbase ,
    						 null,theError);
    		
    		throw new DfException("Error while getting reporting config object with id" +
    					theObjectId + " docbase: " + strDocbase);
        }
        finally
        {
    		// The session is released before the object is returned, so the caller receives an
    		// object whose session has already gone back to the manager.
    		if(theSession != null)
    		{
        		theSessionManager.release(theSession);
    		}
        }		    	
        	    
    	return theReportingConfig;
    }
    
    /**
     * Unlike the id-based overload, the caller owns the session, and it is not released here.
     */
    public ICTSReportingConfig getReportingConfig(IDfSession theSession)
    		throws DfException
    {
        IDfCollection theResult = null;
        ICTSReportingConfig theReportingConfig = null;

    	try
    	{
            StringBuffer theDql = new StringBuffer();
            theDql.append("select");
            String theSeparator = " ";
            IDfSysObject theObject = null;
            
            // The query reads select *, r_object_id, reporting_config_flag, and so on from
            // dmc_cts_reporting_config; only r_object_id is used from each row.
            List theAttrNameList = new ArrayList();
            theAttrNameList.add("*");
            theAttrNameList.add("r_object_id");
            theAttrNameList.add("reporting_config_flag");
            theAttrNameList.add("archiving_interval");
            theAttrNameList.add("archiving_datasize");
            theAttrNameList.add("archiving_monitor");
            theAttrNameList.add("archiving_flag");
            theAttrNameList.add("archiving_status");
            theAttrNameList.add("archiving_cts_instance");
            
            // The separator is a space before the first name and a comma afterwards, giving a
            // comma-separated list.
            for(int i=0; i< theAttrNameList.size();i++)
            {
            	theDql.append(theSeparator);
            	theDql.append(theAttrNameList.get(i));
            	theSeparator = ", ";
            }

            theDql.append(" from ");
            theDql.append("dmc_cts_reporting_config");
            
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theDql.toString());
            
            theResult = theQuery.execute(theSession,IDfQuery.DF_EXEC_QUERY);
            
            // Each row's object overwrites the previous result, so with several configuration
            // objects the last row wins, and with none the method returns null.
            while(theResult.next())
            {
	            // The row identifies the object by id; the object itself is loaded separately
	            // rather than built from the row values.
	            IDfId theId = theResult.getId("r_object_id");
	            theObject = (IDfSysObject)theSession.getObject(theId);
	            if(theObject != null)
	            {
				   theReportingConfig = (ICTSReportingConfig)theObject;
	            }
            	
            }
    	}
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while getting reporting config object",
    				null,theError);
    		
    		throw new DfException("Error while getting reporting config object");
        }
        finally
        {
    		if(theResult != null)
    		{
    			theResult.close();
    		}
        }		    	

    	return theReportingConfig;     
    }


    
    /**
     * The delete has no where clause, so every dmc_cts_reporting_config object in the session's
     * repository is removed; theReportingObject is not used by the query.
     */
    public void removeReportingConfig(IDfSession theSession,
			ICTSReportingConfig theReportingObject) throws DfException 
	{
	    StringBuffer theDql = new StringBuffer();
	    theDql.append("delete ");
	    theDql.append("dmc_cts_reporting_config");
	    theDql.append(" object");
	    
		IDfQuery theQuery = new DfQuery();
        theQuery.setDQL(theDql.toString());
        IDfCollection theResult = null;
        
        try
        {
            theResult = theQuery.execute(theSession,IDfQuery.DF_EXEC_QUERY);
        }
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while removing reporting config objects",
    				null,theError);
    		
    		throw new DfException("Error while removing reporting config objects");
        }
        finally
        {
    		if(theResult != null)
    		{
    			theResult.close();
    		}
        }
	}

    
    //Not implemented; does nothing.
	public void startArchiving(ICTSReportingConfig theObject,String theCTSInstanceName)
		throws DfException 
	{
	}	
	
	/**
	 * Runs one archiving pass over the repository that holds the given configuration object.
	 */
	public void startArchiving(String theConfigId) throws DfException 
	{
		IDfCollection theResult = null;
		IDfSession theSession = null;
        IDfSessionManager theSessionManager = null;
        String strDocbase = null;
        ICTSReportingConfig theReportingConfig = null;
        
		//first resolve the docbase from the config object id.
		try
		{
            IDfClient client = DfClient.getLocalClient();
            // The repository holding the configuration also supplies the session whose response
            // objects are scanned.
            strDocbase = client.getDocbaseNameFromId(new DfId(theConfigId));
            
            theSessionManager = getSessionManager();
            theSession = theSessionManager.getSession(strDocbase);
            
			
            StringBuffer theDql = new StringBuffer();
            theDql.append("select");
            String theSeparator = " ";
            
            List theAttrNameList = new ArrayList();
            theAttrNameList.add("r_object_id");
            
            // Only one attribute is listed, so the leading space is the only separator needed.
            for(int i=0; i< theAttrNameList.size();i++)
            {
            	theDql.append(theSeparator);
            	theDql.append(theAttrNameList.get(i));
            	
            }

            theDql.append(" from ");
            theDql.append("dm_cts_response");
            
            
            IDfQuery theQuery = new DfQuery();
            theQuery.setDQL(theDql.toString());
            
            theResult = theQuery.execute(theSession,IDfQuery.DF_EXEC_QUERY);            

            // The configuration is loaded once, after the response query runs, through its own
            // session; a null result means every processed response is destroyed without being
            // archived.
            theReportingConfig = getReportingConfig(theConfigId);
            
            while(theResult.next())
            {
            	ICTSResponse theResponse = null;
				IDfId theId = theResult.getId("r_object_id");
            	
            	// A new job service is created for each row, sharing this method's session
            	// manager.
            	ICTSGetJobService theGetJobService = (ICTSGetJobService)
            	 		client.newService(ICTSGetJobService.class.getName(),theSessionManager);            	
				
            	try
            	{
					theResponse = theGetJobService.getJobInfo(theId.getId());
            	}
            	catch(Exception theError)
            	{
            		// When job information cannot be read, the response is treated as corrupted:
            		// it is refetched, any checkout is cancelled and it is destroyed, with
            		// failures there only logged so the loop continues.
            		DfLogger.error(this, "Error while getting response object for id: " + 
            						theResult.getId("r_object_id"),null,theError);
            		
            		try
            		{
	            		IDfSysObject theObject = (IDfSysObject)theSession.getObject(theId);
	            		
	            		if(theObject != null)
	            		{
	            			theObject.fetch(null);
	            			
	            			if(theObject.isCheckedOut())
	            			{
	            				theObject.cancelCheckout();
	            			}
	            			
	            			theObject.destroy();
	            		}            			                    
            		}
            		catch(Exception theErr)
            		{
            			DfLogger.error(this, "Error while destroying corrupted " +
            										"response object: " + 
            									theId.getId() + "Error Message: ",null,theErr);
            		}
            	
            		
            	}

            	if(theResponse != null)
            	{
            	
	            	try
	            	{
						String theStatus = theResponse.getJobStatus();
						String theQueueItem = theResponse.getQueueID();
						boolean shallContinue = false;
						
	            		//If the job status is in Pending or InProgress
		            	if(theStatus != null && theQueueItem != null)
		            	{
		            		// leaveResponseObject returns true only for a Pending or InProgress
		            		// status whose queue item can still be loaded, and such responses are
		            		// left untouched for a later run; a null status or queue id leads to
		            		// the response being processed.
		            		shallContinue = leaveResponseObject(theSession,theStatus,theQueueItem);
		            	}
		            	
		            	if(shallContinue)
		            	{
		            		continue;
		            	}
		            	
						// fetch(null) reloads the response from the repository before its checkout
						// state is checked and it is destroyed.
						theResponse.fetch(null);
						
						//cancel any checkout before destroying.
						if(theResponse.isCheckedOut())
						{
							theResponse.cancelCheckout();
						}

						
						// An archive copy is made only when a configuration exists and its
						// archiving flag is set, and the response is then destroyed in every
						// branch; if createArchive throws, destroy is skipped and the response
						// remains for the next run.
						if(theReportingConfig != null)
						{
							//check the Archiving Flag After archiving it is removed.
							if(theReportingConfig.getArchivingFlag())
							{
								//create an archive object in the repository from response obj. 
								createArchive(theSession,theResponse);
								theResponse.destroy();
							}
							//if the archiving flag is false
							else
							{
								theResponse.destroy();
							}
						
						}//end of reporting config obj checking
						else
						{
							theResponse.destroy();
						}

	            	}
	            	catch(Exception theErr)
	            	{
	            		// Per-response errors are logged and the loop moves to the next row, so
	            		// one bad response does not stop the pass.
	            		DfLogger.error(this, "Error during archiving " + 
	            				theId.getId() + "Error Message: ",null,theErr);
	            	}
	            	
	            	
            	} // end of if condition to handle corrupted objects.
            	
            } //end of the while loop
            
            
    	}
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while archiving for reporting config object with id: " + 
    				theConfigId + " docbase: " + strDocbase,
    					null,theError);
    		
    		// Errors outside the per-row handling, such as session or query failures, end the
    		// whole pass and are rethrown with the original message appended.
    		throw new DfException("Error while archiving for reporting config object with id: " + 
    				theConfigId + " docbase: " + strDocbase + " theError message: " + 
    				theError.getMessage());
        }
        finally
        {
    		if(theResult != null)
    		{
    			theResult.close();
    		}
    		
    		if(theSession != null)
    		{
        		theSessionManager.release(theSession);
    		}
        }		    	    	
	}



    /**
     * Appends one set clause per attribute, separated by commas; the instance and status clauses
     * are added only for non-null values, so a null leaves that stored attribute unchanged. Each
     * getter may query the repository for a value not yet cached.
     */
    private void setParameters(StringBuffer theDql, ICTSReportingConfig theReportingConfig)
    {
	 	theDql.append(" set ");
	 	theDql.append("archiving_interval");
 		theDql.append("=");
 		theDql.append(theReportingConfig.getArchivingInterval());
 		theDql.append(",");

		theDql.append(" set ");
 		theDql.append("archiving_datasize");
 		theDql.append("=");
 		theDql.append(theReportingConfig.getArchivingDataSize());
 		theDql.append(",");

		theDql.append(" set ");
 		theDql.append("archiving_monitor");
 		theDql.append("=");
 		theDql.append(theReportingConfig.getArchivingMonitorInterval());
 		theDql.append(",");
 		
  		theDql.append(" set ");
 		theDql.append("reporting_config_flag");
 		theDql.append("=");
 		theDql.append(theReportingConfig.getReportingConfigFlag());
 		theDql.append(",");
 		
  		theDql.append(" set ");
 		theDql.append("archiving_flag");
 		theDql.append("=");
 		theDql.append(theReportingConfig.getArchivingFlag());

 		String theCTSInstanceName = theReportingConfig.getArchivingCTSInstance();
 		
 		if(theCTSInstanceName != null)
 		{
 	 		// For example, an instance name a'b is written into the statement as 'a''b'.
 	 		theDql.append(",");
 	 		theDql.append(" set ");
 	 		theDql.append("archiving_cts_instance");
 	 		theDql.append("=");
 	 		//single quotes are doubled to keep the DQL literal intact
 	 		theDql.append("'"+theCTSInstanceName.replace("'", "''")+"'");
 		}
   		
 		String theArchivingStatus = theReportingConfig.getArchivingStatus();
 		if(theArchivingStatus != null)
 		{
 			Boolean theValue = new Boolean(theArchivingStatus);
 	 		theDql.append(",");
 	 		theDql.append(" set ");
 	 		theDql.append("archiving_status");
 	 		theDql.append("=");
 	 		theDql.append("'"+theArchivingStatus.replace("'", "''")+"'");
 		}


    }
    
    
    /**
     * Creates a dmc_cts_request_archiving object and copies each response value only when it is
     * present: strings and ids when non-null, times when non-null and not a null date, sizes when
     * above zero. Only the first target info supplies the target id, format and size, and job
     * priority is copied unconditionally. Any failure, including a failed save, becomes a
     * DfException carrying the original message, which startArchiving catches per row.
     */
    private void createArchive(IDfSession theSession,ICTSResponse theResponse) 
    	throws DfException
    {
    	try
    	{
			ICTSResponseArchive theCTSResponceArchive = (ICTSResponseArchive)
    	                theSession.newObject(
    	                        "dmc_cts_request_archiving");
			if(theResponse.getObjectName() != null)
			{
				theCTSResponceArchive.setString(
						"object_name",theResponse.getObjectName());
			}
			
			if(theResponse.getObjectId() != null)
			{
				theCTSResponceArchive.setResponseObjectID(
						theResponse.getObjectId().getId());
			}
			
			if(theResponse.getQueueID() != null)
			{
				theCTSResponceArchive.setQueueID(
						theResponse.getQueueID());
			}
			if(theResponse.getSourceObjectId() != null)
			{
				theCTSResponceArchive.setSourceObjectId(
						theResponse.getSourceObjectId());
			}
			
			if(theResponse.getTargetInfos() != null &&
					theResponse.getTargetInfos().length > 0)
			{
				theCTSResponceArchive.setTargetObjectId(
						theResponse.getTargetInfos()[0].getTargetId());
			}
			
			if(theResponse.getProfileName() != null)
			{
				theCTSResponceArchive.setProfileName(
						theResponse.getProfileName());
			}
			if(theResponse.getString("user_name") != null)
			{
				theCTSResponceArchive.setUserName(
						theResponse.getString("user_name"));
			}
			if(theResponse.getString("source_format") != null)
			{
				theCTSResponceArchive.setSourceFormat(
						theResponse.getString("source_format"));
			}
			
			if(theResponse.getTargetInfos() != null &&
					theResponse.getTargetInfos().length > 0)
			{
				theCTSResponceArchive.setTargetFormat(
						theResponse.getTargetInfos()[0].getTargetFormat());
			}
			if(theResponse.getString("cts_server_name") != null)
			{
				theCTSResponceArchive.setCTSServerName(
						theResponse.getString("cts_server_name"));
			}
			
			if(theResponse.getString("parameters") != null)
			{
				theCTSResponceArchive.setParameters(
						theResponse.getString("parameters"));
			}

			IDfTime theQueueItemAddedTime = theResponse.getTime("queueitem_added_time");
			if(theQueueItemAddedTime != null && !theQueueItemAddedTime.isNullDate())
			{
				theCTSResponceArchive.setQueueItemAddedTime(
						theQueueItemAddedTime);
			}
			
			IDfTime theQueueItemSignOffTime = theResponse.getTime("queueitem_signed_off_time");
			if(theQueueItemSignOffTime != null &&!theQueueItemSignOffTime.isNullDate())
			{
				theCTSResponceArchive.setSignOffDate(
						theQueueItemSignOffTime);
			}
			
			IDfTime theTransformationCompletedTime = theResponse.getTime("trans_completed_time");
			if(theTransformationCompletedTime != null && !theTransformationCompletedTime.isNullDate())
			{
				theCTSResponceArchive.setTransCompletedDate(
						theTransformationCompletedTime);
			}

			if(theResponse.getLong("source_file_size") > 0)
			{
				theCTSResponceArchive.setSourceFileSize(
						theResponse.getLong("source_file_size"));
			}

			if(theResponse.getTargetInfos() != null &&
					theResponse.getTargetInfos().length > 0)
			{
				if(theResponse.getTargetInfos()[0].getTargetFileSize() > 0)
				{
					theCTSResponceArchive.setTargetFileSize(
							theResponse.getTargetInfos()[0].getTargetFileSize());
				}
			}
			
			if(theResponse.getJobStatus() != null)
			{
				theCTSResponceArchive.setJobStatus(
						theResponse.getJobStatus());
			}
			
			if(theResponse.getJobErrorDetails() != null)
			{
				theCTSResponceArchive.setJobErrorDetails(
						theResponse.getJobErrorDetails());
			}
			theCTSResponceArchive.setJobPriority(theResponse.getJobPriority());

			if(theResponse.getTransformationType() != null)
    		{
    			theCTSResponceArchive.setTransformationType(
    					theResponse.getTransformationType());
    		}

			theCTSResponceArchive.save();

    	}
        catch(Exception theError)
        {
    		DfLogger.error(this, "Error while creating archive object ",
    				null,theError);
    		
    		throw new DfException("Error while creating archive object: " + 
    								theError.getMessage() );
        }


    }

    private boolean leaveResponseObject(IDfSession theSession, String theStatus, String theQueueItemId)
    {
    	boolean shallContinue = false;
    	
   		// The status must match one of the two constants exactly, including case.
   		if(theStatus.equals(JOB_STATUS_1) || theStatus.equals(JOB_STATUS_2))
    	{
   			IDfQueueItem queueItem = null;
    		try
    		{
				queueItem = (IDfQueueItem)theSession.getObject(new DfId(theQueueItemId));
				
				if(queueItem != null)
				{
					// getItemName only touches the loaded queue item; any exception from the
					// lookup, cast or access counts as a missing item and returns false, so the
					// response is processed.
					queueItem.getItemName();
					shallContinue = true;
				}
    		}
    		catch(Exception theExrror)
    		{
    			shallContinue = false;
    		}
    	}    	
    	
    	return shallContinue;
    }
    
    /**
     * Failures are printed to standard output and swallowed, so callers receive null when no
     * session could be opened.
     */
    private IDfSession getIDfSession(String theDocbaseName) throws DfException
    {
    	IDfSession theDfSession = null;
    	IDfSessionManager theSessionMgr = null;
    	
    	try
    	{
    		DfClient.getLocalClient();
    		theSessionMgr = getSessionManager();
    		theDfSession = theSessionMgr.getSession(theDocbaseName);
           
    	} 
    	catch (Exception e) 
    	{
    		System.out.println("error: " + e.getMessage());
    	}
    	
    	return theDfSession;
    }    // end of getIDfSession()

    /**
     * Every version string is reported as compatible.
     */
    public boolean isCompatible(String version) {
        return true;
    }
    
    public String getVendorString() {
        return( "(c) Copyright Example Corp. 2007.  All Rights reserved." );
    }
    
    public String getVersion() {
        return "1.1";
    }    

	/**
	 * Job statuses that keep a response from being archived or destroyed, compared in
	 * leaveResponseObject.
	 */
	private String JOB_STATUS_1 = "Pending";
	private String JOB_STATUS_2 = "InProgress";
}
