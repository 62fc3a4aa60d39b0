package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IRoom;

import java.util.Map;

/**
 * Additional functions for a room interface.
 * 
 */
public interface IRoomInternal extends IRoom {

	/**
	 * Add a new persistent object to the room. It is governed by the room aspect and added to the
	 * room's folder.
	 * 
	 * @param object
	 *            The object to add to the room.
	 */
	public void governNewObject(IDfSysObject object) throws DfException;

	/**
	 * Perform a finish operation after the document is completely initialized via a copy operation.
	 * In a room added via a repeater type object, the data tables must be synchronized. Initialize
	 * the alias set reference. This does not do anything but the base interface.
	 * 
	 * @param sourceRoom
	 *            The room that was copied
	 */
	public void finishRoomCopy(IRoom sourceRoom) throws DfException;

	/**
	 * Get the basic default ACL for a room
	 */
	public IDfACL getDefaultAcl() throws DfException;
	
	/**
	 * Get the room alias set name
	 */
	public String getRoomAliasSetName() throws DfException;
	
	/**
	 * Get the builtin group names.   The key is the alias name, and the 
	 * value is the friendly name.
	 * @return  a map of group names for the room
	 */
	public Map<String, String> getBuiltinGroupNames() throws DfException;

	/**
	 * Get the private group names.   The key is the alias name, and the 
	 * value is the actual group name.
	 * @return  a map of group names for the room
	 */
	public Map<String, String> getPrivateGroupNames() throws DfException;

    /**
     * Finish the initialization of an object.
	 * This should only be called by room services for
	 * scenarios where a new room needs to be immediately
	 * set up.   This includes copy and implicit creation.
     */
    void finishCreation() throws DfException ;
	
	/**
	 * Create an alias set for the room security definition
	 * This should only be called by room services for
	 * scenarios where a new room needs to be immediately
	 * set up.   It is called by the finishCreation method.
	 */
	public void createAliasSet() throws DfException;
	
	/**
	 * Create a default ACL for the room security definition
	 * This should only be called by room services for
	 * scenarios where a new room needs to be immediately
	 * set up.   It is called by the finishCreation and
	 * createAliasSet methods.
	 */
	public IDfACL createDefaultAcl() throws DfException;

	/**
     * Get the configuration context for the room type.
     * @param room
     * @throws DfException
     */
    IRoomSecurityModel getRoomSecurityModel(IDfSysObject room) throws DfException;

}
