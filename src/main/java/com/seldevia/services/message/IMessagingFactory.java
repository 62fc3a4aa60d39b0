/*
 * Factory interface that creates the data and configuration objects passed to the message service
 * methods.
 */
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfId;

public interface IMessagingFactory {
  public IMessageAddressData createMessageAddressData();
  /**
   * Of all the create methods, only this one takes arguments: the object ID and the message ID.
   */
  public IMessageIdentities createMessageIdentities(IDfId objectId, String messageId);
  public IRouteData createRouteData();
  public IUserData createUserData();
  public IMessageImportConfig createMessageImportConfig();
  public IMessageExportConfig createMessageExportConfig();
}
