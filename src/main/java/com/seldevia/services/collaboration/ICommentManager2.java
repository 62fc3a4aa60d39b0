package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

/**
 * The comment service: named topics (comment threads) on any object, discussions, and the comments
 * of a container.
 */
public interface ICommentManager2 extends IDfService
{
	/**
	 * Topics are named per controlling object; hasTopic and getTopic look one up by the same pair.
	 */
	public ITopic createTopic(String name, IDfId controllingObjectId, boolean continuous) throws DfException;
	public ITopic getTopic(String name, IDfId controllingObjectId) throws DfException;
	public IDfList getTopics(IDfId controllingObjectId) throws DfException;
	public boolean hasTopic(String name, IDfId controllingObjectId) throws DfException;
	/**
	 * Deletes by the object itself; the overload below takes its id instead.
	 */
	public void deleteTopic(String name, IDfSysObject controllingObject) throws DfException;
	public void deleteTopic(String name, IDfId controllingObjectId) throws DfException;
	/**
	 * Like createTopic, this returns the topic and takes the same continuous flag.
	 */
	public ITopic resetTopic(String name, IDfId controllingObjectId, boolean continuous) throws DfException;
	/**
	 * The topic of this name moves from the controlling object to the target object.
	 */
	public void moveTopic(String name, IDfId controllingObjectId, IDfId targetObjectId) throws DfException;
	// Create a discussion folder in the folder given by path or id
	public IDfId createDiscussion(String name, String folderSpec, String docbase) throws DfException;
	// The comments of the filter's container (all comments when it has none)
	public ICommentList getComments(ICommentFilter filter, String docbase) throws DfException;
	/**
	 * Returns DQL text for the filter and topicsClause. Unlike the other methods, it declares no
	 * DfException.
	 */
	public String getDql(ICommentFilter filter, String topicsClause);
}
