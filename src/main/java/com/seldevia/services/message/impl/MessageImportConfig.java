/*
 * Mutable settings for one message import: the object type, aspect names, archive mode, attachment
 * directory, target folder path, ACL name and domain, and a bag of extra properties. Its
 * constructor is protected, so MessagingFactory builds it in this package.
 * MessageService.validateImportConfig refuses a config whose folder path is null or empty. Every
 * other field may stay null.
 */
package com.seldevia.services.message.impl;

import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.services.message.IMessageImportConfig;

public class MessageImportConfig implements IMessageImportConfig
{
  /**
   * Archive mode starts out true, matching the field initializer.
   */
  protected MessageImportConfig()
  {
    this.m_isArchiveMode = true;
  }

  public void setObjectType(String objectType)
  {
    this.m_objectType = objectType;
  }

  public String getObjectType()
  {
    return this.m_objectType;
  }

  public void setAspectNames(IDfList aspectNameList)
  {
    this.m_aspectNames = aspectNameList;
  }

  public IDfList getAspectNames()
  {
    return this.m_aspectNames;
  }

  public void setArchiveMode(boolean isArchiveMode)
  {
    this.m_isArchiveMode = isArchiveMode;
  }

  public boolean isArchiveMode()
  {
    return this.m_isArchiveMode;
  }

  public void setAttachmentDirectory(String attachmentDir)
  {
    this.m_attachmentDir = attachmentDir;
  }

  public String getAttachmentDirectory()
  {
    return this.m_attachmentDir;
  }

  public void setFolderPath(String folderSpec)
  {
    this.m_folderPath = folderSpec;
  }

  public String getFolderPath()
  {
    return this.m_folderPath;
  }

  public void setAclName(String aclName)
  {
    this.m_aclName = aclName;
  }

  public String getAclName()
  {
    return this.m_aclName;
  }

  public void setAclDomain(String aclDomain)
  {
    this.m_aclDomain = aclDomain;
  }

  public String getAclDomain()
  {
    return this.m_aclDomain;
  }

  /**
   * Always returns the same DfProperties instance created with this object. There is no setter, so
   * callers fill it in place.
   */
  public IDfProperties getProperties()
  {
    return this.m_properties;
  }

  private String m_aclDomain = null;

  private String m_aclName = null;

  private IDfList m_aspectNames = null;

  private String m_attachmentDir = null;

  private String m_folderPath = null;

  private String m_objectType = null;

  private boolean m_isArchiveMode = true;

  private IDfProperties m_properties = new DfProperties();
}
