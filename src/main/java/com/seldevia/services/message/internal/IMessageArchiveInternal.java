package com.seldevia.services.message.internal;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.message.IMessageArchive;

import java.util.Calendar;

/**
 * What the message handler and the migrated-message aspect use of an archived message beyond
 * IMessageArchive.
 */
public interface IMessageArchiveInternal extends IMessageArchive, IDfSysObject
{
    /** Stores a file as a rendition of the message (an attachment: page modifier attach_<position>). */
    public void setFileAsRendition(String file, String format, String pageModifier, String name, String mimeType)
        throws DfException;

    /** The parsed message being imported into this object. */
    public void setEmailMessageData(IMessageArchiveDataInternal messageData);

    /**
     * The migrated-message aspect copies this into its send_date; a null date leaves that
     * attribute unset.
     */
    public Calendar getSentDate() throws DfException;

    public Calendar getReceiveDate() throws DfException;

    /**
     * Copied into the aspect's attachment_count when the aspect is populated.
     */
    public int getTotalAttachmentCount() throws DfException;

    public String getSubject() throws DfException;

    public String getMessageId() throws DfException;
}
