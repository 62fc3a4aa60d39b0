/*
 * Defines save hooks, transaction control, and the import, export, update and destroy operations
 * for mail messages, each of which may throw DfException.
 */
package com.seldevia.msgdata;

import com.seldevia.emailarchive.IMailMessage;
import com.seldevia.fc.common.DfException;

public interface IMailMessageHandler
{
    public void onBeforeSave(IMailMessage message) throws DfException;
    public void onAfterSave(IMailMessage message) throws DfException;
    public void beginTransaction() throws DfException;
    public void commitTransaction() throws DfException;
    public void abortTransaction() throws DfException;
    /**
     * Import returns a String, while export, update and destroy locate a message by a string plus
     * an int, and the interface leaves both formats undefined.
     */
    public String importMailMessage(IEmailMessageData message, IEmailImportConfig config) throws DfException, MailMessageException;
    public IEmailMessageData exportMailMessage(String messageInfo, int messageType, IEmailExportConfig config) throws DfException, MailMessageException;
    public boolean updateMailMessage(String objectId, int attributeType, String attributeName, int attributeValue) throws DfException, MailMessageException;
    public boolean destroyMailMessage(String messageInfo, int messageType) throws DfException, MailMessageException;
}
