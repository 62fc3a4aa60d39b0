package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;

/**
 * Operations shared by both service forms. Every method except addMessageAddress finds its message
 * through an IMessageIdentities.
 */
public interface IMessageServiceBase {

  // returns the MessagingFactory object which contains references
  // to constructor methods for instantiating messaging interfaces
  // that are specified by the messaging factory
  public IMessagingFactory getMessagingFactory()
    throws MessageArchiveException;

  // deletes a message using messageId or objectId
  public void deleteMessage(IMessageIdentities identities)
    throws MessageArchiveException;

  // determines whether a message having a given messageId or
  // objectId is present
  public boolean isMessagePresent(IMessageIdentities identities)
    throws MessageArchiveException;

  // adds information about to, from, cc, bcc addrs to an existing
  // persistent MessageInfo object. identities specifies the
  // MessageInfo object to which these route datas are added.
  public void addMessageRouteData(IMessageIdentities identities, IDfList routes)
    throws MessageArchiveException; 

  // adds a user data object to a persistent MessageInfo object
  // and sets the value to the new value.
  public void addMessageUserData(IMessageIdentities identities, IDfList userData)
    throws MessageArchiveException;

  // updates a user data object with a given tag name.
  public void updateMessageUserData(IMessageIdentities identities, IDfList userData)
    throws MessageArchiveException;

  // removes a user data object from a persistent MessageInfo object
  public void removeMessageUserData(IMessageIdentities identities, IDfList userData)
    throws MessageArchiveException;

  /**
   * The folder is named by path, in the same form as the import folder path setting.
   */
  public void addMessageFolderLink(
    IMessageIdentities identities,
    String folderPath)
    throws MessageArchiveException;

  /**
   * Takes the same path form as addMessageFolderLink.
   */
  public void removeMessageFolderLink(
    IMessageIdentities identities,
    String folderPath)
    throws MessageArchiveException;

  /**
   * Registers addresses apart from any message, so no identities are passed.
   */
  public void addMessageAddress(IDfList addresses)
    throws MessageArchiveException;
}
