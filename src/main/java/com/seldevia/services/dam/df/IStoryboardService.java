package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.operations.IDfFile;

import java.io.Serializable;

/**
 * This interface extends from IDfService and provides methods to generate and read
 * storyboard renditions of a document.
 */
public interface IStoryboardService extends IDfService, Serializable
{
  /**
   * Format name for the storyboard renditions this service generates and reads. Interface fields
   * are implicitly public and static, and a constant string is copied into each class that reads
   * it when that class is compiled. After a change, every such class must be recompiled, or it
   * keeps the old value.
   */
  final String STORYBOARD_FORMAT = "jpeg_story";

   /**
    * This method generates a storyboard for a content object in the repository,
    * split into chunks of storyboard sheets.
    * @param docId The id of the object for which the storyboard should be generated.
    * @param naviMapXml The XML that maps the storyboard content to the metadata properties.
    * @param sheetsPerChunk The number of storyboard sheets per chunk.
    * @param storyBoardType The type of object that holds the storyboard sheets.
    * @param useEscapedFormat Whether to use escaped metadata XML.
    * @param storyBoardTitle The title assigned to the storyboard.
    * @return  boolean success state of the operation.
    * @exception DfException is thrown if the storyboard cannot be generated.
    */


    boolean createChunkedStoryboard(IDfId docId, String naviMapXml, int sheetsPerChunk, String storyBoardType, boolean useEscapedFormat,
                                    String storyBoardTitle)  throws DfException;

   /**
    * Gets all of the storyboard URLs of the document in sequence.
    * @param docId The object id of the target document.
    * @param pageNumber The page number of the storyboard.
    * @param pageModifier The page modifier of the storyboard.
    * @return Returns a String array containing the storyboard URLs
    * @exception DfException is thrown if an error occurs.
    */
  String[] getAllStoryboardURLs(IDfId docId, int pageNumber, String pageModifier) throws DfException;

  /**
   * Get a series of storyboard URLs for a document by interval.
   * @param docId The object id of the target document.
   * @param itemInterval The interval in between each storyboard.
   * @param startCount The starting index of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return Returns a String array containing the storyboard URLs.
   * @exception DfException is thrown if an error occurs.
   */
  String[] getStoryboardURLsByInterval(IDfId docId, int itemInterval, int startCount, String pageModifier) throws DfException;

  /**
   * Gets a series of storyboard URLs based on a property value range.
   * @param docId  The object id of the target document.
   * @param nameOfColumn Name of the property.
   * @param firstValue The first value of the range.
   * @param endValue The last value of the range.
   * @param pageNumber The page number of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return Returns a String array containing the storyboard URLs.
   * @exception DfException is thrown if an error occurs.
   */
  String[] getStoryboardURLsByPropertyRange(IDfId docId, String nameOfColumn, IDfValue firstValue, IDfValue endValue, int pageNumber, String pageModifier) throws DfException;
  /**
   * Gets a series of storyboard URLs based on an index range.
   * @param docId  The object id of the target document.
   * @param firstIndex The first index.
   * @param endIndex The last index.
   * @param pageNumber The page number of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return Returns a String array containing the storyboard URLs.
   * @exception DfException is thrown if an error occurs.
   */
  String[] getStoryboardURLsByIndexRange(IDfId docId, int firstIndex, int endIndex, int pageNumber, String pageModifier) throws DfException;

  /**
   * Gets the frame properties of the given index.
   * @param docId The source document object id of the storyboard rendition
   * @param pageIndex The index of the storyboard frame
   * @param pageNumber The page number of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return Returns the array of the frame properties.
   * @exception DfException is thrown if an error occurs.
   */
  IContentAttrValue[] getFramePropertiesByIndex(IDfId docId, int pageIndex, int pageNumber, String pageModifier) throws DfException;
  /**
   * Gets the number of storyboard frames of a document.
   * @param docId The object id of the target document
   * @param pageNumber The page number of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return the total count of frames.
   * @exception DfException is thrown if an error occurs.
   */
  int getNumberOfFrames(IDfId docId, int pageNumber, String pageModifier) throws DfException;
  /**
   * Indicates whether the storyboard exists.
   *
   * @param docId The object id of the target document.
   * @param pageNumber The page number of the storyboard.
   * @param pageModifier The page modifier of the storyboard.
   * @return true if the storyboard exists.
   * @exception DfException thrown if an error occurs.
   */
  boolean hasStoryboard(IDfId docId, int pageNumber, String pageModifier) throws DfException;

