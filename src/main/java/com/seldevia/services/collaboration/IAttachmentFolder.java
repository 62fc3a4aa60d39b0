package com.seldevia.services.collaboration;

/**
 * The mark of an attachments folder (the aspect dmc_attachmentfolder_aspect).
 */
public interface IAttachmentFolder
{
}
