package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;

/**
 * Interface for the related Message Archive servicea and testing aspects
 * 
 */
public interface IMessageServiceBase {

	/**
	 * @return - message factory
	 */
	public IMessagingFactory getMessagingFactory() throws MessageArchiveException;

	/**
	 * Validates message presents for the identity
	 * @return
	 */
	public boolean isMessageExists(IMessageIdentities messageIdentity)	throws MessageArchiveException;

	/**
	 * Validates message presents for the identity
	 * @return
	 */
	@Deprecated
	public boolean isMessagePresent(IMessageIdentities messageIdentity) throws MessageArchiveException;

	/**
	 * Creates a copy of the given primary message identity using the target
	 * folder and returns the new created indentity. Indentity or target folder
	 * path not found - the set message identity fails if source message is not
	 * found - no duplication check against the folder is done
	 * 
	 * @param source
	 * @param targetFolderPath
	 * @return
	 * @throws MessageArchiveException
	 */
	public IMessageIdentities copyMessage(IMessageIdentities source, String targetFolderPath)throws MessageArchiveException;

	/**
	 * Moves primary message in the repository to a given folder - sets the
	 * location to the given folder path (also identified as relative path). -
	 * move operation fails if identity not found - move operation fails if
	 * target folder not found - no validation for identity against the target
	 * folder if identity is existing in more than one folder
	 * 
	 * @param messageIdentity
	 * @param targetFolderPath
	 * @throws MessageArchiveException
	 */
	public void moveMessage(IMessageIdentities messageIdentity,	String targetFolderPath) throws MessageArchiveException;

	/**
	 * Links a given message identity with an existing message in the target 
	 * stored folder - message identity or target folder does not exists - at 
	 * leat one of the identity parameter of the target message is hit
	 * 
	 * @param messageIdentity
	 * @param targetFolderPath
	 * @throws MessageArchiveException
	 */
	public void linkMessage(IMessageIdentities messageIdentity, String targetFolderPath) throws MessageArchiveException;

	/**
	 * Unlinks a given message identity with exsiting message in the target
	 * stored folder - message identity or target folder does not exists -
	 * deletes the relation - message is not removed
	 * 
	 * @param messageIdentity
	 * @param targetFolderPath
	 * @throws MessageArchiveException
	 */
	public void unlinkMessage(IMessageIdentities messageIdentity, String targetFolderPath)	throws MessageArchiveException;

	/**
	 * Adds a document relation to the message folder - message identity does
	 * not exists - folder does not exists or is not accessible - adds a message
	 * "lightweight" relation to the given folder regardless if the message is
	 * primary or a shortcut
	 * 
	 * @param messageIdentity
	 * @param folderPath
	 * @throws MessageArchiveException
	 */
	@Deprecated
	public void addMessageFolderLink(IMessageIdentities messageIdentity, String folderPath) throws MessageArchiveException;

	/**
	 * Remove a document relation from the message folder - message identity
	 * does not exists - folder does not exists or is not accessible - removes a
	 * message "lightweight" relation to the given folder regardless if the
	 * message is primary or a shortcut
	 * 
	 * @param messageIdentity
	 * @param folderPath
	 * @throws MessageArchiveException
	 */
	@Deprecated
	public void removeMessageFolderLink(IMessageIdentities messageIdentity,	String folderPath) throws MessageArchiveException;

	/**
	 * Deletes a message from the repository - message artifacts and all document
	 * content and relations are removed (e.g. local copies in other folders of
	 * the same user) - same rights apply as for a normal IDfDocument load -
	 * attachments owned by the user trying to delete all related instances will
	 * be removed as well
	 * 
	 * @param identity
	 * @throws MessageArchiveException
	 */
	public void deleteMessage(IMessageIdentities identity) throws MessageArchiveException;

	/**
	 * Adds an address to the repository - address add is not done in case the
	 * same address, hashid and all other properties exists but the ID (e.g.
	 * SenderId) is different - no way the create an address relation again
	 * 
	 * @param routeInfoList
	 * @throws MessageArchiveException
	 */
	public void addMessageAddress(IDfList routeInfoList) throws MessageArchiveException;

	/**
	 * Adds user metadata data object to the given document messageIdentity
	 * 
	 * - metadata flag is added
	 * 
	 * @param identity
	 * @param userMetadata
	 * @throws MessageArchiveException
	 */
	public void addMessageUserData(IMessageIdentities identity, IDfList userMetadata) throws MessageArchiveException;

	/**
	 * Updates user metadata object to the given document attribute msgId -
	 * attribute exists and is updated with the new value
	 * 
	 * @param identity
	 * @param userMetadata
	 * @throws MessageArchiveException
	 */
	public void updateMessageUserData(IMessageIdentities identity, IDfList userMetadata) throws MessageArchiveException;

	/**
	 * Remove user metadata data object to the given document - attribute tag
	 * not found - remove flag does not checked - no validation if the given
	 * attribut is editable
	 * 
	 * @param identity
	 * @param userMetadata
	 * @throws MessageArchiveException
	 */
	public void removeMessageUserData(IMessageIdentities identity, IDfList userMetadata) throws MessageArchiveException;

	/**
	 * Adds routInfo objects to the given document identity attribute
	 * 
	 * @param identity
	 * @param routeInfoList
	 * @throws MessageArchiveException
	 */
	public void addMessageRouteData(IMessageIdentities identity, IDfList routeInfoList) throws MessageArchiveException;

	/**
	 * Removes route information from the related object. The message identifes
	 * the messaage and at least the multi-value RouteInfoID must match to be
	 * removed.
	 * 
	 * @param identity
	 * @param routeInfoList
	 * @throws MessageArchiveException
	 */
	public void removeMessageRouteData(IMessageIdentities identity, IDfList routeInfoList) throws MessageArchiveException;

	/**
	 * Add a user route info dm_user_data OR IMessageRouteUserData object for the
	 * the given route user data instance associated with the RouteInfoID multi
	 * value.
	 * 
	 * If both are passed the route ue data is first added to the user store and
	 * the second step necessarly to the route metadata MDROU. If the
	 * IMessageRouteUserData instance is not present both, a new user metadata
	 * and routename metadata, are created before the association to the
	 * underlying endpoints of the messaging object is made. Exception is thrown
	 * in case that the identity or routid is not resolvable or the user has not
	 * enough rights to access and modify the object is violated.
	 * 
	 * @param identity
	 *            message identity under cosnideration
	 * @param addr
	 *            the address in the set of addresses the user data entries are
	 *            added to null will add the user addata to the message metadata
	 *            MDMSG
	 * @param routtype
	 *            the address type to harvest the address from the set of
	 *            addreses
	 * @param userAddata
	 * 			  the metada model to be added to the message metadata.
	 *            Can be null in case the a route user data set is passed.
	 * 
	 * @throws MessageArchiveException
	 */
	public void addRouteUserData(IMessageIdentities identity, String addr, int routtype, IMessageRouteUserData userAddata) throws MessageArchiveException;
	
}
