/*
 * Writes one dm_message_attachment row per call, linking an attachment's position, name and format
 * to its archived message; the class holds no state and cannot be instantiated.
 */
package com.seldevia.message.common;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

/**
 * The attachments of archived messages: a dm_message_attachment row each (message, position, name,
 * format).
 */
public final class MailAttachmentTable
{
    private MailAttachmentTable()
    {
    }

    public static void insertAttachmentEntry(IDfSession session, String messageObjectId, int position,
                                             String name, String format) throws DfException
    {
        IDfPersistentObject entry = session.newObject("dm_message_attachment");
        // The column holds an object id rather than text, so the message id string is wrapped in a
        // DfId before it is set.
        entry.setId("message_object_id", new DfId(messageObjectId));
        entry.setInt("attachment_position", position);
        entry.setString("attachment_name", name);
        entry.setString("attachment_format", format);
        entry.save();
    }
}
