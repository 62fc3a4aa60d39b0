package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

/**
 * Role changes, additions and removals made through this interface are only written to the
 * repository by saveChanges.
 */
public interface IRoomMembership
{
	/**
	 * Role codes for the int role and newRole parameters below: none is 0, contributor 1, owner 2.
	 */
	public static final int ROLE_NONE = 0;
	public static final int ROLE_CONTRIBUTOR = 1;
	public static final int ROLE_OWNER = 2;
	
	public IDfList getUsers(String roomId, int role, boolean recursive) throws DfException;
	public IDfList getGroups(String roomId, int role) throws DfException;
	public int getUserRole(String userName) throws DfException;
	public boolean addUser(String userName, int role) throws DfException;
	public boolean addGroup(String groupId, int role) throws DfException;
	public boolean removeUser(String userName) throws DfException;
	public boolean removeGroup(String groupId) throws DfException;
	public void changeUserRole(String UserName, int newRole) throws DfException;
	public void changeGroupRole(String name, int newRole) throws DfException;

	// Create a global private group and associate with the room.
	public IDfGroup createPrivateGroup(String roomName) throws DfException;
	
	// Save all changes to the repository:
	// - User addition and removal
	// - Group addition and removal
	// - User role change
	public void saveChanges() throws DfException;
	
	// Discard all changes - changes have not been committed (ie, been persisted)
	// to the repository.
	public void revertChanges() throws DfException;
}
