/*
 * Implements a discussion topic as a folder subtype that holds dmc_comment objects linked into it,
 * tracks each user's read state in dmc_readcomment records, and derives its access control from
 * the discussion it sits in. A chain of ACLs, parent ACL to topic ACL to comment ACL, is followed
 * through one relation name, and each derived ACL is re-copied only when its description differs
 * from the source ACL's version stamp. createComment hands back an unsaved comment and sets a
 * flag, and incrementModTag then bumps the comment count and the last_update_modtag counter that
 * isUnread compares against. Setting an ACL raises m_setAcl, so the next doSave pushes the comment
 * ACL onto every comment. Save-as-new, destroy and full-text export all walk the topic's comments
 * through getComments.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.client.security.DfPrivilegedExceptionActionInRole;
import com.seldevia.fc.client.security.DfRoleSpec;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.priv.ITopicContainer;
import com.seldevia.services.collaboration.priv.ITopicInternal;
import com.seldevia.services.collaboration.shared.Cached;
import com.seldevia.services.collaboration.shared.CollabUtil;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;
import com.seldevia.services.collaboration.shared.RichTextQueryResult;
import com.seldevia.services.richtext.IRichText;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Topic
        extends DfFolder
        implements ITopic, ITopicInternal
{
    
    /**
     * Returns a fixed version string; markTopicRead and markTopicUnRead write it into their debug
     * output.
     */
    public String getVersion()
    {
        return "20.2.0000.0083";
    }

    
    /**
     * Returns a constant vendor identifier string.
     */
    public String getVendorString()
    {
        return "EMC|Documentum";
    }

    
    /**
     * Passes the question straight to the shared IDfBusinessObjectImpl helper, so every business
     * object gives the same answer.
     */
    public boolean isCompatible(String feature)
    {
        return IDfBusinessObjectImpl.isCompatible(feature);
    }

    
    /**
     * Runs a plain substring search over the space-separated FEATURES string, so a fragment also
     * matches. For example, "Topic" returns true because it occurs inside "isTopicContinous". A
     * null feature makes indexOf throw NullPointerException.
     */
    public boolean supportsFeature(String feature)
    {
        return FEATURES.indexOf(feature) != -1;
    }

    // ----------------------- ITopic --------------------------------------------------------------

    public IComment createComment(IDfId related)
            throws DfException
    {
    	// Builds a dmc_comment in this topic's session but never saves it. The caller saves it and
    	// then calls incrementModTag, which counts it because m_commentCreated is set below. The
    	// comment is named, given the topic's shared comment ACL, and given a parent id.
    	if (DfLogger.isDebugEnabled(this)) {               
           DfLogger.debug(this, "createComment Topic [{0}-{1}]",
        		new String[] {getObjectName(), getObjectId().getId()}, null);
    	}
    	IDfSession ds = getSession();
        IDfSysObject comment = (IDfSysObject) ds.newObject("dmc_comment");  

        // Set comment title & link comment to topic
        comment.setObjectName(getObjectName());
        // Links by object id so the comment lands directly in this topic, which is where the
        // FOLDER(ID(...)) queries in getComments, getCommentbyID and getCommentIndex look.
        comment.link(getObjectId().toString());

        // If parent is a discussion, use title from topic; otherwise, use parents name or title
        if (!isParentFolderADiscussion())
        {
            // Outside a discussion folder the comment is hidden and renamed after the related
            // object. When getRelatedObjectName returns null, the comment keeps the topic's object
            // name set above.
            comment.setHidden(true);
            String name = getRelatedObjectName(related);
            if (null != name)
            {
                comment.setObjectName(name);
            }
        }
        else
        {
            // Set title with topic title if in discussion folder
            if (getTitle().length() > 0)
            {
                // Only a non-empty title replaces the name; otherwise the topic's object name
                // stays.
                comment.setObjectName(getTitle());    
            }
        }
        // Passing true creates, saves and relates a comment ACL if the topic ACL has none yet, so
        // every comment of the topic ends up sharing a single ACL object.
        IDfACL acl = getCommentAcl(getACL(),true);
        comment.setACL(acl);
        if (DfLogger.isDebugEnabled(this))
        {
        	DfLogger.debug(this,"New Created Comment [{0}-{1}]",
        			new String[] {comment.getObjectName(), comment.getObjectId().getId()},null);
        	DfLogger.debug(this,"Topic ACL [{0}-{1}] Owner Name [{2}]",
        			new String[] {getACLName(),getACLDomain(),getOwnerName()},null);                       
        	// Dumps both ACLs' permit lists only when debug logging is on, so the extra fetches
        	// cost nothing otherwise.
        	CollabUtil.printPermissions(this,getACL());
        	DfLogger.debug(this,"Comment ACL [{0}-{1}] Owner Name [{2}]",
        			new String[] {acl.getObjectName(),acl.getDomain(),comment.getOwnerName()},null);
        	CollabUtil.printPermissions(this,acl);
        }
        // Link comment to the specified related object
        ((IComment) comment).setParentId(related == null ? getObjectId() : related);

        // Flag the new comment so that incrementModTag also bumps the comment count
        m_commentCreated = true;
        
        // The returned object has not been saved yet, as described above.
        return (IComment) comment;
    }


    public void deleteComment(IDfId comment)
            throws DfException
    {
    	// Destroys the comment outright by id. Nothing here checks that it belongs to this topic,
    	// and comment_count is not decremented.
    	if (DfLogger.isDebugEnabled(this)) {               
           DfLogger.debug(this, "deleteComment Topic [{0}-{1}] comment [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),comment.getId()}, null);
    	}
        IDfSysObject object = (IDfSysObject) getSession().getObject(comment);
        // A null lookup result is skipped silently instead of raising an error.
        if (object != null) object.destroy();
    }


    public IComment getComment(IDfId comment)
            throws DfException
    {
        // Plain fetch and cast by id, with no check that the comment is linked into this topic.
        return (IComment) getSession().getObject(comment);
    }


    public void moveComment(IDfId comment, IDfId destination)
            throws DfException
    {
    	// Changes only the comment's parent id and never its folder link, and it does not save.
    	// The caller must save the comment for the move to persist.
    	if (DfLogger.isDebugEnabled(this)) {               
    	   DfLogger.debug(this, "moveComment Topic [{0}-{1}] comment [{2}] destination [{3}]",
    			new String[] {getObjectName(),getObjectId().getId(),comment.getId(), destination.getId()}, null);
    	}
        // Assigned inside the condition below. When the destination is a topic, the comment type
        // test is short-circuited.
        boolean isTopic;
        IDfSysObject object = (IDfSysObject) getSession().getObject(destination);

        IComment cm = (IComment) getSession().getObject(comment);

        // Destinations that are neither a topic nor a comment leave the comment untouched.
        if ((isTopic = object.getType().isTypeOf("dmc_topic")) || object.getType().isTypeOf("dmc_comment"))
        {
            // from is the parent level the destination sits at. For example, if comment C has
            // parent P and the destination is comment D whose parent is also P, then from = P and
            // to = P, so C's parent becomes D. If D's parent were Q instead, nothing would change.
            IDfId from = isTopic ? destination : ((IComment) object).getParentId();
            IDfId to = cm.getParentId();

            // If rearranging within the same parent, adjust the destination parent appropriately
            if (from.equals(to)) cm.setParentId(destination);
        }
    }


    public boolean isTopicContinous()
            throws DfException
    {
	    String queryStr;
        IDfCollection col=null;
        boolean bval=false;

        try
        {
            // Matches dm_relation rows of any relation_name where this topic is the child.
            queryStr = "select permanent_link from  dm_relation where child_id='" + getObjectId().toString() + "'";
            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);
            // only one relationship should exists per pair with the current definition
            if (col.next())
            {
                // Only the first returned row is read; with no row the method returns false.
                bval = col.getTypedObject().getBoolean("permanent_link");
            }
        }
        finally
        {
            // The finally block closes the collection even when the query throws, so no
            // server-side cursor is left open.
            if (col != null)
            {
                col.close();
            }
        }
    	if (DfLogger.isDebugEnabled(this)) {               
            DfLogger.debug(this, "isTopicContinous Topic [{0}-{1}] bval = {2} ",
            		new String[] {getObjectName(),getObjectId().getId(),Boolean.toString(bval)}, null);
    	}
        return bval;
    }


    /**
     * Callers reuse this query for export, copy, destroy and ACL propagation, usually asking only
     * for r_object_id.
     */
    public IDfList getComments(String attributes, String condition, String order)
            throws DfException
    {
        String queryStr;
        IDfCollection col=null;
        IDfList list = new DfList();
        
        try
        {
            // Base query criteria
            String dql = "select " + attributes + " from " + "dmc_comment";

            // Build query condition
            queryStr = dql + " where folder(id('" + getObjectId().toString() + "') )";
            // A null or empty condition or order adds no clause, so no dangling "and" or "order
            // by" is produced.
            if (condition != null && condition.length() != 0)
            {
                queryStr += " and " + condition;
            }

            if (order != null && order.length() != 0)
            {
                queryStr += " order by " + order;
            }
            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);
            while (col.next())
            {
                // Each row is appended as its typed object, so callers read the selected
                // attributes by name.
                list.append(col.getTypedObject());
            }
        }
        finally
        {
            if (col != null)
            {
                col.close();
            }   
        }
    	if (DfLogger.isDebugEnabled(this)) {                           	
           DfLogger.debug(this, "getComments Topic [{0}-{1}] returned count [{2}] Query = [{3}] ",
        		   new String[] {getObjectName(),getObjectId().getId(),Integer.toString(list.getCount()),queryStr}, null);
    	}
        return list;
    }


    /**
     * The result defaults to true, so a user with no dmc_readcomment record for this topic sees it
     * as unread.
     */
    public boolean isUnread()
            throws DfException
    {
        boolean retValue = true;
        String queryStr;
        IDfCollection col=null;
        try
        {
            // Joins the topic to the current login user's read record and returns both counters in
            // one row.
            String dql = "select dmc_topic.last_update_modtag, dmc_readcomment.topic_viewed_modtag from dmc_topic";
            dql += (",dmc_readcomment where dmc_readcomment.topic_id =dmc_topic.r_object_id");

            queryStr = dql + " and dmc_readcomment.topic_id='" + getObjectId().toString() + "'";
            // The user name is quote-escaped because it sits inside a single-quoted DQL literal.
            queryStr += " and dmc_readcomment.user_name='" + DfUtil.escapeQuotedString(getSession().getLoginUserName()) + "'";

            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);
            if (col.next())
            {
                // Column names are taken from the result in select order: column 0 is
                // last_update_modtag and column 1 is topic_viewed_modtag.
                String t1Name = col.getAttr(0).getName();
                String t2Name = col.getAttr(1).getName();
                // Unread means the topic changed after the user last viewed it. For example, a
                // modtag of 5 against a viewed value of 3 gives true, and 5 against 5 gives false.
                retValue = col.getInt(t1Name) > col.getInt(t2Name);
            }
        } finally
        {
            if (col != null)
            {
                col.close();
            }
        }
    	if (DfLogger.isDebugEnabled(this)) {                
           DfLogger.debug(this, "isUnread Topic [{0}-{1}] Status [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),Boolean.toString(retValue)}, null);
    	}
        return retValue;
    }


    public void markTopicRead()
            throws DfException
    {
    	// Copies the topic's current last_update_modtag into the user's read record, so isUnread
    	// reports false until incrementModTag runs again.
    	if (DfLogger.isDebugEnabled(this)) {          
           DfLogger.debug(this, "markTopicRead Topic [{0}-{1}] Topic Version [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),getVersion()}, null);
    	}
        // getUnreadObject is called again inside the try; both calls go through the m_unread
        // holder.
        if (getUnreadObject() != null)
        {
           IDfPersistentObject obj = null;
            try      //  Retry once on a version mismatch
            {
                obj = getUnreadObject();
                obj.setInt("topic_viewed_modtag", getInt("last_update_modtag"));
                obj.save();
            }
            catch (DfException dfe)
            {
                	// The message id goes to standard output before the check.
                	System.out.println("###inside ex: ###" + dfe.getMessageId());
                	// Only a version mismatch is retried; any other failure, or one with no
                	// message id, is rethrown unchanged.
                	if (dfe.getMessageId() == null || !dfe.getMessageId().equals("DM_OBJ_MGR_E_VERSION_MISMATCH"))
                      	throw dfe;
	               // Reloads the record, re-applies the counter and saves once more; a second
	               // failure propagates to the caller.
	               obj.fetch(null);
	               obj.setInt("topic_viewed_modtag", getInt("last_update_modtag"));
	               obj.save();
                
            }
        }
        else
        {
           // First visit by this user: creates a read record keyed by topic_id and user_name.
           IDfPersistentObject obj = getSession().newObject("dmc_readcomment");
            obj.setInt("topic_viewed_modtag", getInt("last_update_modtag"));
            obj.setId("topic_id", getObjectId());
            obj.setString("user_name", getSession().getLoginUserName());
            obj.save();
            // Stores the new record's id in m_unread, the same holder getUnreadObject reads
            // through.
            m_unread.setId(obj.getObjectId());
        }
    }

    public void markTopicUnRead()
            throws DfException
    {
    	// Mirrors markTopicRead but writes 0, so isUnread reports true whenever last_update_modtag
    	// is above zero.
    	if (DfLogger.isDebugEnabled(this)) {                 	
           DfLogger.debug(this, "markTopicUnRead Topic [{0}-{1}] Topic Version [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),getVersion()}, null);
    	}
        if (getUnreadObject() != null)
        {
           // Same single retry on a version mismatch as in markTopicRead.
           IDfPersistentObject obj = null;
            try           //  Retry once on a version mismatch
            {
                 obj = getUnreadObject();
                  obj.setInt("topic_viewed_modtag", 0);
                  obj.save();
            }
            catch (DfException dfe)
            {
                	System.out.println("###inside ex: ###" + dfe.getMessageId());
                	if (dfe.getMessageId() == null || !dfe.getMessageId().equals("DM_OBJ_MGR_E_VERSION_MISMATCH"))
                      	throw dfe;
                         obj.fetch(null);
                	    obj.setInt("topic_viewed_modtag", 0);
                	    obj.save();
            }
        }
        else
        {
           // Creates the record already marked unread, so later calls update it instead of
           // creating another.
           IDfPersistentObject obj = getSession().newObject("dmc_readcomment");
            obj.setInt("topic_viewed_modtag", 0);
            obj.setId("topic_id", getObjectId());
            obj.setString("user_name", getSession().getLoginUserName());
            obj.save();
            m_unread.setId(obj.getObjectId());
        }
    }
    
    // -----------------------  ITopicInternal --------------------------------------------------------

    
    public void incrementModTag() throws DfException
    {
    	// Expected after a comment from createComment has been saved. For example, with
    	// comment_count 3, last_update_modtag 10 and the flag set, the topic ends at count 4 and
    	// modtag 11, with the flag cleared.
    	if (m_commentCreated == true)
        {
            // Bump the comment count
            setInt(COMMENT_COUNT, (getInt(COMMENT_COUNT)+1) );
            // set the comment created flag to false
            m_commentCreated = false;
        }
    	
        // Every call raises the counter by exactly one. Any user whose topic_viewed_modtag is
        // lower then sees the topic as unread.
        setInt("last_update_modtag", getInt("last_update_modtag") + 1);
        // Saves the count, the counter and any other pending topic changes together.
        super.save();
        // isFTSupported is static, so the first check in the class loader decides full-text
        // handling for every Topic instance after it.
        if (this.isFTSupported == null)
        {
            isFullTextSupported();
        }
        if (this.isFTSupported != null && this.isFTSupported)
        {
            // Queues the objects that reference this topic for re-indexing, so their index
            // reflects the new comments.
            this.reindexControllingSysObjects();
        }
        if (DfLogger.isDebugEnabled(this)) {        	
           DfLogger.debug(this, "incrementModTag Topic [{0}-{1}] Topic Version [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),getVersion()}, null);
    	}
    }


    /**
     * Sets the shared flag to true only when both queries return at least one row: a non-standby
     * full-text index and an engine config. Any DfException records false instead of propagating.
     */
    private void isFullTextSupported() throws DfException
    {
        IDfCollection col = null;
        IDfCollection config = null;
        try
        {
            String ftIndexQuery = "SELECT r_object_id FROM dm_fulltext_index WHERE is_standby = FALSE";
            String ftConfig = "SELECT r_object_id FROM dm_ftengine_config";
            IDfQuery query = new DfQuery();
            query.setDQL(ftIndexQuery);            
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);
            
            // The same DfQuery object is reused; the first collection was already produced by the
            // earlier execute.
            query.setDQL(ftConfig);
            config = query.execute(getSession(),IDfQuery.DF_READ_QUERY);            
            if (col != null && col.next() && config != null && config.next())
            {
                this.isFTSupported = true;
            }
            else
            {
                this.isFTSupported = false;      
            }
        }
        catch(DfException e)
        {
            this.isFTSupported = false;
        }
    	finally 
        {
    		// Both collections are closed independently, so one failed query still releases the
    		// other.
    		if(col != null) col.close();
    		if(config != null) config.close();
        }
    }

    public int getModTag()
            throws DfException
    {
        // Returns the same counter that isUnread and markTopicRead compare against.
        return getInt("last_update_modtag");
    }

    public boolean getIsDisabled()
            throws DfException
    {
        // customExportForIndexing reads this flag and exports nothing for a disabled topic.
        return getBoolean("is_disabled");
    }
    
    public void setIsDisabled(boolean val)
    throws DfException
    {
        // The attribute is only set, not saved, so the caller must save the topic.
        setBoolean("is_disabled", val);
        if (this.isFTSupported == null)
        {
            isFullTextSupported();
        }
        if (this.isFTSupported != null && this.isFTSupported)
        {
            // Re-index requests are queued before the caller saves the new flag.
            reindexControllingSysObjects();
        }
    }
    public IDfId getCommentbyID(String id, boolean byX)
            throws DfException
    {
    	// byX selects which column to match: x_comment_id when true, comment_id otherwise. The
    	// first matching comment in this topic is returned, or null when none matches.
    	if (DfLogger.isDebugEnabled(this)) {                 
           DfLogger.debug(this, "getCommentbyID Topic [{0}-{1}] Index = [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),id}, null);
    	}
        IDfId returnId = null;
        String queryStr;
        IDfCollection coll=null;

        try 
        { 
            queryStr = "select r_object_id from  dmc_comment";
            if (byX == true)
            {
                queryStr += " where FOLDER(ID('" + getObjectId().toString() + "') )";
                // Long.parseLong throws NumberFormatException for a non-numeric id before any
                // query runs. The number is then inlined unquoted.
                queryStr += " and " + "x_comment_id" + "=" + Long.parseLong(id);
            }
            else
            {
                queryStr += " where FOLDER(ID('" + getObjectId().toString() + "') )";
                queryStr += " and " + "comment_id" + "=" + Long.parseLong(id);
            }

            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);                 
            coll = query.execute(getSession(), IDfQuery.DF_READ_QUERY);

            if (coll.next()) { returnId = coll.getId("r_object_id");}
        } finally
        {
            if (coll != null) coll.close();
        }
        return returnId;
    }

    public IDfId getCommentbyID(int id)
            throws DfException
    {
        // The int overload always matches on comment_id.
        return getCommentbyID(Integer.toString(id),false);
    }

    public int getCommentIndex(IDfId id)
            throws DfException
    {
    	// Returns the comment_id of a comment linked into this topic, -1 when the comment is not
    	// found there, and -2 when the stored value is negative.
    	if (DfLogger.isDebugEnabled(this)) {               	
           DfLogger.debug(this, "getCommentIndex Topic [{0}-{1}] id = [{2}]",
        	   new String[] {getObjectName(),getObjectId().getId(),id.getId()}, null);
    	}
        String queryStr;
        IDfCollection col=null;
        int index = -1;

        try
        {
            queryStr = "select " + "comment_id" + " from  dmc_comment";
            queryStr += " where FOLDER(ID('" + getObjectId().toString() + "') )";
            queryStr += " and r_object_id='" + id.toString() + "'";

            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);                       
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);

            if (col.next())
            {
                String t1Name = col.getAttr(0).getName();
                // The value is read through the column name reported by the result rather than a
                // literal name.
                index = col.getInt(t1Name);
                if (index < 0)
                {
                    // For example, a stored -5 becomes -2, while a stored 0 is returned as 0.
                    // Callers can thus tell a negative stored value from a comment that is not in
                    // this topic.
                    index = -2;
                }
            }
        } finally
        {
            if (col != null)
            {
                col.close();
            }
        }
        return index;
    }

   public long getExCommentIndex(IDfId id)
            throws DfException
    {
    	// Returns -1 when the comment is not in this topic. Otherwise it returns comment_id if
    	// positive, and x_comment_id otherwise.
    	if (DfLogger.isDebugEnabled(this)) {               	
           DfLogger.debug(this, "getExCommentIndex Topic [{0}-{1}] id = [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),id.getId()}, null);
    	}
        String queryStr;
        IDfCollection col=null;
        long index = -1;

        try
        {
            queryStr = "select " + "comment_id" + "," + "x_comment_id" + " from  dmc_comment";
            queryStr += " where FOLDER(ID('" + getObjectId().toString() + "') )";
            queryStr += " and r_object_id='" + id.toString() + "'";
            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);
            col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);

            if (col.next())
            {
                // Fall back to the extended index when the plain index is not positive
                int index32 = col.getInt(col.getAttr(0).getName());

                if (index32 > 0)
                {
                    index = index32;
                }
                else
                {
                    // For example, comment_id 0 with x_comment_id 3000000000 returns 3000000000, a
                    // value the int comment_id column cannot carry.
                    index = col.getLong(col.getAttr(1).getName());
                }
            }
        } finally
        {
            if (col != null)
            {
                col.close();
            }
        }
        return index;
    }


    @Deprecated
    public boolean canDestroy()
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) { 
        	// Counts dmc_topic_relation rows naming this topic as child. The topic is reported
        	// destroyable unless more than one parent refers to it.
        	DfLogger.debug(this, "canDestroy Topic [{0}-{1}]",
        		new String[] {getObjectName(),getObjectId().getId()}, null);
    	}
        String queryStr = "select count(dm_relation.parent_id) as topic_count from dm_relation where ";
        queryStr += "child_id  = '" + getObjectId().toString() + "' ";
        queryStr += "and dm_relation.relation_name = 'dmc_topic_relation'";
        IDfQuery query = new DfQuery();
        query.setDQL(queryStr);               
        IDfCollection col = query.execute(getSession(),IDfQuery.DF_READ_QUERY);

        try
        {
            // Zero rows, a count of 0 and a count of 1 all return true; only 2 or more return
            // false.
            if (col.next() && col.getInt("topic_count") > 1)
            {
                return false;
            } else
            {
                return true;
            }
        } finally
        {
            // Unlike the other readers, the collection is created outside the try, so a failing
            // execute has nothing to close.
            col.close();
        }
    }
    
    public IDfPersistentObject getUnreadObject()
            throws DfException
    {
        // USER in the qualification stands for the session's login user. A null result is what
        // markTopicRead and markTopicUnRead treat as no record yet.
        return (IDfPersistentObject) m_unread.getByQualification(getSession(), "dmc_readcomment where topic_id='" + getObjectId().toString() + "' and user_name=USER");
    }

    public IRichText getCommmentBody(String attribute
                                     , IDfId comment
                                     , boolean processed)
            throws DfException
    {
        // Runs no query here; the returned RichTextQueryResult is handed the attribute, comment
        // id, processed flag and session.
        return new RichTextQueryResult(attribute, comment, processed, getSession());
    }

    public void initTopicAcl(IDfACL parentAcl, boolean bCopy)
            throws DfException
    {
        // Derives this topic's ACL from the discussion's ACL through the shared-ACL relation.
        // bCopy chooses whether an existing derived ACL is also re-synced, along with its comment
        // ACL.
        IDfACL newTopicAcl;

        // If relation is null, create and save new topic ACL based on parentACl
        IDfId relation = getRelatedACL(parentAcl);
        // With no related ACL, a new topic ACL is copied from the parent, saved, related and set
        // on this topic.
        if (relation.isNull())
        {
             setACL(createSharedAcl(parentAcl));
        } else // Has a related ACL, so make sure correctly set up
        {
            if (bCopy)
            {
                newTopicAcl = (IDfACL) getSession().getObject(relation);

                // Do not change ACL on a topic unless different domain and name
                if (!getACLName().equals(newTopicAcl.getObjectName()) || !getACLDomain().equals(newTopicAcl.getDomain()))
                {
                    // Switches only when the name or domain differs, so re-running this on an
                    // already matching topic leaves its ACL, and m_setAcl, alone.
                    setACL(newTopicAcl);
                }
                // Do a forced synch between the parent acl and the topic acl
                syncTopicAclAndSave(parentAcl, newTopicAcl);

                // Force acl synch for the comment acl of this topic
                IDfACL targetACL = getCommentAcl(newTopicAcl, false);
                // getCommentAcl with false returns null when no comment ACL exists yet, and
                // syncCommentAclAndSave then returns at once.
                syncCommentAclAndSave(newTopicAcl, targetACL);
            }
            else
            {
                // Base topic ACL on the related ACL, but don't sync with source  
                newTopicAcl = (IDfACL) getSession().getObjectWithCaching(relation, null, null, "check_never", false, false);

                // A topic not yet saved always takes the ACL, even when name and domain already
                // match.
                if (isNew() || !getACLName().equals(newTopicAcl.getObjectName()) || !getACLDomain().equals(newTopicAcl.getDomain()))
                {
                    setACL(newTopicAcl);
                }
            }
        }
    }





    private IDfACL createSharedAcl(IDfACL parentAcl)
            throws DfException
    {
        // The new ACL is named after the parent ACL's id, so a parent ACL with id X yields
        // topic_X_acl. acl_class is set to 3.
        IDfACL newTopicACL = (IDfACL) getSession().newObject("dm_acl");

        // Set name and defaults
        String topicAclName = String.format("topic_%s_acl", parentAcl.getObjectId().getId());
        newTopicACL.setObjectName(topicAclName);
        newTopicACL.setACLClass(3);

        // Sync with source ACL (parent) to give topic ACL same permissions
        syncTopicAclAndSave(parentAcl, newTopicACL); 

        // Establish relationship between parent acl and the acl for this topic
        parentAcl.addChildRelative(DMC_DCE_SHARED_ACLS, newTopicACL.getObjectId(), null, false, null);
        if (DfLogger.isDebugEnabled(this))
        {
        	DfLogger.debug(this,"Created topic acl {0}",new String[]{newTopicACL.getObjectName()},null);
        }
        return newTopicACL;
    }


    private IDfId getRelatedACL(IDfACL parentAcl)
            throws DfException
    {
        // Used at both levels of the chain: discussion ACL to topic ACL, and topic ACL to comment
        // ACL.
        IDfCollection col = parentAcl.getChildRelatives(DMC_DCE_SHARED_ACLS);
        try
        {
            if (col.next())
            {
                // Only the first related child is returned, even if more exist.
                return col.getId("child_id");
            }
        } finally
        {
            col.close();
        }
        // DF_NULLID, not null, signals no relation, so callers test isNull().
        return DfId.DF_NULLID;
    }

    @Override
    protected void doSetACL(IDfACL acl, Object[] context)
            throws DfException
    {
        super.doSetACL(acl, context);
        // Marks the ACL as changed so doSave pushes the comment ACL to all comments after the
        // topic is stored.
        m_setAcl = true;
    }

    @Override
    public void onLink(IDfSysObject folder)
            throws DfException
    {
    	// Comment objects can always be linked into a topic. Any other object is accepted only
    	// when this topic's first parent folder is a discussion container; otherwise
    	// DMC_TOPIC_E_LINK_NOT_ALLOWED is thrown.
    	if (DfLogger.isDebugEnabled(this)) {              
           DfLogger.debug(this,"onLink Topic [{0}-{1}] object [{2}-{3}]",
        		new String[] {getObjectName(),getObjectId().getId(),folder.getObjectName(),folder.getObjectId().getId()}, null);
    	}
        IDfType type = folder.getType();
        if (type.isTypeOf("dmc_comment") || type.isSubTypeOf("dmc_comment"))
        {
            super.onLink(folder);
        } else if (!isParentFolderADiscussion())
        {
            throw new DfException("DMC_TOPIC_E_LINK_NOT_ALLOWED");

        } else
        {
            super.onLink(folder);
        }
    }

    private boolean isParentFolderADiscussion()
            throws DfException
    {
        // Only the first folder link, index 0, is considered.
        IDfId id = getFolderId(0);
        // True only when that folder object implements ITopicContainer; check_never caching lets
        // it come from the session cache.
        return getSession().getObjectWithCaching(id, null, null, "check_never", false, false) instanceof ITopicContainer;
    }

    @Override
    public void doLink(String s, Object[] context)
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) {                    
           DfLogger.debug(this,"doLink Topic [{0}-{1}] folderSpec [{2}]",
        		new String[] {getObjectName(),getObjectId().getId(),s}, null);
    	}
        // The system topics path is accepted as given. Any other spec is resolved as an object id
        // when it parses as one, and as a folder path otherwise.
        if (!isSystemTopicFolder(s))
        {
           IDfId id = new DfId(s);
           IDfFolder folder = id.isObjectId()
                               ? (IDfFolder) getSession().getObject(id)
                               : (IDfFolder) getSession().getObjectByPath(s);

            // The target must have /System/Topics as its first path or be a discussion container;
            // otherwise DMC_TOPIC_E_CANNOT_BE_LINKED is thrown with that path as its argument.
            if (!isSystemTopicFolder(folder.getFolderPath(0)) && !(folder instanceof ITopicContainer))
            {
               Object[] args = new Object[]{folder.getFolderPath(0)};
                throw new DfException("DMC_TOPIC_E_CANNOT_BE_LINKED", args);
            }

        }
        super.doLink(s, context);
    }

    // Returns true if the path is the system topics folder
    private boolean isSystemTopicFolder(String pathName)
    {
        // Exact, case-sensitive comparison with no trailing slash allowed.
        return "/System/Topics".equals(pathName);
    }

    @Override
    protected void doRevert(boolean aclOnly, Object[] context)
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) {              
	       DfLogger.debug(this,"doRevert Topic [{0}-{1}] aclOnly [{2}]",
	    		new String[] {getObjectName(),getObjectId().getId(),Boolean.toString(aclOnly)}, null);
    	}
        super.doRevert(aclOnly, context);
        // Clears the pending-ACL flag so a later save does not push a reverted ACL change to the
        // comments.
        m_setAcl = false;
    }


    /**
     * Uses W3C DOM API to exports fts content to <code>IDfFtExportContext.Document</code>.
     * This method should not close session, the <code>IDfFtExportContext</code> flow control manages session.
     * However it does not prevent object to destroy session, but it cannot do more then what
     * is in its own power.
     *
     * @param ctx export context, caller get passed in Document and IDfSession.
     */
    public void customExportForIndexing(IDfFtExportContext ctx)
            throws DfException
    {
        Document doc = ctx.getDocument();

        // When the topic is excluded from full text or is disabled, the method returns before
        // touching the DOM, leaving the document as the context supplied it.
        if (getFullText() == false || getIsDisabled() == true) return;

        // <dmftdoc>
        //   <dmftcustom>
        //     <topic>
        //        <comment>
        //           <title  dmtype="dmstring"> comment subject </title>
        //           <creator  dmtype="dmstring"> comment creator username </creator>
        //           <content  dmtype="dmstring"> comment body</content>
        //        </comment>
        //    </topic>
        // </dmftcustom>
        // </dmftdoc>

        NodeList list = doc.getElementsByTagName("dmftdoc");
        // An existing dmftdoc element is reused; otherwise a new one is appended at the document
        // level.
        Element dmftdoc = list.getLength() > 0 ? (Element) list.item(0) : null;
        if (dmftdoc == null)
        {
            dmftdoc = doc.createElement("dmftdoc");
            doc.appendChild(dmftdoc);
        }

        list = dmftdoc.getElementsByTagName("dmftcustom");
        // dmftcustom is likewise reused if present, so repeated exports extend one section rather
        // than nesting new ones.
        Element dmftcustom = list.getLength() > 0 ? (Element) list.item(0) : null;
        if (dmftcustom == null)
        {
            dmftcustom = doc.createElement("dmftcustom");
            dmftdoc.appendChild(dmftcustom);
        }

        // now add content to dmftcustom
        Element topic = doc.createElement("topic");

        // Only r_object_id is selected, since each comment is then fetched whole for its owner,
        // body and title.
        IDfList list1 = getComments("r_object_id", null, null);
        for (int i = 0; i < list1.getCount(); i++)
        {

            IDfTypedObject t = (IDfTypedObject) list1.get(i);
            IDfId id = t.getId("r_object_id"); 
            IComment comment = (IComment) getSession().getObject(id);
            // Check to see if the comment is not orphaned..
            if (getSession().getObject(comment.getParentId()) == null)
            {
                continue;
            }
            Element cElement = doc.createElement("comment");
            
            Element title = doc.createElement("title");
            Element creator = doc.createElement("creator");
            Element content = doc.createElement("content");

            // Each comment element gets children in the fixed order title, creator, content, each
            // marked dmtype="dmstring" as in the layout above.
            creator.appendChild(doc.createTextNode(((IDfSysObject)comment).getOwnerName()));  
            creator.setAttribute("dmtype",
                    "dmstring");

            // get body
            content.appendChild(doc.createTextNode(comment.getBody().getContentAsText()));
            content.setAttribute("dmtype",
                    "dmstring");

            //get title value
            title.appendChild(doc.createTextNode(comment.getTitle()));
            title.setAttribute("dmtype",
                    "dmstring");
            
            cElement.appendChild(title);
            cElement.appendChild(creator);
            cElement.appendChild(content);
            topic.appendChild(cElement);
        }
        // Appended after the loop, so a topic with no exportable comments still adds an empty
        // topic element.
        dmftcustom.appendChild(topic);
    }

    private IDfId reindexControllingSysObjects()
            throws DfException
    {
        if (DfLogger.isDebugEnabled(this)) {               	
           // Finds each object related to this topic as parent under dmc_topic_relation and queues
           // a dm_force_ftindex event for the dm_fulltext_index_user queue at priority 1.
           DfLogger.debug(this, "reindexControllingSysObjects Topic [{0}-{1}]",
        	   new String[] {getObjectName(),getObjectId().getId()}, null);
      	}
        String queryStr;
        IDfCollection col = null;
        IDfId nextEvent = null;
        try
        {
            String dql = "select parent_id from  dm_relation where child_id='"
                            + getObjectId().toString() + "' ";
            dql += "and dm_relation.relation_name = 'dmc_topic_relation'";
            queryStr = dql;
            IDfQuery query = new DfQuery();
            query.setDQL(queryStr);
            col = query.execute(getSession(), IDfQuery.DF_READ_QUERY);

            while (col.next())
            {
                IDfSysObject sysObj;
                IDfTypedObject typedObj;
                typedObj = col.getTypedObject();
                // Each parent is fetched whole, since queue is an object method.
                sysObj = (IDfSysObject) getSession().getObject(typedObj.getId("parent_id"));
                // Queue items are scheduled for immediate processing
                DfTime scheduleTime = new DfTime();
                sysObj.queue("dm_fulltext_index_user", "dm_force_ftindex",
                        1,
                        false, scheduleTime, "");
            }
        } catch (DfException e)
        {
            // Any failure is logged as a warning and ends the loop. Events already queued stay
            // queued, and the caller's save is not rolled back.
            DfLogger.warn(this, "could not reindex all the objects related to <" + getObjectId().toString() + ">", null, null);
        } finally
        {
            if (col != null)
            {
                col.close();
            }
        }

        return nextEvent;
    }


    @Override
    protected void doSave(boolean isArchive, String versionNo, Object[] context)
            throws DfException
    {
    	// The base save runs first, so the topic and its new ACL are stored before comments are
    	// pointed at the derived comment ACL.
    	if (DfLogger.isDebugEnabled(this)) {               	
           DfLogger.debug(this, "doSave Topic [{0}-{1}]",
        	   new String[] {getObjectName(),getObjectId().getId()}, null);
    	}
        super.doSave(isArchive, versionNo, context);
        // The flag is cleared only after propagation succeeds; if onTopicAclChange throws, the
        // next save retries it.
        if (m_setAcl)
        {
            onTopicAclChange();
            m_setAcl = false;
        }
    }


    private void onTopicAclChange()
            throws DfException
    {
        // Fetches the ACL name and domain with each id so that only comments whose ACL differs are
        // fetched and saved.
        IDfList comments = getComments("r_object_id,acl_name,acl_domain", null, null);

        if (comments.getCount() > 0)
        {
            IDfACL aclObject = getACL();
            IDfACL topicAcl;
            IDfId id = getRelatedACL(aclObject);
            // Creates the comment ACL when the topic's new ACL has none, which also syncs and
            // relates it. An existing one is re-synced before use.
            if (id.isNull())
            {
                topicAcl = createCommentAcl(aclObject);
            }
            else
            {
                topicAcl = (IDfACL) getSession().getObject(id);
                // Force a synch between the relation and topicACL immediately
                syncCommentAclAndSave(aclObject, topicAcl);
            }

            for (int i = 0; i < comments.getCount(); i++)
            {
                IDfTypedObject t = (IDfTypedObject) comments.get(i);
                // Comments already on the comment ACL, matched by both name and domain, are left
                // untouched.
                if (!t.getString("acl_name").equals(topicAcl.getObjectName()) || !t.getString("acl_domain").equals(topicAcl.getDomain()))
                {
                    IDfId id1 = t.getId("r_object_id");
                    IDfSysObject obj = (IDfSysObject) getSession().getObject(id1);
                    obj.setACL(topicAcl);
                    obj.save();
                }
            }
        }
    }







    public IDfCollection getContents(String fields)
            throws DfException
    {
        StringBuilder sb = getContentsDql(fields);
        DfQuery q = new DfQuery();
        q.setDQL(sb.toString());
        // Query type 1 is passed as a literal, and the collection is returned open, so the caller
        // must close it.
        return q.execute(getObjectSession(), 1);
    }

    private StringBuilder getContentsDql(String fields)
            throws DfException
    {
        // This fixed default query is returned unchanged when the topic's first parent folder is
        // not a discussion container.
        StringBuilder sb = new StringBuilder( "Select r_object_id from dmc_topic where r_object_id='" + "0000000000000000" + "'");
        if (isParentFolderADiscussion())
        {
            if (fields == null || fields.length() == 0)
            {
                // Used when fields is null or empty; a caller-supplied list is spliced in
                // verbatim.
                fields = "object_name,a_content_type,r_object_type,r_lock_owner,r_object_id,i_is_replica";
            }

            // Lists every sysobject linked into this topic except comments, ordered by the first
            // selected column.
            sb = new StringBuilder( "select " + fields + " from " + "dm_sysobject" + " where folder(id('" + getObjectId() 
            	+"')) and " + "not type(\"" + "dmc_comment" + "\") order by 1");
        }
        return sb;
    }

    @Override
    protected IDfId doSaveAsNew(boolean baseSaveAsNew, boolean br, Object[] context)
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) {               	
           DfLogger.debug(this, "doSaveAsNew Topic [{0}-{1}]",
        	   new String[] {getObjectName(),getObjectId().getId()}, null);
    	}
        // The base class creates the copy. The rest of this method runs on the original, with toId
        // naming the copy.
        IDfId toId = super.doSaveAsNew(baseSaveAsNew, br, context);

        //get the new topic and its parent folder
        IDfSysObject object = (IDfSysObject) getSession().getObject(toId);
        IDfId folder = object.getFolderId(0);
        IDfSession session = getSession();
        // check_first_access caching checks the folder against the server on first access in the
        // session.
        IDfFolder object2 = (IDfFolder) session.getObjectWithCaching(folder, null, null
                        , "check_first_access", false, false);

        // reset the copy's ACL from the discussion's ACL
        if (object2 instanceof ITopicContainer)
        {
            ((ITopicInternal) object).initTopicAcl(object2.getACL(), true);

            // Inside a discussion, the copy gets its ACL re-derived from the discussion with a
            // full sync, and is saved before comments are copied onto it.
            object.save();
        }

        // The query runs against the original topic, so it lists the original's comments.
        IDfList list = getComments("r_object_id", null, null);
        if (list.getCount() > 0)
        {
            ((ITopicInternal) object).copyComments(list, getObjectId());
        }
        return toId;
    }

    public void copyComments(IDfList list, IDfId oldId)
            throws DfException
    {

        // Runs on the new topic, getting or creating this topic's comment ACL once for all copies.
        IDfACL acl = getCommentAcl(getACL(), true);
        for (int i = 0; i < list.getCount(); i++)
        {
            IDfTypedObject t = (IDfTypedObject) list.get(i);
            IDfId id = t.getId("r_object_id");
            IDfSysObject obj = (IDfSysObject) getSession().getObject(id);
            // Relinks the fetched original from the old topic to this one, so saveAsNew creates
            // the copy inside this topic.
            obj.unlink(oldId.getId());
            obj.link(getObjectId().getId());
            obj.setACL(acl);
            obj.saveAsNew(false);
            // revert discards the relink and ACL change on the original, which therefore stays in
            // the old topic.
            obj.revert();
        }
    }

    @Override
    protected void doDestroy(boolean flag, Object[] context)
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) {               	
           DfLogger.debug(this, "doDestroy Topic [{0}-{1}]",
        	   new String[] {getObjectName(),getObjectId().getId()}, null);
    	}        
        // Comments are destroyed before the topic, and all users' read records after it.
        destroyComments();
        super.doDestroy(flag, context);
        destroyUnread();
    }

    @Override
    protected void doDestroyAllVersions(Object[] context)
            throws DfException
    {
        // Same order as doDestroy: comments, then the versions, then the read records.
        destroyComments();
        super.doDestroyAllVersions(context);
        destroyUnread();
    }

    private void destroyComments()
            throws DfException
    {
        IDfList list = getComments("r_object_id", null, null);
        for (int i = 0; i < list.getCount(); i++)
        {
            IDfTypedObject t = (IDfTypedObject) list.get(i);
            IDfId id = t.getId("r_object_id");
            IDfSysObject obj = (IDfSysObject) getSession().getObject(id);
            // m_destroyChildren is set to false on each comment just before destroying it.
            obj.setBoolean("m_destroyChildren", false);
            obj.destroy();

        }
    }

    private void destroyUnread()
            throws DfException
    {
        // Removes the read records of all users for this topic, not only the login user's.
        String queryStr = "select r_object_id from dmc_readcomment where topic_id='" + getObjectId().toString() + "'";
        IDfQuery query = new DfQuery(queryStr);
        IDfCollection col = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
        try
        {
            while (col.next())
            {
                IDfId id = col.getId("r_object_id");
                getSession().getObject(id).destroy();
            }
        } finally
        {
            col.close();
        }
    }

    private void syncTopicAclAndSave(IDfACL parentACL, IDfACL topicACL)
            throws DfException
    {
    	if (DfLogger.isDebugEnabled(this)) {                      	
           DfLogger.debug(this, "DCS-syncTopicAclAndSave Topic L1 [{0}-{1}]",
        		new String[] {getObjectName(),getObjectId().getId()}, null);

           // Permits are only granted here and never revoked, so an accessor dropped from the
           // parent ACL keeps its entry in the topic ACL.
           DfLogger.debug(this, "DCS-syncTopicAclAndSave Desc L2 T-S [{0}-{1}]",
        		   new String[] {topicACL.getDescription(),String.valueOf(parentACL.getVStamp())}, null);
    	}
        // Copy the parent ACL permission set into the topic ACL; access levels 4 and 5 become Write,
        // and delete rights also get change folder links.
        // The description holds the parent's version stamp, so the copy only runs when it is out of date.
        if (!topicACL.getDescription().equalsIgnoreCase(String.valueOf(parentACL.getVStamp())))
        {
            IDfList parentoList = parentACL.getPermissions();
            for (int i = 0; i < parentoList.getCount(); i++)
            {
                IDfPermit permit = (IDfPermit) parentoList.get(i);
                // Basic permits (type 0) carry an integer level. Levels 4 and 5 become Write;
                // every other level and every other permit is copied as is.
                if (permit.getPermitType() == 0)
                {
                    if (permit.getPermitValueInt() == 4 ||
                            permit.getPermitValueInt() == 5)
                    {
                        permit.setPermitValue("Write");
                    }
                }

                else if (permit.getPermitType() == 1 && permit.getPermitValueString().equals("DELETE_OBJECT"))
                {
                    // Everyone who has delete permission will have change folder links ext permission as well.
                   IDfPermit t = new DfPermit();
                   t.setAccessorName(permit.getAccessorName());
                    t.setPermitType(1);
                    t.setPermitValue("CHANGE_FOLDER_LINKS");

                    // Granted before the delete permit itself, so both end up in the topic ACL.
                    topicACL.grantPermit(t);
                }

                // Copy over the parent permission
                topicACL.grantPermit(permit);
            }


            // sync topic version stamp from parent ACL version stamp

            topicACL.setDescription(String.valueOf(parentACL.getVStamp()));
            // The save may need role elevation when the ACL is owned by another user.
            saveACLPrivileged(topicACL);
        }
    }

    private void saveAcl(IDfACL acl) throws DfException
    {
        try
        {
            // Used only through saveACLPrivileged.
            acl.save();
        }
        catch (DfException dfe)
        {
            // Any error other than a version mismatch, including one with no message id, is logged
            // at debug and rethrown.
            if (dfe.getMessageId() == null || !dfe.getMessageId().equals("DM_OBJ_MGR_E_VERSION_MISMATCH"))
            {
            	if (DfLogger.isDebugEnabled(this)) {    
            		DfLogger.debug(this, "DCS-saveAcl Error Handlers - ReThrown [{0}]"
            				, new String[] {dfe.getMessageId()}, null);
            	}
                throw dfe;
            }
            else
            {
            	if (DfLogger.isDebugEnabled(this)) {    
            		DfLogger.debug(this, "DCS-saveAcl Error Handlers", new String[] {}, null);
            	}
                // On a version mismatch the ACL is re-fetched and saved once more; a second
                // failure propagates.
                acl.fetch(null);
                acl.save();
            }
        }
    }

    private void saveACLPrivileged(final IDfACL acl) throws DfException
    {
        IDfUser loginUser = getSession().getUser(null);
        // A plain save is used for a new ACL, an ACL whose domain is the login user's name, or a
        // superuser. Every other case runs the save inside the dcs_privileged_users role.
        if (!acl.isNew() && !acl.getDomain().equals(loginUser.getUserName()) && !loginUser.isSuperUser())
        {
            try
            {
                AccessController.doPrivileged(new DfPrivilegedExceptionActionInRole(new DfRoleSpec(DCS_PRIVILEGED_USERS), true, new PrivilegedExceptionAction<String>()
                {
                    public String run() throws DfException
                    {
                        saveAcl(acl);
                        return null;
                    }
                }));
            } catch (PrivilegedActionException e)
            {
                // Unwraps the action's failure: a DfException is rethrown as is, and anything else
                // is wrapped in a new DfException.
                Exception nested = e.getException();
                if (nested instanceof DfException)
                {
                    throw (DfException) nested;
                }
                else
                {
                    throw new DfException(nested);
                }
            }
        }
        else
        {
            saveAcl(acl);
        }
    }

    private void addExtPermitsForUserWithDeletePriv(String accessorName, IDfACL commentAcl) throws DfException
    {
        // One permit object is reused, changing type and value between grants. This yields
        // extended DELETE_OBJECT and CHANGE_PERMIT plus a basic Read for the accessor.
        IDfPermit permit = new DfPermit();
        permit.setPermitType(1);
        permit.setAccessorName(accessorName);
        permit.setPermitValue("DELETE_OBJECT");
        commentAcl.grantPermit(permit);
        permit.setPermitValue("CHANGE_PERMIT");
        commentAcl.grantPermit(permit);
        permit.setPermitType(0);
        permit.setPermitValue("Read");
        commentAcl.grantPermit(permit);

    }
    private void syncCommentAclAndSave(IDfACL parentACL, IDfACL commentAcl)
            throws DfException
    {
        // A null comment ACL, from getCommentAcl without creation, makes the sync a no-op.
        if (commentAcl == null)
        {
            return;
        }
        if (DfLogger.isDebugEnabled(this)) {
        	// Log everyone in the topic ACL
        	DfLogger.debug(this, "syncCommentAclAndSave Topic [{0}-{1}]",
        			new String[] {getObjectName(),getObjectId().getId()}, null);  
        	DfLogger.debug(this,"Topic ACL [{0}-{1}] Owner Name [{2}]",
        			new String[] {getACLName(),getACLDomain(),getOwnerName()},null);             	        
        	CollabUtil.printPermissions(this,parentACL);
        }

    	if (DfLogger.isDebugEnabled(this)) {
            DfLogger.debug(this, "DCS-syncCommentAclAndSave Topic L1 [{0}-{1}]",
        		new String[] {getObjectName(), getObjectId().getId()}, null);
            DfLogger.debug(this, "DCS-syncCommentAclAndSave Desc L2 T-S [{0}-{1}]",
            		new String[] {commentAcl.getDescription(),String.valueOf(parentACL.getVStamp())}, null);
    	}
        // Only execute the expensive synch if the comment ACL is out of date with the parent version stamp
        if (!commentAcl.getDescription().equalsIgnoreCase(String.valueOf(parentACL.getVStamp())))
        {
	    	// Basic permits are narrowed for comments. dm_owner gets Delete, levels below 3 are
	    	// kept, and 3 or above become Read, with level 7 also keeping the delete and
	    	// change-permit rights. For example, a group at 6 gets Read, at 7 gets Read plus both
	    	// extended permits, and at 2 stays at 2.
	    	IDfList parentList = parentACL.getPermissions();
	        for (int i = 0; i < parentList.getCount(); i++)
	        {
	            IDfPermit permit = (IDfPermit) parentList.get(i);
	            String accessorName = permit.getAccessorName();
	            int permitValueInt = permit.getPermitValueInt();
	            if (permit.getPermitType() == 0)
	            {
	                if (accessorName.equals("dm_owner") || permitValueInt < 3)
	                {
	                    if (accessorName.equals("dm_owner"))
	                    {
	                        permit.setPermitValue("Delete");
	                    }
	                } else
	                {
	                    permit.setPermitValue("Read");
                        if (permitValueInt == 7)
                        {
                            // Everyone who has delete permission keeps delete and change permit ext permissions.
                            addExtPermitsForUserWithDeletePriv(accessorName, commentAcl);
                        }
	                }
	            }
                // Extended (non-basic) permits reach this line unchanged and are copied as they
                // are.
                commentAcl.grantPermit(permit);
	        }
	        // Checks this topic's own owner permission, not the parentACL argument, and grants the
	        // topic owner the same extended rights at level 7.
	        if (getOwnerPermit() == 7) {
                addExtPermitsForUserWithDeletePriv(getOwnerName(), commentAcl);
            }

	        // Forces acl_class 3 on every sync, as createSharedAcl does for topic ACLs.
	        commentAcl.setInt("acl_class", 3);
	        // sync comment version stamp with parent ACL version stamp
	        commentAcl.setDescription(String.valueOf(parentACL.getVStamp()));
	        // Stamping the description before the save lets later syncs skip until the parent ACL
	        // changes again.
	        saveACLPrivileged(commentAcl);

            if (DfLogger.isDebugEnabled(this)){
             	DfLogger.debug(this,"commentAcl [{0}-{1}]",
               			new String[] {commentAcl.getObjectName(),commentAcl.getDomain()},null);
             	CollabUtil.printPermissions(this,commentAcl);
            }
        }
    }

    private IDfACL getCommentAcl(IDfACL topicACL, boolean bCreate)
            throws DfException
    {
        // Returns the comment ACL related to topicACL. With none, bCreate true creates, saves and
        // relates one, while false returns null.
        IDfId id = getRelatedACL(topicACL);
        if (id.isNull() && bCreate)
        {
            return (createCommentAcl(topicACL));
        }
        if (id.isObjectId())
        {
            return (IDfACL) getSession().getObject(id);
        } else
        {
            return null;
        }
    }

    private IDfACL createCommentAcl(IDfACL topicACL)
            throws DfException
    {
        // The new ACL gets its permits, class and stamp, and is saved, inside
        // syncCommentAclAndSave.
        IDfACL commentACL = (IDfACL) getSession().newObject("dm_acl");

        syncCommentAclAndSave(topicACL, commentACL);
        // The relation is added to this topic's current ACL. In every call in this class that is
        // the same ACL passed in as topicACL.
        getACL().addChildRelative(DMC_DCE_SHARED_ACLS, commentACL.getObjectId(), null, false, null);

        if (DfLogger.isDebugEnabled(this))
        {
        	DfLogger.debug(this,"Created comment ACL {0}",new String[]{commentACL.getObjectName()},null);
        }
        return commentACL;
    }

    /**
     * Looks for a name for a hidden comment. It returns the name of the first dmc_topic_relation
     * parent that has a folder, and falls back to the object named by id only when no parent could
     * be fetched.
     */
    private String getRelatedObjectName(IDfId id)
            throws DfException
    {
        IDfSysObject obj = null;

        IDfCollection col = getParentRelatives("dmc_topic_relation");

        try
        {
            while (col.next())
            {
                IDfId parentId = col.getId("parent_id");
                try
                {
                    // A parent that no longer exists is logged and skipped instead of failing the
                    // comment creation.
                    obj = (IDfSysObject) getSession().getObject(parentId);
                    if (obj.getHasFolder())
                    {
                        return obj.getObjectName();
                    }
                }
                catch (DfIdNotFoundException idnfe)
                {
                	if (DfLogger.isWarnEnabled(this)) {   
                		DfLogger.warn(this,"Error Fetching the Related Object {0} - {1}"
                				,new String [] {parentId.toString(),idnfe.toString()},null);
                	}
                }
            }

            // obj stays null only when there were no relation rows or every fetch failed. If
            // parents were fetched but none had a folder, the result is null.
            if (obj == null)
            {
                IDfSysObject related = (IDfSysObject) getSession().getObject(id);
                if (related.getHasFolder())
                {
                    return related.getObjectName();
                }
            }
        } finally
        {
            col.close();
        }

        return null;
    }

    // --------------------------- Data Attributes ---------------------------------------------------

    private Cached<IDfPersistentObject> m_unread = new Cached<IDfPersistentObject>(3);
    /**
     * Set by doSetACL and cleared by doSave after the comment ACLs are updated, or by doRevert.
     */
    private boolean m_setAcl = false;
   
    // Set to true if a comment is created but not yet saved - caused if the client pattern returns a unsaved reference
    private boolean m_commentCreated = false;  
    

    // ----------------------------- Constants ------------------------------------------------------

    private static final String FEATURES = "createComment deleteComment getComment moveComment isTopicContinous getComments  isUnread markTopicRead markTopicUnRead getCommmentBody getLastTopicUpdateTime setLastTopicUpdateTime setIsDisabled getIsDisabled";
    /**
     * Tri-state: null means not yet checked; otherwise it holds the result of isFullTextSupported
     * for all instances.
     */
    private static Boolean isFTSupported = null;
    /**
     * One relation name links both the discussion ACL to the topic ACL and the topic ACL to the
     * comment ACL.
     */
    private static final String DMC_DCE_SHARED_ACLS = "dmc_dce_shared_acls_relation";
    /**
     * Role under which ACLs owned by other users are saved in saveACLPrivileged.
     */
    private static final String DCS_PRIVILEGED_USERS = "dcs_privileged_users";
    /**
     * Raised by one in incrementModTag for each comment created through createComment;
     * deleteComment does not lower it.
     */
    public static final String COMMENT_COUNT = "comment_count";
    
}
