package com.seldevia.services.dam.df;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.operations.IDfFile;

import java.io.Serializable;

/**
 * 
 * Storyboard Service creates or retrieves storyboards, a series of keyframes
 *  of a docbase object (for a video or ppt object).
 *       
 */
public interface IStoryboardService extends IDfService, Serializable
{
    public static final String STORYBOARD_FORMAT = "jpeg_story";

    /**
     *  Retrieve an array of URLS based on all available storyboard frames for an object.
     *
     * @param docBaseObjectId
     * @param interval
     * @param contentAttributes
     * @return an array of URLS for all available storyboard frames
     * @throws com.seldevia.fc.common.DfException
     */
    public String[] getAllStoryboardURLs(IDfId docBaseObjectId
                                         , int interval
                                         , String contentAttributes)
        throws DfException;

    /**
     * Retrieve a list of URLs to access a series of frames according to an specified interval.
     *
     * @param docBaseObjectId
     * @param interval
     * @param limit
     * @param contentAttributes
     * @return an array of URLS
     * @throws com.seldevia.fc.common.DfException
     */
    public String[] getStoryboardURLsByInterval(IDfId docBaseObjectId
                                                , int interval
                                                , int limit
                                                , String contentAttributes)
        throws DfException;


    /**
     * Retrieve a list of URLs to access a series of frames according to a range of property from a startValue to an
     * endValue.
     *
     * @param docBaseObjectId
     * @param contentAttributeName
     * @param contentAttributeStartValue
     * @param contentAttributeEndValue
     * @param limit
     * @param contentAttributes
     * @return an array of URLS
     * @throws com.seldevia.fc.common.DfException
     */
    public String[] getStoryboardURLsByPropertyRange(IDfId docBaseObjectId
                                                     , String contentAttributeName
                                                     , IDfValue contentAttributeStartValue
                                                     , IDfValue contentAttributeEndValue
                                                     , int limit
                                                     , String contentAttributes)
            throws DfException;

    /**
     *
     * Retrieve a list of URLs to access a series of frames according to a range of indexes from a startIndex to an
     * endIndex
     *
     * @param docBaseObjectId
     * @param startIndex
     * @param endIndex
     * @param limit
     * @param contentAttributes
     * @return an array of URLS
     * @throws com.seldevia.fc.common.DfException
     */
    public String[] getStoryboardURLsByIndexRange(IDfId docBaseObjectId
                                                  , int startIndex
                                                  , int endIndex
                                                  , int limit
                                                  , String contentAttributes)
            throws DfException;


    /**
     * Retrieve the content properties of a single frame of an object.
     *
     * @param docBaseObjectId
     * @param frameIndex
     * @param limit
     * @param contentAttributes
     * @return an array of properties for contents
     * @throws com.seldevia.fc.common.DfException
     */
    public IContentAttrValue[] getFramePropertiesByIndex(IDfId docBaseObjectId
                                                         , int frameIndex
                                                         , int limit
                                                         , String contentAttributes)
        throws DfException;


    /**
     * Retrieve the number of frames of an object.
     *
     * @param docBaseObjectId
     * @param interval
     * @param contentAttributes
     * @return the number of frames
     * @throws com.seldevia.fc.common.DfException
     */
    public int getNumberOfFrames(IDfId docBaseObjectId
                                 , int interval
                                 , String contentAttributes)
        throws DfException;


    /**
      * true:  if there is at least one storyboard frame for the object
      * false: otherwise
    **/
    public boolean hasStoryboard (IDfId docBaseObjectId
                                  , int interval
                                  , String contentAttribute)
        throws DfException;


    /**
	 * Create a storyboard for an object from a list of files.
     *
     * @param docBaseObjectId
     * @param files
     * @param interval
     * @param overwriteFlag
     * @param contentAttributes
     * @return
     * @throws com.seldevia.fc.common.DfException
     */
    public IDfFile createStoryboardFromList(IDfId docBaseObjectId
                                            , IDfFile[] files
                                            , int interval
                                            , boolean overwriteFlag
                                            , String contentAttributes)
        throws DfException;

    /**
     *  Create a storyboard for an object from a batch file.
     *
     * @param docBaseObjectId
     * @param files
     * @param interval
     * @param overwriteFlag
     * @param contentAttributes
     * @return
     * @throws com.seldevia.fc.common.DfException
     */
    public IDfFile createStoryboardFromBatch(IDfId docBaseObjectId
                                             , IBatchFileForAddRendition files
                                             , int interval
                                             , boolean overwriteFlag
                                             , String contentAttributes)
        throws DfException;

    /**
     *   Version of createStoryboardFromBatch using the given session
     */
    public IDfFile createStoryboardFromBatch(IDfSession newSession
                                             , IDfId docBaseObjectId
                                             , IBatchFileForAddRendition files
                                             , int interval
                                             , boolean overwriteFlag
                                             , String contentAttributes)
        throws DfException;

    /***
     *   Create a storyboard for an object from a list of files.
     *
     * @param docBaseObjectId
     * @param files
     * @param interval
     * @param overwriteFlag
     * @param contentAttributes
     * @throws DfException
     */
    public void createStoryboardFromFileList(IDfId docBaseObjectId
                                             , IDfFile[] files
                                             , int interval
                                             , boolean overwriteFlag
                                             , String contentAttributes)
            throws DfException;

    /**
     *   Create a storyboard for an object from a batch file.
     *
     * @param docBaseObjectId
     * @param files
     * @param interval
     * @param overwriteFlag
     * @param contentAttributes
     * @throws com.seldevia.fc.common.DfException
     */
    public void createStoryboardFromBatchFile(IDfId docBaseObjectId
                                              , IBatchFileForAddRendition files
                                              , int interval
                                              , boolean overwriteFlag
                                              , String contentAttributes)
        throws DfException;

    /**
     *   Create an empty batch file.
     *
     * @return
     * @throws com.seldevia.fc.common.DfException
     */
    public IBatchFileForAddRendition createEmptyBatchFile()
        throws DfException;


    public IContentAttrValue getNewContentAttrValue(String contentAttrName, IDfValue contentAttrValue);

    public void setShortDatePatternForContentAttrValue(String pattern);

}
