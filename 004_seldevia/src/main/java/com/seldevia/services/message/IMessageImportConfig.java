package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;

/** 	
 * Message service import configuration interface.
 *  - output directory
 *	- completes settable configuration data options
 */
public interface IMessageImportConfig {
	
	/** Define a valid object type
	 * - if no object type is defined dm_message_archive is used
	 * @param objectType Object Type
	 */
	public void setObjectType(String objectType);
	
	/** Returns the content object type
	 * @return Object type or NULL
	 */
	public String getObjectType();
	
	/** Set property 'r_aspect_name' before creation
	 */
	public void setAspectNames(IDfList aspectNames);
	
	/** Returns all aspect name assignments
	 * @return
	 */
	public IDfList getAspectNames();
	
	/** Define the archive mode to turn off the generation of:
	 * - body files
	 * - acknowledgement flags and
	 * - acknowledgement notifications
	 * @param archiveMode flag
	 */
	public void setArchiveMode(boolean archiveMode);
	
	/** 
	 * @return archiveMode
	 */
	public boolean isArchiveMode();

	/** Set an attachment directory to be added to the folder 
	 * - folder path is defined as ${user-home-dir}/messages/attachments
	 * - user-home-dir is any directory that the user has a least delete 
	 * 		rights access
	 * - default is '*' means all attachments are imported 
	 * @param attachmentDirectory Directory path to attachment input files
	 */
	public void setAttachmentDirectory(String attachmentDirectory);
	
	/**  
	 * @return
	 */
	public String getAttachmentDirectory();
	
	/** Sets a list of permanent attachment paths. 
	 * - note all source attachments (contents) are copied into a 
	 * 	 permanent repsitory location
	 * @param attachmentPaths 
	 */
	public void setAttachmentPaths(IDfList attachmentPaths);
	
	/** Returns a list of attachemnt paths.
	 * @return
	 */
	public IDfList getAttachmentPaths();
	
	/** Import folder path information
	 * - forward slash delimited path information
	 * - typically, includes temp parts ending with the message ID
	 * @param folderPath
	 */
	public void setFolderPath(String folderPath);
	
	/** Returns the folder path and optionally the initial folder path
	 * portion.
	 * @return
	 */
	public String getFolderPath();
	
	/** Define the valid ACL Name for the related corpus name
	 *  - all attachments are attached to this ACL
	 * @param aclName
	 */
	public void setAclName(String aclName);
	
	/** Returns the acl name or null
	 * @return
	 */
	public String getAclName();
	
	/** Define a valid ACL Domain to the related corpus name
	 * - in case if aclName is set and aclDomain is null/empty aclDomain is 
	 * set with the message owners
	 * default owner
	 * @param aclDomain
	 */
	public void setAclDomain(String aclDomain);

	/** Returns an acl domain or null
	 * @return
	 */
	public String getAclDomain();
	
	/** Add an owner name
	 * - import procedure adds the exact given user name (recommended)
	 * - in case of missing a domain name default domain is used
	 * @param ownerName
	 */
	public void setOwnerName(String ownerName);

	/** Returns an owner name of null
	 */
	public String getOwnerName();
	
	/** Set import properties to be custom configurable independent of any other
	 * import property.
	 * - ACL Name property value is used one-to-one independent of any other
	 *   configurable option.
	 * - ACLDomain property value is used one-to-one independent of any other
	 *   configurable option.  
	 * - remaining properties are not supported 
	 * @return
	 */
	public IDfProperties getProperties();
	
	/** By default, all BOCS servers are internally materized at creation time. 
	 * For best performance, this is typically undesired if direct client access
	 * to the underlying storage is not required.
	 * 
	 * Set the materialize flag to avoid this default behaviour.       
	 * @param materizalize
	 */
	public void setMaterialize(boolean materizalize);
	
	/** Get the materize flag.
	 * - returns true or false to indicate the status of the materialize operation
	 * @return
	 */
	public boolean isMaterialize();
	
}
