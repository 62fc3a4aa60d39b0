package com.seldevia.services.message;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.IDfId;

/** Message Archive service message identity interface
 * 
 */
public interface IMessageIdentities {

	/** Returns the Message Id
	 * @return
	 */
	public String getMessageId();

	/** Returns the Object Id
	 * @return
	 */
	public IDfId getObjectId();

	/** Resolve given message identity entries
	 * - uses IDs to the objectId
	 * - uses Id to the messageId 
	 * @throws MessageArchiveException 
	 */
	@Deprecated
	public void resolve(IDfSession session) throws MessageArchiveException;

	/** Resolves a given Identity's objectID or messageID
	 */
	public void resolveIdentities(IDfSession session) throws MessageArchiveException;
	
}
