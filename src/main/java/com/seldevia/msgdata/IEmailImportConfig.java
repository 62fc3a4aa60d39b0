/*
 * Holds import settings for a mail message: the small attachment size threshold, ACL name and
 * domain, compliance, content selection codes, routing preview flag, folder and attachment paths,
 * and an int flag.
 */
package com.seldevia.msgdata;

public interface IEmailImportConfig
{
    public int getSmallAttachmentSizeThreshold();
    public void setSmallAttachmentSizeThreshold(int threshold);
    public String getAclName();
    public String getAclDomain();
    public void setAclDomain(String domain);
    public void setAclName(String name);
    public int getComplianceValue();
    public void setComplianceValue(int compliance);
    public int getPrimaryContent();
    /**
     * Unlike the other setters, the three int content setters may throw MailMessageException, so
     * callers must handle a rejected value.
     */
    public void setPrimaryContent(int emailPrimaryContent) throws MailMessageException;
    public int getComponents();
    public void setComponents(int emailComponents) throws MailMessageException;
    public int getRenditions();
    public void setRenditions(int emailRenditions) throws MailMessageException;
    public boolean isRoutinginfoPreview();
    public void setRoutinginfoPreview(boolean routingPreview);
    public String getFolderName ();
    public String getAttachmentPath ();
    public void setAttachmentPath (String attachPath);

    public void setFTflag (int flag);
    public int getFTflag();

}
