package com.seldevia.emailarchive;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * MailMessage provides the core functionality and repository specific
 * functionality to the email API for creating or retrieving a MailMessage.
 * 
 */

public interface IMailMessage extends IDfBusinessObject, IDfDocument 
{
	/**
	 * Type name of the dm_mail_message doctype
	 */

	static final String DM_TYPE_MAIL_MESSAGE = "dm_mail_message";

	/**
	 * GMT time zone
	 */
	static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

	/**
	 * Date pattern used for GMT dates
	 */
	static final String FORMAT_STR = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Shared date format using FORMAT_STR
	 */
	static final DateFormat GMT_FORMAT = new SimpleDateFormat(FORMAT_STR);

	/*
	 * dm_mail_message attributes 
	 */

	/**
	 * Sets the toAddr attribute for this MailMessage
	 * 
	 * @param toAddr
	 *            Comma separated list of To addr
	 * @exception DfException
	 */
	public void setToAddr(String toAddr) throws DfException;

	/**
	 * Gets the toAddr attribute for this MailMessage
	 * 
	 * @return String toAddr
	 * @exception DfException
	 */
	public String getToAddr() throws DfException;

	/**
	 * Sets the BccAddr attribute for this MailMessage
	 * 
	 * @param bccAddr
	 *            Comma separated list of Bcc addresses
	 * @exception DfException
	 */
	public void setBccAddr(String bccAddr) throws DfException;

	/**
	 * Gets the BccAddr attribute for this MailMessage
	 * 
	 * @return String bccAddr
	 * @exception DfException
	 */
	public String getBccAddr() throws DfException;

	/**
	 * Sets the CCAddr attribute for this MailMessage
	 * 
	 * @param ccAddr
	 *            Comma separated list of cc addr
	 * @exception DfException
	 */
	public void setCCAddr(String ccAddr) throws DfException;

	/**
	 * Gets the CCAddr attribute for this MailMessage
	 * 
	 * @return String ccAddr
	 * @exception DfException
	 */
	public String getCCAddr() throws DfException;

	/**
	 * Sets the FromAddr attribute for this MailMessage
	 * 
	 * @param fromAddr
	 *            Comma separated list of from addre
	 * @exception DfException
	 */
	public void setFromAddr(String fromAddr) throws DfException;

	/**
	 * Gets the FromAddr attribute for this MailMessage
	 * 
	 * @return String fromaddr
	 * @exception DfException
	 */
	public String getFromAddr() throws DfException;

	/**
	 * Sets the SubjectText attribute for this MailMessage
	 * 
	 * @param subject
	 *            Subject of the mail message
	 * @exception DfException
	 */
	public void setSubject(String subject) throws DfException;

	/**
	 * Gets the SubjectText attribute for this MailMessage
	 * 
	 * @return String subject
	 * @exception DfException
	 */
	public String getSubject() throws DfException;

	/**
	 * Sets the MessageId attribute for this MailMessage
	 * 
	 * @param messageId
	 *            Unique message id for this message
	 * @exception DfException
	 */
	public void setMessageId(String messageId) throws DfException;

	/**
	 * Gets the MessageId attribute for this MailMessage
	 * 
	 * @return String messageId
	 * @exception DfException
	 */
	public String getMessageId() throws DfException;

	public void setOriginalMessageId(String originalMessageId)
			throws DfException;

	public String getOriginalMessageId() throws DfException;

	/**
	 * The size is an int here, but IMessageArchiveData.getMessageSize returns a long. Copying a
	 * size across must narrow it, and anything above 2147483647 does not fit.
	 */
	public void setMessageSize(int messageSize) throws DfException;

	public int getMessageSize() throws DfException;

	public void setReceiveDate(Calendar receiveDate) throws DfException;

	public Calendar getReceiveDate() throws DfException;

	/**
	 * The message class is an int here but a char in IMessageArchiveData, so copying it between
	 * the two needs a conversion.
	 */
	public void setMessageClass(int messageClass) throws DfException;

