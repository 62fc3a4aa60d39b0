package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.ITopic;

/**
 * Top-level accessor methods for topics. This interface contains the
 * methods that are available on both composite and component topics.
 * 
 */

public interface ITopicContainer {

    /**
     * Topics are addressed by name, so names must be unique within one container for lookup,
     * delete and move.
     */
    public ITopic createTopic(String topicName, boolean startFromBlank) throws DfException;
    public ITopic getTopic(String topicName) throws DfException;
    public IDfList getTopics() throws DfException;
    public boolean hasTopic(String topicName) throws DfException;
    public void deleteTopic(String topicName) throws DfException;
    public void moveTopic(String topicName, IDfId targCompFolderId) throws DfException;
    public ITopic resetTopic(String topicName, boolean createVersion) throws DfException;

    /**
     * Gives a query clause selecting this container's topics.
     */
    public String getTopicsQueryClause() throws DfException;
}
