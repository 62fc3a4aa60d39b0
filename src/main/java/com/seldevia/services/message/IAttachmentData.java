package com.seldevia.services.message;

import com.seldevia.fc.common.IDfId;

/**
 *  this class/interface exposes the AttachmentData portion of a message MessageArchive object. it provides read access to properties
 * pertaining to attachments.
 */
public interface IAttachmentData    {
    
    /**
     *  public method returns the unique filename of this attachment
     */
    String getName();

    /**
     *  public method returns the attachment position of this attachment
     */
    int getAttachmentPosition();

    /**
     *  public method returns the format of this attachment
     */
    String getFormatName();

    /**
     *  public method returns the object id for this attachment
     */
    IDfId getObjectId();
}
