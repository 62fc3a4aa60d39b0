/*
 * A job-editing service whose edit call always fails with a DfException, alongside fixed version,
 * vendor, compatibility and feature answers.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.cts.df.transform.ICTSEditJobService;

/**
 *  This service is needed to edit an existing TRS Job
 */
public class CTSEditJobService extends DfService implements ICTSEditJobService {
	
	public static final String SBO_VERSION = "1.0";
	public static final String SBO_VENDOR = "(c) Copyright Example Software, Inc. 2007.  All Rights reserved.";
	
	/**
	 * The job ID is never read; every call throws, so callers must treat editing as unsupported.
	 */
	public boolean editJob(String theJobId) throws DfException{
		throw new DfException("This service is not available in D6");
	}
	
	public String getVersion() {
		return SBO_VERSION;
	}

	public String getVendorString() {
		return SBO_VENDOR;
	}

	/**
	 * Lexical string comparison: "0.9" and "1.0" pass, "1.1" fails; a null argument throws
	 * NullPointerException.
	 */
	public boolean isCompatible(String s) {
		return s.compareTo(SBO_VERSION) <= 0;
	}

	/**
	 * Every feature name, even null, gets true.
	 */
	public boolean supportsFeature(String s) {
		return true;
	}

}
