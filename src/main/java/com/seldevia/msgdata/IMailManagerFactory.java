/*
 * Creates the handlers and data objects that the mail message code works with. Callers get message
 * data, content, route and attribute records, and import or export configurations, without naming
 * the implementing classes.
 */
package com.seldevia.msgdata;

public interface IMailManagerFactory
{
    public IMailMessageHandler createMailMessageHandler();
    public IMailMessageHandler createMailMessageIndexHandler();

    public IEmailMessageData createEmailMessageData();
    public IContentInfo createContentInfo();
    /**
     * This overload takes a list size and returns an array, whereas the three below each return
     * one record built from an address plus an optional id and source.
     */
    public IRouteInfo[] createRouteInfo(int listSize);
    public IRouteInfo createRouteInfo(String emailAddress, String emailAddressId, String messageSource);
    public IRouteInfo createRouteInfo(String emailAddress, String emailAddressId);
    public IRouteInfo createRouteInfo(String emailAddress);
    public IAttributeInfo createAttributeInfo(String attributeName, Object attributeValue, int index, boolean repeating);

    public IEmailImportConfig createEmailImportConfig(int smallAttachmentSizeThreshold, int compliance, String aclName, String aclDomain, int primarycontent, int components, int renditions, int highlightFlags, boolean isMTS, String folderName)
                                                                    throws MailMessageException;
    /**
     * The three export config overloads accept five include flags, one include flag, or none.
     */
    public IEmailExportConfig createEmailExportConfig(boolean includeMetaData, boolean includeMsgBody, boolean includeAttachments, boolean includeNativeMsg, boolean includeMessageData);
    public IEmailExportConfig createEmailExportConfig(boolean includeMessageData);
    public IEmailExportConfig createEmailExportConfig();

    
}
