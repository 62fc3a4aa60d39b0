package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * The IIRMExpiration interface links a document with the IRM Rights Manager
 * server that hosts it.
 */
public abstract interface IIRMExpiration extends IDfSysObject {

    /**
     * Sets the reference to the IRM Rights Manager that hosts the document.
     * @param serverId The objectId of the IRM Rights Manager server
     * @exception com.seldevia.fc.common.DfException This exception is thrown if the server cannot be set
     */
	public abstract void setServer(com.seldevia.fc.common.IDfId serverId) throws DfException;

    /**
     * Sets the reference to the IRM Rights Manager document.
     * @param docId The objectId of the IRM document
     * @exception com.seldevia.fc.common.DfException This exception is thrown if the document cannot be set
     */
    public abstract void setDocId(com.seldevia.fc.common.IDfId docId) throws DfException;
	
}
