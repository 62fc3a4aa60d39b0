package com.seldevia.services.collaboration;

import com.seldevia.fc.common.IDfId;

/**
 * What ICommentManager2.getComments selects: the comments of a container (a topic, an object with
 * topics or a discussion; the null id for all), the attributes, a DQL qualification, the order and
 * the number of comments (-1 for all). The caller supplies it.
 */
public interface ICommentFilter
{
	/**
	 * The null id, not a null reference, selects the comments of all containers.
	 */
	public IDfId getContainer();
	public String[] getAttributes();
	public String getQualification();
	public String getOrderBy();
	public int getTopCommentCount();
}