	public int getMessageClass() throws DfException;

	/**
	 * The doctype is an int here but a char in IMessageArchiveData.getMessageDocType, so it needs
	 * a conversion when copied.
	 */
	public void setMessageDoctype(int messageDoctype) throws DfException;

	public int getMessageDoctype() throws DfException;

	public void setConnectorType(int connectorType) throws DfException;

	public int getConnectorType() throws DfException;

	/**
	 * The message source is an int on the message, while IRouteData and addRouteTableEntry carry
	 * messageSource as a String.
	 */
	public void setMessageSource(int messageSource) throws DfException;

	public int getMessageSource() throws DfException;

	/**
	 * Importance is an int here but a char in IMessageArchiveData, so it needs a conversion when
	 * copied.
	 */
	public void setMessageImportance(int messageImportance) throws DfException;

	public int getMessageImportance() throws DfException;

	public void setMessageLanguage(String messageLanguage) throws DfException;

	public String getMessageLanguage() throws DfException;

	public void setIsRootMsg(boolean isRootMsg) throws DfException;

	public boolean getIsRootMsg() throws DfException;

	public void setTotalAttachmentCount(int totalAttachmentCount)
			throws DfException;

	public int getTotalAttachmentCount() throws DfException;

	public void setAttachmentStoredCount(int attachmentStoredCount)
			throws DfException;

	public int getAttachmentStoredCount() throws DfException;

	public void setApplicationId(int applicationId) throws DfException;

	public int getApplicationId() throws DfException;

	public int getMessageSensitivity() throws DfException;

	/**
	 * Sensitivity is an int here but a char in IMessageArchiveData, so it needs a conversion when
	 * copied.
	 */
	public void setMessageSensitivity(int messageSensitivity)
			throws DfException;

	public int getPrimaryContentFlag() throws DfException;

	public void setPrimaryContentFlag(int primaryContentFlag)
			throws DfException;

	public int getComponentsFlag() throws DfException;

	public void setComponentsFlag(int componentsFlag) throws DfException;

	public int getRenditionsFlag() throws DfException;

	public void setRenditionsFlag(int renditionsFlag) throws DfException;

	/*
	 * Helper methods for handling content from a MailMessage
	 */

	/**
	 * Gets the primary content in the default format for this MailMessage
	 * @return ByteArrayInputStream containing the content
	 * @throws DfException
	 */
	public ByteArrayInputStream getPrimaryContent() throws DfException;

	/**
	 * Sets the primary content in the specified format for this MailMessage
	 * @param emailContentBuffer OutputStream containing the content to be set
	 * @param format Format of this content
	 * @throws DfException
	 */
	public void setPrimaryContent(ByteArrayOutputStream emailContentBuffer, String format)
			throws DfException;

	/**
	 * Gets the primary content to the specified file
	 * @param fileName Full path of the file  
	 * @throws DfException
	 */
	public String getPrimaryContentFile(String fileName) throws DfException;

	/**
	 * Sets the primary content in the specified format
	 * @param fileName Full path of the file  
	 * @param format format in which the content is being set
	 * @throws DfException
	 */
	public void setPrimaryContentFile(String fileName, String format)
			throws DfException;

	/**
	 * Returns a String rather than a stream, unlike getPrimaryContent.
	 */
	public String getAttachmentFromRendition(String renditionName,
			String pageType, String attachmentName) throws DfException;

	/**
	 * All five arguments are strings, including pageNumber, so a numeric page must be turned into
	 * text before the call.
	 */
	public void setFileAsRendition(String fileName, String format,
			String renditionType, String pageNumber, String modifier)
	throws DfException;

	/*
	 * dm_email_message attributes
	 */

	public void setSentDate(Calendar sentDate) throws DfException;

	public Calendar getSentDate() throws DfException;

	public void setFtFlag(int ftFlag) throws DfException;

