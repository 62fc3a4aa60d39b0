/*
 * Declares a page-access service, extending IDfService, that reports a document's page count,
 * image file URLs and whether page serving is enabled. Every method may throw PageAccessException.
 */
package com.seldevia.services.imaging.pageaccess;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfService;

public interface IPageAccess
extends IDfService
{
  public abstract boolean init(String docbaseName, String loginTicket) throws PageAccessException;
  public abstract int getPageCount(String objectId) throws PageAccessException;
  public abstract IDfEnumeration getImageFileUrls(String objectId, boolean returnMetaData) throws PageAccessException;
  /**
   * Extended form of getImageFileUrls that also takes a format extension to search for and a page
   * modifier string.
   */
  public abstract IDfEnumeration getImageFileUrlsEx(String objectId, String searchForFormatExt, String pageModifier, boolean returnMetaData) throws PageAccessException;
  public abstract boolean isPageServingEnabled(String objectId) throws PageAccessException;
}