  /**
   * Generates a storyboard from a list of files.
   * @param srcDocId  The object id of the target document
   * @param qualifyFileList The list of files.
   * @param sheetsPerChunk number of storyboard sheets per chunk.
   * @param generatePreview whether to generate a preview.
   * @param renditionPageModifier The page modifier of the rendition.
   * @return IDfFile generated storyboard
   * @exception DfException is thrown if an error occurs.
   */
  IDfFile createStoryboardFromList(IDfId srcDocId, IDfFile[] qualifyFileList, int sheetsPerChunk, boolean generatePreview, String renditionPageModifier)
          throws DfException;

  /**
   * Generates a storyboard from a batch file.
   * @param srcDocId  The object id of the target document
   * @param batch batch file containing the files and their properties
   * @param sheetsPerChunk number of storyboard sheets per chunk.
   * @param generatePreview whether to generate a preview.
   * @param renditionPageModifier The page modifier of the rendition.
   * @return IDfFile generated storyboard
   * @exception DfException is thrown if an error occurs.
   */
  IDfFile createStoryboardFromBatch(IDfId srcDocId, IBatchFileForAddRendition batch, int sheetsPerChunk, boolean generatePreview, String renditionPageModifier)
          throws DfException;

  /**
   * Generates a storyboard from a batch file using the given session.
   * @param session The current Documentum session.
   * @param srcDocId  The object id of the target document
   * @param batch batch file containing the files and their properties
   * @param sheetsPerChunk number of storyboard sheets per chunk.
   * @param generatePreview whether to generate a preview.
   * @param renditionPageModifier The page modifier of the rendition.
   * @return IDfFile generated storyboard
   * @exception DfException is thrown if an error occurs.
   */
  IDfFile createStoryboardFromBatch(IDfSession session, IDfId srcDocId, IBatchFileForAddRendition batch, int sheetsPerChunk,  boolean generatePreview, String renditionPageModifier)
          throws DfException;

  /**
   * Generates a storyboard from a list of files.
   * @param srcDocId  The object id of the target document
   * @param qualifyFileList The list of files
   * @param sheetsPerChunk number of storyboard sheets per chunk.
   * @param generatePreview whether to generate a preview.
   * @param renditionPageModifier The page modifier of the rendition.
   * @exception DfException is thrown if an error occurs.
   */
  void createStoryboardFromFileList(IDfId srcDocId, IDfFile[] qualifyFileList, int sheetsPerChunk, boolean generatePreview, String renditionPageModifier)
          throws DfException;

  /**
   * Generates a storyboard from a batch file.
   * @param srcDocId  The object id of the target document
   * @param batch batch file
   * @param sheetsPerChunk number of storyboard sheets per chunk.
   * @param generatePreview whether to generate a preview.
   * @param renditionPageModifier The page modifier of the rendition.
   * @exception DfException is thrown if an error occurs.
   */
  void createStoryboardFromBatchFile(IDfId srcDocId, IBatchFileForAddRendition batch, int sheetsPerChunk, boolean generatePreview, String renditionPageModifier)
          throws DfException;

  /**
   * Return an empty IBatchFileForAddRendition to which files can be added.
   * @return an IBatchFileForAddRendition instance
   */
  IBatchFileForAddRendition createEmptyBatchFile() throws DfException;

  /**
   * Return an IContentAttrValue for the given attribute name and value.
   * @param attrName attribute (property) name
   * @param value attribute value
   * @return a IContentAttrValue instance which represents the content attribute name and its value.
   */
  IContentAttrValue getNewContentAttrValue(String attrName, IDfValue value);

  /**
   * set the date format which will be used while converting the date to string format.
   * @param dateFormat String date format string e.g "dd/MM/yyyy"
   */
  void setShortDatePatternForContentAttrValue(String dateFormat);
}
