package com.seldevia.services.message;

import com.seldevia.fc.common.IDfProperties;

/**
 * 	
 * Message service export configuration interface.
 *  - output directory
 *	- completes settable configuration data options
 */
public interface IMessageExportConfig {
	public static final String PROP_INLCUDE_MMD = "include_mmd";
	public static final String PROP_INLCUDE_RMD = "include_rmd";
	public static final String PROP_INLCUDE_ART = "include_art";
	
	public void setOutputDirectory(String outputDirectory);
	
	public String getOutputDirectory();
	
	public IDfProperties getProperties();
	
}
