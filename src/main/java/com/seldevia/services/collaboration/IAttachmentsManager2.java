package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * The attachments module: the hidden folder of attachments of an object, related to it by
 * dmc_attachments_relation.
 */
public interface IAttachmentsManager2
{
	// The object's attachments folder, created of the folder type given (dm_folder when none)
	public IDfId createFolder(IDfSysObject owner, String folderType) throws DfException;
	// The object's attachments folder, the null id when it has none
	public IDfId getFolder(IDfSysObject owner) throws DfException;
	/**
	 * Both owners are given by id here, while createFolder, getFolder and deleteFolder take the
	 * object itself.
	 */
	public void copyFolder(IDfId fromOwnerId, IDfId toOwnerId, boolean isWorkCopy) throws DfException;
	public void deleteFolder(IDfSysObject owner, boolean skipUnlink) throws DfException;
	// The attachments relations of the objects the where clause selects
	public IDfCollection query(String where) throws DfException;
}
