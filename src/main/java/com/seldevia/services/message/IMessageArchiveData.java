package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;
import com.seldevia.services.richtext.IRichText;

import java.util.Calendar;

/**
 *  the MessageArchiveData class provides information about the message and insertion into the system attachments need to be set separately use
 * the MessageArchive object to add attachments
 */
public interface IMessageArchiveData    {
    
    ///////////////////////////////////////////////////////////////////////////////////
    //get operations
    ///////////////////////////////////////////////////////////////////////////////////
    /**
     *  public method returns the unique message id of this message the message id is a global unique identifier(GUID) and pertains to the message.
     *  the subject this is MESSAGEID in the dm_mail_message table
     */
    String getMessageId();

    /**
     *  public method returns the message size.
     */
    long getMessageSize();

    /**
     *  public method returns the sentdate.
     */
    Calendar getSentDate();

    /**
     *  public method returns the receivedate.
     */
    Calendar getReceiveDate();

    /**
     *  public method returns the message class.
     */
    char getMessageClass();

    /**
     *  public method returns the message document type.
     */
    char getMessageDocType();

    /**
     *  public method returns the message sensitivity for message.
     */
    char getMessageSensitivity();
    
    /**
     *  public method returns the message importance for message.
     */
    char getMessageImportance();

    /**
     *  public method returns the message subject.
     */
    String getMessageSubject();

    /**
     *  public method returns the integer attachment count.
     */
    int getAttachmentCount();

    /**
     *  public method returns this messages parent id if any. this is the MessageID of the parent in the dm_mail_message table.
     */
    String getParentMessageID();

    /**
     *  public method returns whether this is an archive or mailbox message.
     */
    boolean getIsMessageArchive();

    /**
     *  public method returns the list of from addresses.
     */
    IDfList getFromAddresses();

    /**
     *  public method returns the list of to addresses.
     */
    IDfList getToAddresses();

    /**
     *  public method returns the list of cc addresses.
     */
    IDfList getCcAddresses();

    /**
     *  public method returns the list of bcc addresses.
     */
    IDfList getBccAddresses();

    /**
     *  public method returns IDfList of IRouteData() for the DistributionList The DistributionList has routeType of 5 (DistList) messageSource should
     * be blank DistributionListAddressID is unique ID for Distribution list in Address file DistributionList is the address of Distribution Lists (
     * dlname) bits not used
     */
    IDfList getDistAddresses();
    
    /**
     *  public method returns the RichText object representing the body of the message
     */
    IRichText getMessageBody();


}
