/*
 * Internal contract for the attachments aspect: it names the aspect, its relation type and the
 * folder aspect as string constants, and declares calls to set up a folder and to return the
 * attachments folder id.
 */
package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * Additional functions for attachment aspects.
 * 
 */
public interface IAttachmentsAspectInternal
{

    public static final String DMC_ATTACHMENTS_ASPECT = "dmc_attachments_aspect";

    public static final String RELATION_TYPE = "dmc_attachments_relation";

    public static final String DMC_ATTACHMENTFOLDER_ASPECT = "dmc_attachmentfolder_aspect";

    public void initFolder(IDfSysObject folder) throws DfException;

    public IDfId getAttachmentsFolderId() throws DfException;
}
