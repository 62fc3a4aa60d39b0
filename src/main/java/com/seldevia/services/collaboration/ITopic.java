package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.richtext.IRichText;

/**
 * A topic is a business object whose comments are created, fetched, moved and deleted by object
 * ID.
 */
public interface ITopic extends IDfBusinessObject
{
	// Create a new Comment in this topic 
	public IComment createComment(IDfId parentId) throws DfException;
	public void deleteComment(IDfId commentId) throws DfException;
	public IComment getComment(IDfId commentId) throws DfException;
	/**
	 * Takes the ID of the comment to move and the ID it should hang under afterwards.
	 */
	public void moveComment(IDfId commentId, IDfId newParentId) throws DfException;
	// Get enumeration collection of Comment in this topic matching the 
	// filter and order specified.
	public IDfList getComments(String filter, String order_by,
	        String select_list) throws DfException;
	// Is the topic unread by current user?
	public boolean isUnread() throws DfException;
	// Is this topic disabled (archived) for further commenting?
	// When this is true, no more comments can be created, replied in this topic.
	public boolean getIsDisabled() throws DfException;
	// Archive this topic for further commenting. 
	public void setIsDisabled(boolean enable) throws DfException;
	// Mark topic read for this user
	public void markTopicRead() throws DfException;
	// Mark topic unread for this user
	public void markTopicUnRead() throws DfException;
	// Is  topic continous
	public boolean isTopicContinous() throws DfException;
	//get body of Comment 
	public IRichText getCommmentBody(String attr,IDfId objectId, boolean createIfNecessary)
			throws DfException;
}
