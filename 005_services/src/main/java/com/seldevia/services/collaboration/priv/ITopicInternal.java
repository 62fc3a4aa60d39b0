package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

/**
 * Additional functions for a topic.
 * 
 */
public interface ITopicInternal {

    final static public String DMC_TOPIC_ASPECT = "dmc_topic_aspect";
    
    /**
     * Update the modification tag.
     */
    void incrementModTag() throws DfException;

    /**
     * Get the current modification tag.
     * @return current value.
     */
    int getModTag() throws DfException;
    
    /**
     * Get the underlying object of an unread comment.
     * @param commentId
     * @throws DfException
     */
    IDfId getCommentbyID(int commentId) throws DfException;
    
    /**
     * Get index of a comment.
     * @param commentId The id of the comment (which is an r_object_id).
     * @return index in the list of comments.
     * @throws DfException
     */
    int getCommentIndex(IDfId commentId) throws DfException;
    
    /**
     * Return true if there are no comments that are present
     * and no attachments in the attachment folder.  This no longer applies
     * but is retained for compatibility. Implementations
     * should have the method simply throw an 
     * UnsupportedOperationException with a string
     * explaining that the method is no longer supported.
     * 
     * @return true if the topic can be destroyed
     */
    @Deprecated
    boolean canDestroy() throws DfException;
    
    /**
     * Used internally to get an unread object that is not a message.
     * @return  the object, or null if everything is read.
     */
    IDfPersistentObject getUnreadObject() throws DfException;
    /**
     * Apply security to the object as appropriate based on
     * whether this is a new object, an edit or a copy.
     */
    void initTopicAcl(IDfACL inMemAcl, boolean isCopy) 
    	throws DfException;  
    
	/**
	 * Exports topic for indexing
	 */
	void customExportForIndexing(IDfFtExportContext context)
		throws DfException;
	
	void copyComments(IDfList oldComments, IDfId oldId) throws DfException;

}
