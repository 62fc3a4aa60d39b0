/*
 * Internal attachment-manager call that removes an attachments folder, taking a delDocs flag and
 * returning an IDfList.
 */
package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

/**
 * Additional functions for the attachment manager.
 * 
 */
public interface IAttachmentsManagerInternal
{
	public IDfList deleteAttachmentsFolder(IDfSysObject folder, boolean delDocs) throws DfException;
}
