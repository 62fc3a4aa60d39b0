/*
 * Declares how to create and save repository users with an unlisted flag and interest ids, toggle
 * and query that flag, add, remove and check folder restrictions, and check whether users may be
 * created or edited. Methods other than createUser, saveUser and canCreateUser identify the user
 * by a unique ID string.
 */
package com.seldevia.services.members;

import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IUnlistedUserManager
{
	public IDfUser createUser(String userName, String userDisplayName,
			String password, String defaultFolder) throws DfException;
	
	/**
	 * Takes the same unlisted flag and interest ids that saveUser applies to an existing user.
	 */
	public IDfUser createUser(String userName, String userDisplayName,
			String password, String defaultFolder, boolean isUnlisted, IDfId[] interests)
			throws DfException;
	
	public void saveUser(IDfUser user, boolean isUnlisted, IDfId[] interests) throws DfException;
	
	public void setUserUnlisted(String uniqueID, boolean isUnlisted) throws DfException;
	
	public boolean isUserUnlisted(String uniqueID) throws DfException;
	
	public void appendFolderRestriction(String uniqueID, IDfId folderId) throws DfException;

	public void removeFolderRestriction(String uniqueID, IDfId folderId) throws DfException;

	public boolean isFolderAccessible(String uniqueID, IDfId folderId) throws DfException;

	public void appendRoomRestrictions(String uniqueID) throws DfException;

	public boolean canCreateUser() throws DfException; 
	
	public boolean canEditUser(String uniqueID) throws DfException;
}
