package com.seldevia.services.richtext;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * Rich text body with embedded images and document anchors. Images are reached by name, by int ID
 * (getImageId maps a name to its ID) or by index (getImageObjectId). Both appendImage overloads
 * return the new image's object ID, or null when the insertion fails, so callers must check the
 * result. Anchors work the same way: appendAnchorId returns an anchor ID that getAnchorId maps
 * back to the document's object ID.
 */
public interface IRichText 
{    
	/**
	 * Get the richtext content
	 * @param filter optional filter
	 * @return the content for the rich text
	 * @throws DfException
	 */
    public String getContent(IRichTextFilter filter) throws DfException;
    
	/**
	 * Set the richtext content
	 * @param content The rich text as the content
	 * @param filter optional filter. 
	 * @throws DfException
	 */
    public void setContent(String content, IRichTextFilter filter) throws DfException;
    
	/**
	 * Get the textual content for a rich text. All tags are stripped out.
	 * @return the textual content for the richtext
	 * @throws DfException
	 */
    public String getContentAsText() throws DfException;
    
	/**
	 * Set the textual content for a rich text. Any htmtl tags are converted to plain text. 
	 * @param textContent the textual content for the richtext
	 * @throws DfException
	 */
    public void setContentAsText(String textContent) throws DfException;

    /**
     * Returns the type of content of the rich text field itself.
     */
    public IDfFormat getContentType() throws DfException;

	/**
	 * Set content type of the rich text field itself. 
	 * @param contentType The content type of the rich text
	 * @throws DfException
	 */
    public void setContentType(String contentType) throws DfException;
    
   /**
    * Append an image
    * @param path The fully qualified path of the image to be appended.
    * @return If the insertion is successful, this function returns the object id of the
    * inserted image. Otherwise, null.
    * @throws DfException
    */
    public String appendImage(String path) throws DfException;

    /**
     * Get the content of an image object within the richtext.
     * @param imageName
     * @param absoluteSize
     * @throws DfException
     */
    public String getImage(String imageName,  int absoluteSize) throws DfException;    
    
    /**
     * Append an image
     * @param bs The image data to be appended.
     * @param fileName The name of the file.
     * @return If the insertion is successful, this function returns the object id of the
     * inserted image. Otherwise, null.
     * @throws DfException
     */
     public String appendImage(java.io.ByteArrayOutputStream bs, String fileName) 
                     throws DfException;

     /**
      * Returns the image based on image id  
      * @param imgId
      * @return inputstream of image
      * @throws DfException
      */
     
    public java.io.ByteArrayInputStream getImage(int imgId) 
                     throws DfException;            
    
	/**
	 * Builds an image source for the image with this int ID, placed under the context root
	 * ctxRoot.
	 */
	public String generateImgSrc(int imageID, String ctxRoot) throws DfException;


	/**
     * Gets the format of an image
     * @throws DfException
     */
    public String getImageFormat(String imageName) throws DfException;
    
    /**
     * Gets the image id
     * @throws DfException
     */
    public int getImageId(String imageName) throws DfException;
	
    /**
     * appends a document url as an anchor
     * @param documentID
     * @return anchor id for the particular document
     * @throws DfException
     */
    public String appendAnchorId(IDfId documentID) throws DfException;

    /**
     * Get the ID of the object associated with an anchor in this rich text.
     * @param anchorId
     * @throws DfException
     */
    public IDfId getAnchorId(String anchorId) throws DfException;    

    /**
     * Get the ID of the object associated with an image in this rich text.
     * @param nImageIndex
     * @throws DfException
     */

	public IDfId getImageObjectId(int nImageIndex) throws DfException;    

}
