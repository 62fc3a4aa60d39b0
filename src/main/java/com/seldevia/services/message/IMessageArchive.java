package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;

import java.io.InputStream;

/**
 *  the MessageArchive is the object you get back from an import/export operation and contains the attachment(s) and MessageArchiveData information
 * for the particular imported/exported message use the methods of this class to get back the MessageAttachmentData
 */
public interface IMessageArchive  
{
	/**
	 *  public method takes the MessageArchiveDataForImport and the MessageImportConfig objects and writes them into the repository the
	 * ImportConfig object contains all the specifications for how the connector should store the IMessage in the repository
	 */
	IMessageIdentities doImportMessage(
		IMessageArchiveDataForImport messageArchiveDataForImport,
		IMessageImportConfig messageImportConfig)
		throws MessageArchiveException;

	/**
	 *  public method returns the message data of this MessageArchive
	 */
	IMessageArchiveData getMessageData() throws MessageArchiveException;

	/**
	 *  public method exports the MessageArchive (MessageArchiveData portion) out of the particular connector
	 */
	IMessageArchiveData doExportMessage(IMessageExportConfig messageExportConfig) 
	throws MessageArchiveException;

	/*
	 * public method is used to get information concerning a particular attachment
	 */
	IAttachmentData getAttachmentData(int position) 
	throws MessageArchiveException;

	/**
	 *  public method is used to get information concerning all the attachments
	 */
	IDfList getAttachmentDataList() throws MessageArchiveException;

	/**
	 *  public method returns the content stream of the attachment at the given position
	 */
	InputStream getAttachmentStream(int position)
		throws MessageArchiveException;

	/**
	 *  public method returns a list of each user tag specific to a given export
	 */
	IDfList getUserTags() 
	throws MessageArchiveException;

	/**
	 * public method returns a list of each user data specific to a given export
	 */
	IDfList getUserData(String userTag) 
	throws MessageArchiveException;

	/**
	 *  public method adds userdata to the MessageArchiveData object
	 */
	void addUserData(IDfList userData)
		throws MessageArchiveException;

	/**
	 *  public method updates userdata in the MessageArchiveData object
	 */
	void updateUserData(IDfList userData)
		throws MessageArchiveException;

	/**
	 *  public method removes userdata from the MessageArchiveData object
	 */
	void removeUserData(IDfList userData)
		throws MessageArchiveException;

	/**
	 *  public method adds a list of persistable routedata objects to MessageArchive
	 */
	void addRouteData(IDfList routeData)
		throws MessageArchiveException;

	/**
	 *  public method is used to get information concerning all the addresses
	 */
	IDfList getRouteData() 
	throws MessageArchiveException;

	/**
	 *  public method return if this is MessageArchive or Private Mailbox
	 */
	boolean isArchiveMessage() 
	throws MessageArchiveException;

	/**
	 *  creates copy of message from the MessageArchive
	 */
	IMessageArchive copyMessage(boolean copyAttachments)
		throws MessageArchiveException;
}
