package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.richtext.IRichText;

/**
 * A note page: a document whose body is rich text.
 */
public interface INotePage extends IDfBusinessObject
{
	/**
	 * The same rich-text type as a comment's body.
	 */
	public IRichText getBody() throws DfException;
}
