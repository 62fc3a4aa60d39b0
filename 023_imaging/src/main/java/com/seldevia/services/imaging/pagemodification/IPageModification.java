/*
 * Declares a page-modification module, extending IDfModule, that works on a document's pages. It
 * can delete, insert, reorder or extract pages, or merge several documents into a base document.
 * init takes a docbase name, a login ticket and a session manager. Each page operation returns a
 * String and may throw PageModificationException.
 */
package com.seldevia.services.imaging.pagemodification;

import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSessionManager;

public interface IPageModification
extends IDfModule
{
  public abstract boolean init(String docbaseName, String loginTicket, IDfSessionManager sessionManager) throws PageModificationException;
  public abstract String deletePages(String sourceId, int[] deletingPageNumbers, CheckinDirections checkinDirection, String selectedFormatName) throws PageModificationException;
  public abstract String insertPages(String baseDocId, String srcDocId, int positionAfterBasePageNumber, CheckinDirections checkinDirection, String selectedFormatName) throws PageModificationException;
  /**
   * The new page order is passed as one String, while deletePages and extractPages take their page
   * numbers as int arrays.
   */
  public abstract String reorderPages(String sourceId, String newPageNumbers, CheckinDirections checkinDirection, String selectedFormatName) throws PageModificationException;
  public abstract String extractPages(String sourceId, int[] keepingPageNumbers, boolean deletingExtractedPages, CheckinDirections checkinDirection, String selectedFormatName, boolean linkAnnotationWithObject, String namingModifier, String descPrefix, String dest_folder) throws PageModificationException;
  public abstract String mergeDocuments(String[] srcDocIds, String baseDocId, String desiredFormats, String namingModifier, boolean keepOriginal, boolean linkAnnotationWithObject, String dest_folder) throws PageModificationException;
}
