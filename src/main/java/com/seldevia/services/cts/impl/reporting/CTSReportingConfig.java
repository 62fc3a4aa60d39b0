/*
 * Holds a repository's reporting and archiving settings. Each setter writes the value to a private
 * field and to the matching persistent attribute through the inherited setters, and the getters
 * read the values back through the inherited getters. The int, status and instance getters return
 * the field once it differs from its initial -1 or null, and read the attribute only before that.
 * The boolean getters re-read the attribute on every call. Attribute errors are logged rather than
 * thrown, except in the two setters that declare DfException, and the values are persisted through
 * save.
 */
package com.seldevia.services.cts.impl.reporting;

import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.cts.df.reporting.ICTSReportingConfig;

public class CTSReportingConfig extends DfSysObject implements
		ICTSReportingConfig {
    public CTSReportingConfig() 
    {        
    }
	
    /**
     * The field is assigned before the attribute write, so if setBoolean fails the field holds the
     * new value while the attribute keeps the old one; getReportingConfigFlag overwrites the field
     * on its next successful read.
     */
    public void setReportingConfigFlag(boolean hasReportingConfigured) 
    {
    	myReportingConfigFlag = hasReportingConfigured;
    	
    	try
    	{
    		setBoolean("reporting_config_flag", hasReportingConfigured);
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting reporting Config flag",
    				null,theError);
    	}

    }
    
    public void setArchivingMonitorInterval(int theInterval) 
    {
    	myArchivingMonitorInterval = theInterval;
    	
    	try
    	{
    		setInt("archiving_monitor", theInterval);
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting Archiving Monitor Interval",
    				null,theError);
    	}

    }    
    
    
    public int getArchivingMonitorInterval() 
    {
    	// -1 marks the value as not yet loaded; a stored attribute of -1, or a failed read, leaves
    	// it at -1 so the attribute is queried again on the next call.
    	if(myArchivingMonitorInterval != -1)
    	{
    		return myArchivingMonitorInterval;
    	}
    	else
    	{
        	try
        	{
        		myArchivingMonitorInterval = getInt("archiving_monitor");
        	}
        	catch(DfException theError)
        	{
        		DfLogger.error(this, "Error while getting reporting Config flag",
        				null,theError);
        	}
        	
        	return myArchivingMonitorInterval;
    	}
    }    
    
    /**
     * Unlike the other setters, no field is kept here; getPurgingFlag reads the attribute on each
     * call.
     */
    public void setPurgingFlag(boolean purgeFlag)
    {
    	try
    	{
    		setBoolean("purging_flag", purgeFlag);
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting Purging flag",
    				null,theError);
    	}
    }
    
    public void setArchivingFlag(boolean archivingFlag)
    {
    	myArchivingFlag = archivingFlag;
    	
    	try
    	{
    		setBoolean("archiving_flag", archivingFlag);
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting Archiving flag",
    				null,theError);
    	}
    	
    }    
    
	/**
	 * Attribute errors propagate to the caller here, but the field is already updated when setInt
	 * throws.
	 */
	public void setArchivingInterval(int theInterval) throws DfException 
	{
		myArchivingInterval = theInterval;
		
		setInt("archiving_interval", theInterval);
	}

	public void setArchivingDataSize(int theDataSize) throws DfException 
	{
		myArchivingDataSize = theDataSize;
		
		setInt("archiving_datasize", theDataSize);
		
	}
	
    /**
     * If getBoolean fails, the last value held in the field is returned: false before any set or
     * successful read.
     */
    public boolean getReportingConfigFlag() 
    {
    	try
    	{
    		myReportingConfigFlag = getBoolean("reporting_config_flag");
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while getting reporting config flag",
    				null,theError);
    	}
    	
    	return myReportingConfigFlag;

    	
    }
    
    public int getArchivingInterval() 
    {
    	if(myArchivingInterval != -1)
    	{
    		return myArchivingInterval;
    	}


		try
		{
			myArchivingInterval = getInt("archiving_interval");
		}
		catch(DfException theError)
		{
    		DfLogger.error(this, "Error while setting archiving Interval",
    				null,theError);
		}
		
    	return myArchivingInterval;
    }


    public int getArchivingDataSize() 
    {
    	if(myArchivingDataSize != -1)
    	{
    		return myArchivingDataSize;
    	}



		try
		{   
			myArchivingDataSize = getInt("archiving_datasize");
		}
		catch(DfException theError)
		{
    		DfLogger.error(this, "Error while getting archiving data size",
    				null,theError);
		}
    	
    	return myArchivingDataSize;
    }	
    
    public void setArchivingStatus(String theStatus)
    {
    	try
    	{
    		// A null status is ignored, leaving both the attribute and the cached field unchanged;
    		// the field is set only after the attribute write succeeds, so a failed write keeps
    		// the previous cache.
    		if(theStatus != null)
    		{
	    		setString("archiving_status", theStatus);
	    		myArchivingStatus = theStatus;
    		}
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting archiving status",
    				null,theError);
    	}
    }



    public String getArchivingStatus()
    {
    	// Once a non-null status is cached the attribute is not read again, so attribute changes
    	// not made through setArchivingStatus are not seen by this instance.
    	if(myArchivingStatus != null)
    	{
    		return myArchivingStatus;
    	}



		try
		{
			myArchivingStatus = getString("archiving_status");
		}
		catch(DfException theError)
		{
    		DfLogger.error(this, "Error while getting archiving status",
    				null,theError);
		}
		
    	return myArchivingStatus;
    	
    }
        
    
    
    public void setArchivingCTSInstance(String theCTSInstance)
    {
    	myArchivingCTSInstanceName = theCTSInstance;
    	
    	try
    	{
    		setString("archiving_cts_instance", theCTSInstance);
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this, "Error while setting archiving cts instance",
    				null,theError);
    	}

    }
    
    public String getArchivingCTSInstance()
    {
    	if(myArchivingCTSInstanceName != null)
    	{
    		return myArchivingCTSInstanceName;
    	}
    	
		try
		{
			myArchivingCTSInstanceName = getString("archiving_cts_instance");
		}
		catch(DfException theError)
		{
    		DfLogger.error(this, "Error while getting archiving cts instance",
    				null,theError);
		}
		
    	return myArchivingCTSInstanceName;
		
    }
    
    
    /**
     * The purging attribute is negated into myArchivingFlag and negated back on return, so the
     * result equals purging_flag, while myArchivingFlag holds its negation until the next
     * setArchivingFlag or getArchivingFlag call; on a read failure the negation of the current
     * myArchivingFlag is returned.
     */
    public boolean getPurgingFlag()
    {
    	try
    	{
    		myArchivingFlag = !getBoolean("purging_flag");
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this,"Error while getting purging flag", null,theError);
    	}
    	
    	return !myArchivingFlag;
    	
    }
    
    public boolean getArchivingFlag()
    {
    	try
    	{
    		myArchivingFlag = getBoolean("archiving_flag");
    	}
    	catch(DfException theError)
    	{
    		DfLogger.error(this,"Error while getting archiving flag", null,theError);
    	}
    	
    	return myArchivingFlag;
		
    	
    }

    /**
     * Delegates to the inherited save, which persists the attribute values written by the setters.
     */
    public void save() throws DfException {
    	super.save();
    }

	public String getVendorString() 
	{
		return("(c) Copyright Example Corp. 2007.  All Rights reserved.");
	}

	/**
	 * Every version string and every feature name is accepted without any check.
	 */
	public boolean isCompatible(String version) 
	{	
		return true;		
	}

	public boolean supportsFeature(String feature) 
	{        
		return true;
    }
    public String getVersion() {
        return "1.1";
    }
    
    /**
     * -1 is the not-loaded marker used by the matching int getters; null plays the same role for
     * the two String fields.
     */
    private int myArchivingInterval = -1;
    private int myArchivingDataSize = -1;
    private int myArchivingMonitorInterval = -1;
    private boolean myReportingConfigFlag;
    private String myArchivingStatus = null;
    
    //This is used to check whether archiving on or off flag is set.
    //		myArchivingFlag
    //			true	->		Archiving On
    //			false	->		Archiving Off
    private boolean myArchivingFlag;
    
	private String myArchivingCTSInstanceName = null;
    
}