	public int getFtFlag() throws DfException;

	public void setIsMessageEdited(boolean isMessageEdited) throws DfException;

	public boolean getIsMessageEdited() throws DfException;

	public void setDatamodelVersion(String datamodelVersion)
			throws DfException;

	public String getDatamodelVersion() throws DfException;

	/*
	 * Helper APIs for route table and email user data entries
	 */

	public IDfPersistentObject addRouteTableEntry(int routeType,
			String messageSource, String messageAddressId,
			String messageAddress) throws DfException;

	public void addEmailUserDataEntry(String userDataTag, String userData)
			throws DfException;

	/**
	 * Both the tag and the data are passed, so the caller must give the exact pair to remove, not
	 * just the tag.
	 */
	public void deleteEmailUserDataEntry(String userDataTag, String userData)
			throws DfException;

	/**
	 * Names the entry by its tag and current value and replaces that value with newUserData. The
	 * old value must match what is stored.
	 */
	public void updateEmailUserDataEntry(String userDataTag,
			String oldUserData, String newUserData) throws DfException;

	/**
	 * Takes no arguments and acts on the route table entries of this message as a whole, unlike
	 * addRouteTableEntry, which adds one at a time.
	 */
	public void deleteRouteTableEntries() throws DfException;

	/**
	 * Takes no arguments and acts on the email user data entries of this message as a whole,
	 * unlike the per-entry delete above.
	 */
	public void deleteEmailUserDataEntries() throws DfException;

	/**
	 * Gets/sets the integer value for message_link_count attribute
	 * 
	 * @exception DfException
	 */
	public void setMessageLinkCount(int messageLinkCount) throws DfException;

	/**
	 * Gets/sets the integer value for message_link_count attribute
	 * 
	 * @exception DfException
	 */
	public int getMessageLinkCount() throws DfException;

	/**
	 * Gets/sets the object containing native email message data
	 * 
	 */
	public void setEmailMessageData(Object messageData);

	/**
	 * Gets/sets the object containing native email message data
	 * 
	 */
	public Object getEmailMessageData();

	public void setParentMessageId(String parentMessageId) 
			throws DfException;

	public String getParentMessageId() throws DfException;

	public void setMessageCopyCount(int messageCopyCount) 
			throws DfException;

	public int getMessageCopyCount() throws DfException;

	/*
	 * APIs for repeating attachment attributes
	 */

	/**
	 * Gets the attachment message extract sequence number at a
	 * specific index
	 * 
	 * @param index
	 *            Index to get a value at
	 * @exception DfException
	 */
	public int getAttachmentMessageExtractSequenceNum(int index)
			throws DfException;

	/**
	 * Sets the attachment message extract sequence number at a
	 * specific index
	 * 
	 * @param index
	 *            Index to set the value at
	 * @param value
	 *            Value to be set
	 * @exception DfException
	 * @see #getAttachmentMessageExtractSequenceNum
	 */
	public void setAttachmentMessageExtractSequenceNum(int index, int value)
			throws DfException;

	/**
	 * The index selects one value of a repeating attachment attribute and is shared with
	 * getAttachmentType for the same attachment.
	 */
	public String getAttachmentName(int index) throws DfException;

	public String getAttachmentType(int index) throws DfException;

	/**
	 * Value comes first and index second here, the reverse of
	 * setAttachmentMessageExtractSequenceNum(index, value). Swapping the arguments of this String
	 * setter fails to compile. Swapping the two int arguments of the sequence number setter
	 * compiles silently.
	 */
	public void setAttachmentName(String value, int index) throws DfException;

	/**
	 * Same value-then-index order as setAttachmentName, so the name and type for one attachment
	 * are written with the same index.
	 */
	public void setAttachmentType(String value, int index) throws DfException;

	/*
	 * Helper API for adding an email address table entry
	 */

	public IDfPersistentObject addEmailAddressTableEntry(String emailAddress,
			String emailAddressType) throws DfException;

}
