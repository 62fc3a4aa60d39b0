package com.seldevia.services.collaboration;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.richtext.IRichText;

/**
 * A comment (dmc_comment) in a topic: a reply to its parent, the topic itself or another comment.
 */
public interface IComment
{
	// The object this comment replies to
	public IDfId getParentId() throws DfException;
	/**
	 * Changes what getParentId returns, which is the object this comment replies to.
	 */
	public void setParentId(IDfId parentId) throws DfException;
	public String getTitle() throws DfException;
	// The rich-text body of the comment
	public IRichText getBody() throws DfException;
}
