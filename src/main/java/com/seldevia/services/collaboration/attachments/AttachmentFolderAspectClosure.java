/*
 * Callback for attaching an aspect: once the aspect is attached, it saves the object passed in. It
 * keeps the AttachmentFolderAspect it was built with, but its own code never reads it.
 */
package com.seldevia.services.collaboration.attachments;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.aspect.IDfAttachAspectCallback;

class AttachmentFolderAspectClosure
  implements IDfAttachAspectCallback
{
  
  AttachmentFolderAspectClosure(AttachmentFolderAspect aspect) {
    super();
    this.aspect = aspect;
  }
  
  final AttachmentFolderAspect aspect;
  
  public void doPostAttach(IDfPersistentObject object)
    throws Exception
  {
    object.save();
  }
}
