package com.seldevia.services.message;

import com.seldevia.fc.common.IDfId;

/**
 * Factory interface for building archive service data objects.
 * 
 */
public interface IMessagingFactory {

	/** Message address data object
	 * @return
	 */
	public IMessageAddressData createMessageAddressData();

	/** Returns message identities object
	 * @param objectId
	 * @param messageId
	 * @return
	 */
	public IMessageIdentities createMessageIdentities(IDfId objectId, String messageId);

	/** Factory route data object
	 * @return
	 */
	public IRouteData createRouteData();

	/** Message user route data
	 * @return
	 */
	public IMessageRouteUserData createRouteUserData();

	/** Grneral user data object instance
	 * @return
	 */
	public IUserData createUserData();

	/** Returns a import data flags object instance
	 * @return
	 */
	public IMessageImportConfig createMessageImportConfig();

	/** Returns a export data flags object instance
	 * @return
	 */
	public IMessageExportConfig createMessageExportConfig();

}
