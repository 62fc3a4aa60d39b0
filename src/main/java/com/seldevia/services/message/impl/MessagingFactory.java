/*
 * Lazily created singleton that builds new instances of the message data types: address data,
 * route data, user data, identities, and import and export configs. getInstance is package-private
 * and synchronized, so concurrent first calls create only one factory. Callers outside the package
 * get it through MessageService.getMessagingFactory.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.common.IDfId;
import com.seldevia.message.common.AddressData;
import com.seldevia.message.common.RouteData;
import com.seldevia.message.common.UserData;
import com.seldevia.services.message.IMessageAddressData;
import com.seldevia.services.message.IMessageExportConfig;
import com.seldevia.services.message.IMessageIdentities;
import com.seldevia.services.message.IMessageImportConfig;
import com.seldevia.services.message.IMessagingFactory;
import com.seldevia.services.message.IRouteData;
import com.seldevia.services.message.IUserData;

public class MessagingFactory implements IMessagingFactory
{
  private MessagingFactory()
  {
  }

  static synchronized MessagingFactory getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new MessagingFactory();
    }
    return s_instance;
  }

  public IMessageAddressData createMessageAddressData()
  {
    return new AddressData();
  }

  /**
   * Returns identities holding the given values as they are; nothing is resolved until resolve is
   * called.
   */
  public IMessageIdentities createMessageIdentities(IDfId objectId, String messageId)
  {
    return new MessageIdentities(objectId, messageId);
  }

  public IRouteData createRouteData()
  {
    return new RouteData();
  }

  public IUserData createUserData()
  {
    return new UserData();
  }

  public IMessageImportConfig createMessageImportConfig()
  {
    return new MessageImportConfig();
  }

  public IMessageExportConfig createMessageExportConfig()
  {
    return new MessageExportConfig();
  }

  private static MessagingFactory s_instance = null;
}
