package com.seldevia.services.collaboration;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;

/**
 * This interface creates the necessary internal groups for maintaining the 
 * user comment permissions
 *
 **/
public interface ICommentPermissions {

    /**
     * This method is used to synchronize the passed in ACL with the current
     * internal user comment permissions groups.  It is meant to be used
     * after a document is created or copied to keep the individual ACL's 
     * comment permissions correct.
     *
     * @param acl The acl to be synchronized.
     */
    void syncTopicAcl(IDfACL acl) throws DfException;
}
