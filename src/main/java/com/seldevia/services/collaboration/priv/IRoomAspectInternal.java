package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

/**
 * Room aspect on the document.
 * 
 */
public interface IRoomAspectInternal extends IDfSysObject{
    /**
     * Ungovern the room aspect (the prepare phase)
     */
	void ungovern() throws DfException;

    /**
     * Finish the application of security on the save platform event.   Called by
     * the room manager after everything else is saved.   perform any security or
     * arranging operations that need to be done after the topic has been made 
     * searchable, but before it is actually committed to the repository.
     */
	void applySecurityOnSave() throws DfException;

	/**
	 * Queues an object to be saved along with the room, before applySecurityOnSave runs after
	 * everything else is saved.
	 */
	void addObjectToSave(IDfSysObject object) throws DfException;
}
