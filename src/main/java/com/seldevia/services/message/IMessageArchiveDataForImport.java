package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;

import java.util.Calendar;

/**
 *  the MessageArchiveDataForImport class provides information about the message and insertion into the system attachments need to be set separately use
 * the MessageArchive object to add attachments
 */
public interface IMessageArchiveDataForImport extends IMessageArchiveData
{

    ///////////////////////////////////////////////////////////////////////////////////
    //set operations
    ///////////////////////////////////////////////////////////////////////////////////
    /**
     *  public method sets the unique message id for this message. the message id is a global unique identifier(GUID) and pertains to the message.
     * the subject this is MESSAGEID in the dm_mail_message table
     */
    void setMessageId(String messageID);

    /**
     *  public method sets the message size.
     */
    void setMessageSize(long messageSize);

    /**
     *  public method sets the sentdate.
     */
    void setSentDate(Calendar sentDate);

    /**
     *  public method sets the receivedate.
     */
    void setReceiveDate(Calendar receiveDate);

    /**
     *  public method sets the message class.
     */
    void setMessageClass(char messageClass);

    /**
     *  public method sets the message document type.
     */
    void setMessageDocType(char messageDocType);

    /**
     *  public method sets the message sensitivity for message.
     */
    void setMessageSensitivity(char messageSensitivity);
    
    /**
     *  public method sets the message importance for message.
     */
    void setMessageImportance(char messageImportance);

    /**
     *  public method sets the message subject.
     */
    void setMessageSubject(String messageSubject);

    /**
     *  public method sets the integer attachment count.
     */
    void setAttachmentCount(int attachmentCount);

    /**
     *  public method sets the list of from addresses use this method to set all addresses in one complete list to add addresses 1 by 1 see
     * addToAddress, addCcAddress, addFromAddress methods.
     */
    void setFromAddresses(IDfList fromAddresses);

    /**
     *  this method is called to add a From address
     */
    void addFromAddress(IRouteData fromRouteData);

    /**
     *  public method sets the list of to addresses use this method to set all addresses in one complete list to add addresses 1 by 1 see
     * addToAddress, addCcAddress, addFromAddress methods.
     */
    void setToAddresses(IDfList toAddresses);

    /**
     *  this method is called to add a To address
     */
    void addToAddress(IRouteData toRouteData);

    /**
     *  public method sets the list of cc addresses use this method to set all addresses in one complete list to add addresses 1 by 1 see
     * addToAddress, addCcAddress, addFromAddress methods.
     */
    void setCcAddresses(IDfList ccAddresses);

    /**
     *  this method is called to add a CC address
     */
    void addCcAddress(IRouteData ccRouteData);

    /**
     *  public method sets the list of bcc addresses use this method to set all addresses in one complete list to add addresses 1 by 1 see
     * addToAddress, addCcAddress, addFromAddress methods.
     */
    void setBccAddresses(IDfList bccAddresses);

    /**
     *  this method is called to add a Bcc address
     */
    void addBccAddress(IRouteData bccRouteData);

    /**
     *  public method sets the list of aid addresses use this method to set all addresses in one complete list to add addresses 1 by 1 see
     * addToAddress, addAidAddress, addFromAddress methods.
     */
    void setAidAddresses(IDfList aidAddresses);

    /**
     *  this method is called to add an Aid address
     */
    void addAidAddress(IRouteData aidRouteData);

    /**
     *  public method sets the list of distribution list addresses use this method to set all addresses in one complete list to add addresses 1 by 1
     * see addDistAddress method.
     */
    void setDistAddresses(IDfList distAddresses);

    /**
     *  this method is called to add a distribution list address
     */
    void addDistAddress(IRouteData distRouteData);
    
    /**
     *  this method is called to get paths for the dm_folder(s) to link this message
     */
    IDfList getFolderPaths();
    
    /**
     *  this method is called to set paths for the dm_folder(s) to link this message
     */
    void setFolderPaths(IDfList folderPaths);

    /**
     *  this method is called to add a dm_folder/dm_cabinet path to link this message
     */
    void addFolderPath(String folderPath);

    /**
     *  public method returns the usergroup field.
     */
    String getUserGroup();

    /**
     *  public method sets the usergroup field.
     */
    void setUserGroup(String userGroup);

    /**
     *  public method returns the retainer id field.
     */
    String getRetainerId();

    /**
     *  public method sets the retainer id field.
     */
    void setRetainerId(String retainerID);

    /**
     *  public method returns the storage type field.
     */
    String getStorageType();

    /**
     *  public method sets the storage type field.
     */
    void setStorageType(String storageType);

    /**
     *  public method returns the log entry
     */
    String getLogEntry();

    /**
     *  public method sets the log entry
     */
    void setLogEntry(String logEntry);

    /**
     *  public method returns the owner name.
     */
    String getOwnerName();

    /**
     *  public method sets the owner name.
     */
    void setOwnerName(String ownerName);

    /**
     *  public method returns the acl name.
     */
    String getACLName();

    /**
     *  public method sets the acl name.
     */
    void setACLName(String ACL);

    /**
     *  public method returns the acl domain.
     */
    String getACLDomain();

    /**
     *  public method sets the acl domain.
     */
    void setACLDomain(String aclDomain);
}
