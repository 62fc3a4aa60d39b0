/*
 * Adds a sys object's attachments folder to the delete operation when the object carries the
 * attachments aspect and its folder id is a real object id. The folder is fetched through the
 * object's session and added with deep-folder deletion forced on; the object is then flagged.
 * Other inputs add nothing.
 */
package com.seldevia.services.collaboration.attachments.operations.nodeaction;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.populators.DfPopulator;
import com.seldevia.services.collaboration.priv.IAttachmentsAspectInternal;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

public class AttachmentFolderPopulator extends DfPopulator implements IDfBusinessObject
{
  public String getVendorString()
  {
    return "EMC|Documentum";
  }

  public String getVersion()
  {
    return "22.2.0000.0051";
  }

  public boolean isCompatible(String version)
  {
    return IDfBusinessObjectImpl.isCompatible(version);
  }

  public boolean supportsFeature(String feature)
  {
    // The match is exact and case-sensitive, and a null feature throws a NullPointerException.
    return feature.equals("AttachmentFolderPopulator");
  }

  public IDfOperationNode process(Object object)
    throws DfException
  {
    if ((object instanceof IDfSysObject) && ((object instanceof IAttachmentsAspectInternal)))
    {
      IDfId attachmentsFolderId = ((IAttachmentsAspectInternal)object).getAttachmentsFolderId();

      // An id that is not an object id skips both the folder and the flag.
      if (attachmentsFolderId.isObjectId())
      {
        IDfSysObject attachmentsFolder = (IDfSysObject)((IDfSysObject)object).getSession().getObject(attachmentsFolderId);

        recursiveAddFolder(attachmentsFolder);

        // Mark the object as being deleted as part of this operation
        ((IDfSysObject)object).setBoolean("_dcs_inside_delete_op", true);
      }
    }

    // This is null in every case; the folder goes straight into the operation rather than coming
    // back as a node.
    return null;
  }

  private void recursiveAddFolder(IDfSysObject folder)
    throws DfException
  {
    IDfDeleteOperation deleteOperation = (IDfDeleteOperation)getOperation();
    boolean deepFolders = deleteOperation.getDeepFolders();
    try
    {
      // Temporarily enable deep folder deletion so the folder's contents are included
      deleteOperation.setDeepFolders(true);
      deleteOperation.add(folder);
    }
    finally
    {
      // Restoring in finally keeps the caller's deep-folders setting even when add throws, so
      // later nodes are not deleted deep.
      deleteOperation.setDeepFolders(deepFolders);
    }
  }
}
