package com.seldevia.services.imaging.pagemodification;

import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSessionManager;

import java.util.Map;

/**
 * This interface is used to modify documents (i.e. add, delete, extract
 * and move pages)
 *
 */
public interface IPageModification extends IDfModule
{
   /**
    * Method: init
    *
    * Initializes the module for the given repository and user.
    *
    * @param   docbaseName  repository name
    * @param   userName  user name
    * @param   sessionManager  session manager
    * @return  The success/failure of initialization.
    * @exception PageModificationException
    */
   public boolean init(String docbaseName, String userName,
                       IDfSessionManager sessionManager)
         throws PageModificationException;

   /**
    * This method is used to delete pages out of a document.
    *
    * @param objectId The object ID of the object to be modified
    * @param pageNos The pages to be deleted
    * @return The object ID of the new version if checkin direction
    *         indicates a new version, otherwise returns the same object ID
    */
   public String deletePages(final String objectId, final int[] pageNos,
                             CheckinDirections checkinOption,
                             String versionLabels)
         throws PageModificationException;


   /**
    * This method is used to insert pages into a document's content after a
    * given page.
    * @param objectId The object ID of the object to be modified.
    * @param cpContent A string that represents the content pages to be
    * inserted.
    * @param afterPage The page after which the new pages should be
    * inserted.
    * @param checkinOption The option to check in.
    * @param versionLabels The version labels of the new version.
    * @return The object ID of the new version if checkin direction
    *         indicates a new version, otherwise returns the same object ID
    */
   public String insertPages(String objectId, String cpContent, int afterPage,
                             CheckinDirections checkinOption,
                             String versionLabels)
         throws PageModificationException;

   /**
    * This method is used to reorder the pages of a document.
    *
    * @param objectId The object ID of the object to be modified
    * @param newOrder The new order of pages to be made
    * @param checkinOption The option to check in.
    * @param versionLabels The version labels of the new version.
    * @return The object ID of the new version if checkin direction
    *         indicates a new version, otherwise returns the same object ID
    */
   public String reorderPages(String objectId, String newOrder,
                              CheckinDirections checkinOption,
                              String versionLabels)
         throws PageModificationException;

   /**
    *
    * This method is used to extract pages out of the document. The source
    * document 's content is set to the new content, and the extracted pages
    * are put in the designated location in the repository.
    *
    * @param objectId The object ID of the object to be modified
    * @param pageNos The pages to be extracted
    * @param shouldRemovePages indicates whether the pages should be removed
    *                (delete) or kept in source content (copy)
    * @param checkinOption The option when checking in the modified source
    *                document.
    * @param versionLabels The version labels of the new version.
    * @param createVersion whether a new version should be created
    * @param targetFolder The designated location to put the extracted
    *                document
    * @param newObjectName The name of the extracted document
    * @param format The format of the extracted document
    * @return The object ID of the new version if checkin direction
    *         indicates a new version, otherwise returns the same object ID
    */
   public String extractPages(String objectId,  final int[] pageNos,
                              boolean shouldRemovePages,
                              CheckinDirections checkinOption,
                              String versionLabels, boolean createVersion,
                              String targetFolder, String newObjectName,
                              String format)
         throws PageModificationException;


   /**
    * This method is used to merge several documents into one new document
    *
    * @param objectIds The objects to be merged
    * @param targetCabinet The cabinet in which the merged file should be
    *                stored
    * @param targetObjectName The object name of the new object
    * @param versionLabels The version labels of the new version.
    * @param shouldDeleteSource whether the original documents should be
    *                removed or not
    * @param shouldEchoObjectId whether the new object id should be returned
    * @param format The format of the merged file, it should be a format
    *                that can contain multiple pages
    * @return The object ID of the new object if shouldEchoObjectId is true,
    *                otherwise returns null
    */
   public String mergeDocuments(String[] objectIds, String targetCabinet,
                                String targetObjectName, String versionLabels,
                                boolean shouldDeleteSource,
                                boolean shouldEchoObjectId, String format)
         throws PageModificationException;

   /**
    * This method is used rotate pages of a document
    *
    * @param objectId The object to be rotated
    * @param rotations The map from a comma separated page number string to
    *           a rotation value. Here is an example.
    * "1,2,3", 90
    * "4,5,6-9,11", 0
    *
    * @param checkinOption The option when checking in the modified source
    *                document.
    * @param versionLabels The version labels of the new version.
    * @return The object ID of the new version if checkin direction
    *         indicates a new version, otherwise returns the same object ID
    */
   public String rotatePages(String objectId, Map<String, Integer> rotations,
                             CheckinDirections checkinOption,
                             String versionLabels)
         throws PageModificationException;
}
