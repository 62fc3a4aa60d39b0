package com.seldevia.services.message.impl;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.message.IMessageArchiveDataForImport;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.MessageArchiveException;

/** Interface to define the import and export methods for the mail message.
 */
public interface IMailMessageHandler {
    /**
     * Imports the email
     * @param archiveData, the email message to be imported
     * @param config
     * @return the object ID of the imported message
     * @throws DfException, MessageArchiveException
     */
    public IDfId importMailMessage
        (
         IMessageArchiveDataForImport archiveData, IMessageImportConfig config
        )
        throws DfException, MessageArchiveException;

    /**
     * Exports a MAIL message, returning it as a byte array.
     * @param ids identities of the message to export
     * @param config
     * @return byte[] the exported message content.
     * @throws DfException, MessageArchiveException
     */
    public byte[] exportMailMessage
        (
         IMessageIdentities ids,
         IMessageExportConfig config
        )
        throws DfException, MessageArchiveException;
}
