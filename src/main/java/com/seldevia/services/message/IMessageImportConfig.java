/*
 * Interface for import settings, each exposed as a matching setter and getter, covering where and
 * how a message is stored (object type, aspects, folder, ACL) and attachment handling, plus a
 * properties object offered only through a getter.
 */
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;

public interface IMessageImportConfig {
  public void setArchiveMode(boolean archiveMode);
  public boolean isArchiveMode();
  public void setAttachmentDirectory(String attDirectory);
  public String getAttachmentDirectory();
  public void setObjectType(String objectType);
  public String getObjectType();
  public void setAspectNames(IDfList aspectNames);
  public IDfList getAspectNames();
  public void setFolderPath(String folderPath);
  public String getFolderPath();
  /**
   * The ACL is identified by two separate values, a name and a domain, each with its own setter
   * and getter.
   */
  public void setAclName(String aclName);
  public String getAclName();
  public void setAclDomain(String aclDomain);
  public String getAclDomain();

  // configuration properties for MessageInfo objects, parallel
  // config properties exist with equivalent property names
  public IDfProperties getProperties();
}
