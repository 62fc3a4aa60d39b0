package com.seldevia.services.message;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.IDfId;

// API to help expose objects for returning objectId and messageId for
// an IDfSysObject properties object after a message is imported. If
// the IMessageService is used to export a message, the session
// context may be used to resolve the objectId based upon the
// value of the messageId, or vice versa.
public interface IMessageIdentities {
  public String getMessageId();
  /**
   * The object ID is an IDfId while the message ID is a plain string. Either one can identify a
   * message to the service methods.
   */
  public IDfId getObjectId();
  // resolves the object ID and message ID properties if and only if
  // either one of the objectId/messageId are present
  public void resolve(IDfSession sSession)
    throws MessageArchiveException;
}
