package com.seldevia.services.richtext;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

/**
 * Service for rich text objects tied to a persistent object. Each one is found by the pair of app
 * name and object ID, so one object can hold several, and getRichTextObjects lists all their IDs.
 * getRichText returns null when none exists for the pair, so check hasRichText or test for null
 * before use. copyRichText copies content from the source object to the target object under the
 * same app name.
 */
public interface IRichTextManager extends IDfService 
{ 
    /**
     * Name of the attribute where the IDs of the RichText objects are stored
     */
    public final static String
        DMC_RICHTEXT    = "dmc_richtext";      

    /**
     * Content type for all RichText objects.
     */
    public final static String
    	CONTENT_TYPE = "richtext";  
    
    /**
     * Create and initialize a RichText object and associate with a persistent
     * object
     * @param strRichTextApp Name of the RichText application
     * @param objectId ID of a persistent object
     * @return the new RichText object  created
     * @throws DfException
     */
    public IRichText createRichText(String strRichTextApp, IDfId objectId)
        throws DfException;
    
    /**
     * Overload taking the persistent object itself instead of its ID.
     */
    public IRichText createRichText(String strRichTextApp, IDfSysObject dob)
    	throws DfException;
    
    /**
     * Retrieves an IRichText object based on the name of the rich text app and
     * a given persistent object ID.
     * @param strRichTextApp Name of the RichText application
     * @param objectId ID of a persistent object
     * @return The RichText object or null if none has been created
     * @throws DfException
     */
    public IRichText getRichText(String strRichTextApp, IDfId objectId)
        throws DfException;

    /**
     * Retrieve IDfId of RichText objects associated with a particular object
     * @param objectId Object ID of a persistent object
     * @return A list of RichText object IDs
     * @throws DfException
     */
    public IDfList getRichTextObjects(IDfId objectId)
        throws DfException;
    
    /**
     * Delete the RichText object with the given name for the given object
     * @param strRichTextApp Name of the RichText application
     * @param objectId Object ID of a persistent object
     * @throws DfException
     */
    public void deleteRichText(String strRichTextApp, IDfId objectId)
        throws DfException;

    /**
       Return true if a RichText object with the given application name has
       been associated with the persistent object.
       @param strRichTextApp Name of RichText app
       @param objectId Object ID of a persistent object
       @return true if a RichText object has been created. False otherwise.
       @throws DfException
       */
    public boolean hasRichText(String strRichTextApp, IDfId objectId)
        throws DfException;
    
    /**
       Clone the content and contents of source richtext object to another persistent object
       @param strRichTextApp Name of RichText app
       @param sourceObjectId Object ID of a persistent object
       @param targetObjectId Object ID of a persistent object
       @throws DfException.
       */
    public void copyRichText(String strRichTextApp, IDfId sourceObjectId, IDfId targetObjectId)
	  throws DfException;
}
