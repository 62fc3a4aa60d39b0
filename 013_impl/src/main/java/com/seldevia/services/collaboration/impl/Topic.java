/*
 * Implements a topic as a folder of comment objects: it creates, finds, moves and deletes
 * comments, tracks per-user read state, derives comment and topic ACLs from parent ACLs, and
 * supplies full-text index content. createComment links a new comment here and gives it a comment
 * ACL; incrementModTag then bumps the topic's counters, saves, and queues the related parent
 * objects for reindexing. ACLs form a chain through the "dmc_dce_shared_acls_relation" relation: a
 * folder ACL points to a shared topic ACL, and a topic ACL points to a comment ACL. The m_setAcl
 * flag links doSetACL to doSave, which pushes a changed topic ACL down to every comment.
 * m_commentCreated links createComment to incrementModTag, and m_unread holds the current user's
 * read-tracking record.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfFolder;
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
import com.seldevia.fc.common.IDfAttr;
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

public class Topic extends DfFolder implements ITopic, ITopicInternal {

	public String getVersion() {
		return "7.1.0000.0125";
	}

	public String getVendorString() {
		return "EMC|Documentum";
	}

	public boolean isCompatible(String version) {
		return IDfBusinessObjectImpl.isCompatible(version);
	}

	public boolean supportsFeature(String feature) {
		// Matches by substring in the space-separated FEATURES string, so any fragment of a listed
		// name, or an empty string, also returns true.
		return FEATURES.indexOf(feature) != -1;
	}

	public IComment createComment(IDfId controllingTopicId) throws DfException {
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this, "createComment Topic [{0}-{1}]",
			               new String[] { getObjectName(),
			                              getObjectId().getId() }, null);
		}
		IDfSession session = getSession();
		IDfTypedObject typedObject = session.newObject("dmc_comment");

		IDfSysObject comment = (IDfSysObject)typedObject;
		// This name is only a default; one of the branches below replaces it unless the topic sits
		// in a discussion with an empty title.
		comment.setObjectName(getObjectName());

		// Link comment to Topic
		comment.link(getObjectId().toString());
		// If topic is system or not part of discussion
		if (!isParentFolderADiscussion()) {
			// Outside a discussion the comment is hidden and named after the first related parent
			// that has a folder; getRelatedObjectName returns null when no such parent exists.
			comment.setHidden(true);
			comment.setObjectName(getRelatedObjectName());
		} else {
			if (getTitle().length() > 0) {
				comment.setObjectName(getTitle());
			}
		}

		// Passing true makes getCommentAcl build and relate a new comment ACL when the topic ACL
		// has none yet, so this call never falls back to the null result.
		IDfACL acl = getCommentAcl(getACL(), true);

		comment.setACL(acl);

		if (DfLogger.isDebugEnabled(this)) {

			DfLogger.debug(this, "New Created Comment [{0}-{1}]",
			               new String[] { comment.getObjectName(),
			                              comment.getObjectId().getId() }, null);
			DfLogger.debug(this, "Topic ACL [{0}-{1}] Owner Name [{2}]",
			               new String[] { getACLName(), getACLDomain(),
			                              getOwnerName() }, null);
			CollabUtil.printPermissions(this, getACL());

			DfLogger.debug(this, "Comment ACL [{0}-{1}] Owner Name [{2}]",
			               new String[] { acl.getObjectName(),
			                              acl.getDomain(),
			                              comment.getOwnerName() }, null);
			CollabUtil.printPermissions(this, acl);
		}
		IComment ect = (IComment)comment;
		// With no controlling topic given, this topic becomes the comment's parent, which
		// moveComment later compares against.
		ect.setParentId(controllingTopicId == null ? getObjectId()
		                                           : controllingTopicId);
		// incrementModTag reads this flag to raise comment_count once. Two createComment calls
		// before one incrementModTag still add only 1 to the count.
		m_commentCreated = true;
		return ect;
	}

	public void deleteComment(IDfId commentId) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "deleteComment Topic [{0}-{1}] comment [{2}]",
			               new String[] { getObjectName(),
			                              getObjectId().getId(),
			                              commentId.getId() }, null);
		IDfSession session = getSession();
		// The comment id is not checked against this topic's folder; any object whose id is passed
		// here is destroyed.
		IDfSysObject comment =
			(IDfSysObject)session.getObject(commentId);
		if (comment != null) {
			comment.destroy();
		}
	}

	public IComment getComment(IDfId commentId) throws DfException {
		IDfSession session = getSession();
		IComment comment =
			(IComment)session.getObject(commentId);
		return comment;
	}

	public void moveComment(IDfId commentId, IDfId newParentId) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this,
			               "moveComment Topic [{0}-{1}] comment [{2}] destination [{3}]",
			               new String[] { getObjectName(),
			                              getObjectId().getId(),
			                              commentId.getId(),
			                              newParentId.getId() }, null);
		IDfSession session = getSession();
		IDfSysObject newParent = (IDfSysObject)session.getObject(newParentId);
		IComment comment = (IComment)session.getObject(commentId);
		// The controlling topic of the destination is the destination itself when it is a topic,
		// or the destination comment's parent id when it is a comment. Any other destination type
		// leaves the comment untouched.
		boolean parentIsTopic =
			newParent.getType().isTypeOf("dmc_topic");
		if (parentIsTopic || newParent.getType().isTypeOf("dmc_comment")) {
			IDfId newControllingTopicId;
			if (parentIsTopic) {
				newControllingTopicId = newParentId;
			} else {
				IComment newParentComment = (IComment)newParent;
				newControllingTopicId = newParentComment.getParentId();
			}
			// Only move within the same controlling topic
			if (newControllingTopicId.equals(comment.getParentId())) {
				comment.setParentId(newParentId);
			}
		}
	}

	public boolean isTopicContinous() throws DfException {
		// Reads permanent_link from the first dm_relation row that has this topic as child,
		// whatever its relation name; with no row the result is false.
		String dql = null;
		IDfCollection results = null;
		boolean bval = false;
		try {
			dql = "select permanent_link from  dm_relation " +
				    "where " + "child_id" + "='" +
				    getObjectId().toString() + "'";
			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
			if (results.next()) {
				IDfTypedObject x = results.getTypedObject();
				bval = x.getBoolean("permanent_link");
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}

		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this,
			               "isTopicContinous Topic [{0}-{1}] bval = {2} ",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              Boolean.toString(bval) }, null);
		return bval;

	}

	public IDfList getComments(String fields, String criteria,
	                           String orderBy) throws DfException {
		String dql = null;
		IDfCollection results = null;
		IDfList commentList = new DfList();
		try {
			// fields, criteria and orderBy are inserted into the DQL as given. For example, fields
			// "r_object_id" with null criteria and order gives "select r_object_id from
			// dmc_comment where folder(id('<topic id>') )".
			dql = "select "+fields+" from " + "dmc_comment";
			dql += (" where folder(id('" +
			        getObjectId().toString() + "') )");
			if (criteria != null && criteria.length() != 0) {
				dql += " and " + criteria;
			}
			if (orderBy != null && orderBy.length() != 0) {
				dql =
						dql + " order by " + orderBy;
			}
			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
			// Each row becomes one typed object in the list; the collection is closed in finally
			// even when execute or next throws.
			while (results.next()) {
				commentList.append(results.getTypedObject());
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}

		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this,
			               "getComments Topic [{0}-{1}] returned count [{2}] Query = [{3}] ",
			               new String[] { getObjectName(),
			                              getObjectId().getId(),
			                              Integer.toString(commentList.getCount()),
			                              dql }, null);

		return commentList;
	}

	public boolean isUnread() throws DfException {
		String dql = null;
		IDfCollection results = null;
		// Starts as true so that a user with no dmc_readcomment row for this topic counts as not
		// having read it.
		boolean unRead = true;
		try {
			dql =
					"select dmc_topic.last_update_modtag, dmc_readcomment.topic_viewed_modtag from " +
					"dmc_topic" +
					"," + "dmc_readcomment" + " where " +
					"dmc_readcomment" + ".topic_id =" + "dmc_topic" +
					".r_object_id";
			dql =
					dql + " and " + "dmc_readcomment" + ".topic_id" +
					"='" + getObjectId().toString() + "'";
			dql =
					dql + " and " + "dmc_readcomment" + ".user_name" + "='" +
					DfUtil.escapeQuotedString(getSession().getLoginUserName()) +
					"'";
			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
			if (results.next()) {
				IDfAttr lastUpdateModTag = results.getAttr(0);
				IDfAttr lastViewedModTag = results.getAttr(1);
				int lutag = results.getInt(lastUpdateModTag.getName());
				int lvtag = results.getInt(lastViewedModTag.getName());
				// Compares the topic's update counter with the counter the user last saw. Example:
				// last_update_modtag 5 and topic_viewed_modtag 3 gives unread; 5 and 5 gives read.
				unRead = lutag > lvtag;
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "isUnread Topic [{0}-{1}] Status [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              Boolean.toString(unRead) }, null);
		return unRead;
	}

	public void markTopicRead() throws DfException {
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this,
			               "markTopicRead Topic [{0}-{1}] Topic Version [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              getVersion() }, null);
		}
		if (getUnreadObject() != null) {
			IDfPersistentObject pobj = getUnreadObject();
			// Copies the current update counter into the read record, so isUnread stays false
			// until incrementModTag raises last_update_modtag again.
			pobj.setInt("topic_viewed_modtag", getInt("last_update_modtag"));
			pobj.save();
		} else {
			IDfPersistentObject pobj = getSession().newObject(
					"dmc_readcomment");
			pobj.setInt("topic_viewed_modtag", getInt("last_update_modtag"));
			pobj.setId("topic_id", getObjectId());
			pobj.setString("user_name", getSession().getLoginUserName());
			pobj.save();
			// A newly created read record's id is stored in m_unread so later getUnreadObject
			// calls find this record.
			m_unread.setId(pobj.getObjectId());
		}
	}

	public void markTopicUnRead() throws DfException {
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this,
			               "markTopicUnRead Topic [{0}-{1}] Topic Version [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              getVersion() }, null);
		}
		if (getUnreadObject() != null) {
			// Resetting the seen counter to 0 makes isUnread true only while last_update_modtag is
			// above 0; a topic whose counter is still 0 still reads as read.
			getUnreadObject().setInt("topic_viewed_modtag", 0);
			getUnreadObject().save();
		} else {
			IDfPersistentObject pobj = getSession().newObject("dmc_readcomment");
			pobj.setInt("topic_viewed_modtag", 0);
			pobj.setId("topic_id", getObjectId());
			pobj.setString("user_name", getSession().getLoginUserName());
			pobj.save();
			m_unread.setId(pobj.getObjectId());
		}
	}

	/**
	 * Only this method raises last_update_modtag and comment_count here. It saves the topic
	 * through super.save and then queues the related parent objects for reindexing.
	 */
	public void incrementModTag() throws DfException {
		if (m_commentCreated) {
			int comment_count = getInt(COMMENT_COUNT);
			comment_count++;
			setInt(COMMENT_COUNT, comment_count);
			m_commentCreated = false;
		}
		// Raising the counter makes isUnread true for every user whose read record holds a lower
		// topic_viewed_modtag.
		int com_count = getInt("last_update_modtag");
		com_count++;
		setInt("last_update_modtag", com_count);
		super.save();
		reindexControllingSysObjects();
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this,
			               "incrementModTag Topic [{0}-{1}] Topic Version [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              getVersion() }, null);
		}
	}

	public int getModTag() throws DfException {
		return getInt("last_update_modtag");
	}

    /**
     * customExportForIndexing adds no comment content while this flag is true.
     */
    public boolean getIsDisabled() throws DfException
    {
      return getBoolean("is_disabled");
    } 

    public void setIsDisabled(boolean isDisabled) throws DfException
    {
      // The flag is only set here, not saved, but the related parent objects are queued for
      // reindexing at once.
      setBoolean("is_disabled", isDisabled);
      reindexControllingSysObjects();
    }

	/**
   * Fetch a specific comment by the comment's comment_id.
   *
   * @param commentID
   *          Integer. The unique identifier of the comment.
   * @returns The Comment's object Id
   * @exception DfException
   *              if an error occurs.
   */
	public IDfId getCommentbyID(int commentID) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this,
			               "getCommentbyID Topic [{0}-{1}] Index = [{2}]",
			               new String[] { getObjectName(),
			                              getObjectId().getId(),
			                              Integer.toString(commentID) }, null);

		String dql = null;
		IDfCollection results = null;

		try {
			// comment_id is a per-comment number distinct from r_object_id; the query is limited
			// to comments in this topic's folder, and the first match wins.
			dql = "select r_object_id from  " + "dmc_comment" +
					" where FOLDER(ID('" +
					getObjectId().toString() + "') ) and " + "comment_id" + "=" +
					Integer.toString(commentID);

			IDfQuery query = new DfQuery();
			query.setDQL(dql);

			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);

			IDfId id = null;

			if (results.next()) {
				id = results.getId("r_object_id");
			} else {
				// null means no comment in this topic carries that comment_id.
				return null;
			}
			return id;
		} finally {
			if (results != null) {
				results.close();
			}
		}
	}

	public int getCommentIndex(IDfId commentId) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "getCommentIndex Topic [{0}-{1}] id = [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              commentId.getId() }, null);
		String dql = null;
		IDfCollection results = null;
		// Stays -1 when the id names no comment in this topic's folder.
		int returnidx = -1;
		try {
			dql =
					"select comment_id from  " + "dmc_comment" + " where FOLDER(ID('" +
					getObjectId().toString() + "') ) and r_object_id" + "='" +
							commentId.toString() + "'";

			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
			if (results.next()) {
				IDfAttr cid = results.getAttr(0);
				returnidx = results.getInt(cid.getName());
			}
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return returnidx;
	}

	@Deprecated
	public boolean canDestroy() throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "canDestroy Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);
		String dql = null;
		// Counts dmc_topic_relation rows that have this topic as child. Destroy is refused only
		// when more than one parent shares the topic; 0 or 1 rows allow it.
		dql = "select count(dm_relation.parent_id) as topic_count from dm_relation where ";
		dql = dql + "child_id  = '" + getObjectId().toString() + "' ";
		dql = dql + "and dm_relation.relation_name = 'dmc_topic_relation'";

		IDfQuery query = new DfQuery();
		query.setDQL(dql);
		// The query runs before the try, so the finally block only guards the iteration and always
		// closes the collection.
		IDfCollection results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
		try {
			if (results.next() && results.getInt("topic_count") > 1) {
				return false;
			}
		} finally {
			results.close();
		}
		return true;
	}

	public IDfPersistentObject getUnreadObject() throws DfException {
		IDfPersistentObject uo = null;

		// Looks up the read record for this topic and the session user; USER in the qualification
		// stands for the current user in DQL.
		uo = (IDfPersistentObject)m_unread
				.getByQualification(getSession(),
				                    "dmc_readcomment" + " where topic_id" + "='" +
				                    getObjectId().toString() + "'" +
				                    " and user_name" + "=USER");
		return uo;
	}

	public IRichText getCommmentBody(String attrName, IDfId commentId,
	                                 boolean facetsOnly) throws DfException {
		// The comment id is not checked against this topic's folder here.
		IRichText tmpRt = new RichTextQueryResult(attrName, commentId,
		                                          facetsOnly, getSession());
		return tmpRt;
	}

	/**
	 * fAcl is the ACL of the folder holding the topic. When no shared ACL is related to it, one is
	 * created from it; otherwise the related ACL is reused.
	 */
	public void initTopicAcl(IDfACL fAcl, boolean forVersion2) throws DfException {
		IDfId refedAclId = getRelatedACL(fAcl);

		if (refedAclId.isNull()) {
			IDfACL sharedAcl = createSharedAcl(fAcl);
			setACL(sharedAcl);
		} else {
			// With forVersion2, the shared ACL is re-synced from the folder ACL and the comment
			// ACL related to it is refreshed. getCommentAcl with false returns null when no
			// comment ACL exists, and syncCommentAclAndSave then returns without doing anything.
			if (forVersion2) {
				IDfACL dmAcl = (IDfACL)getSession().getObject(refedAclId);

				if ((!getACLName().equals(dmAcl.getObjectName())) ||
				    (!getACLDomain().equals(dmAcl.getDomain()))) {
					setACL(dmAcl);
				}

				syncTopicAclAndSave(fAcl, dmAcl);
				IDfACL commentAcl = getCommentAcl(dmAcl, false);
				syncCommentAclAndSave(dmAcl, commentAcl);
			} else {
				// Without forVersion2 the shared ACL is only fetched with check_never caching and
				// assigned; no permits are synced.
				IDfACL dmAcl = (IDfACL)getSession().getObjectWithCaching(refedAclId,
				                                                         null,
				                                                         null,
				                                                         "check_never",
				                                                         false,
				                                                         false);
				// A new topic always gets the shared ACL; an existing topic gets it only when its
				// ACL name or domain differs.
				if ((isNew()) || (!getACLName().equals(dmAcl.getObjectName())) ||
				    (!getACLDomain().equals(dmAcl.getDomain()))) {
					setACL(dmAcl);
				}
			}
		}
	}

	private IDfACL createSharedAcl(IDfACL fAcl) throws DfException {
		IDfACL sharedAcl = (IDfACL)getSession().newObject("dm_acl");
		// Named from the folder ACL's object id, so each folder ACL gets its own shared topic ACL
		// name.
		sharedAcl.setObjectName(String.format("topic_%s_acl", new Object[] { fAcl.
				                                                                   getObjectId().
				                                                                   getId() }));
		sharedAcl.setACLClass(3);
		syncTopicAclAndSave(fAcl, sharedAcl);
		// The relation from the folder ACL to the new ACL is what lets getRelatedACL(fAcl) find
		// and reuse it next time.
		fAcl.addChildRelative("dmc_dce_shared_acls_relation",
		                      sharedAcl.getObjectId(), null, false, null);
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this, "Created topic acl {0}",
			               new String[] { sharedAcl.getObjectName() }, null);
		}
		return sharedAcl;
	}

	/**
	 * Returns the child of the first "dmc_dce_shared_acls_relation" found, or DF_NULLID when there
	 * is none. The same relation serves folder ACL to topic ACL and topic ACL to comment ACL.
	 */
	private IDfId getRelatedACL(IDfACL fAcl) throws DfException {
		IDfId retId = DfId.DF_NULLID;
		IDfCollection results = fAcl.getChildRelatives("dmc_dce_shared_acls_relation");
		try {
			if (results.next())
				retId = results.getId("child_id");
		} finally {
			results.close();
		}
		return retId;
	}

	protected void doSetACL(IDfACL acl, Object[] argesc) throws DfException {
		super.doSetACL(acl, argesc);
		// Marks the ACL as changed so the next doSave pushes it to the comments; doRevert clears
		// the mark.
		m_setAcl = true;
	}

	public void onLink(IDfSysObject sysObject) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "onLink Topic [{0}-{1}] object [{2}-{3}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              sysObject.getObjectName(),
			                              sysObject.getObjectId().getId() }, null);
		IDfType type = sysObject.getType();
		// Comments may always be linked into a topic; any other object is accepted only when the
		// topic's first parent folder is a discussion.
		if ((type.isTypeOf("dmc_comment")) ||
		    (type.isSubTypeOf("dmc_comment"))) {
			super.onLink(sysObject);
		} else if (!isParentFolderADiscussion()) {
			throw new DfException("DMC_TOPIC_E_LINK_NOT_ALLOWED");
		} else {
			super.onLink(sysObject);
		}
	}

	private boolean isParentFolderADiscussion() throws DfException {
		// Only the first folder the topic is linked to decides whether it counts as part of a
		// discussion.
		IDfId folderId = getFolderId(0);
		IDfPersistentObject dfObj =
			getSession().getObjectWithCaching(folderId, null, null,
			                                  "check_never",
			                                  false, false);

		boolean isDiscussion = dfObj instanceof ITopicContainer;

		return isDiscussion;
	}

	public void doLink(String folder, Object[] argesc) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "doLink Topic [{0}-{1}] folderSpec [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              folder }, null);
		// The "/System/Topics" path skips every check. Any other spec may be an object id or a
		// path, and the folder it names must be that system folder or a topic container.
		if (!isSystemTopicFolder(folder)) {
			IDfFolder folderObject;
			IDfId idArg = new DfId(folder);

			if (idArg.isObjectId())
				folderObject = (IDfFolder)getSession().getObject(idArg);
			else
				folderObject = (IDfFolder)getSession().getObjectByPath(folder);

			if ((!isSystemTopicFolder(folderObject.getFolderPath(0))) &&
			    (!(folderObject instanceof ITopicContainer))) {
				Object[] args = { folderObject.getFolderPath(0) };
				throw new DfException("DMC_TOPIC_E_CANNOT_BE_LINKED", args);
			}
		}
		super.doLink(folder, argesc);
	}

	private boolean isSystemTopicFolder(String folder) {
		return "/System/Topics".equals(folder);
	}

	protected void doRevert(boolean flag, Object[] argesc) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "doRevert Topic [{0}-{1}] aclOnly [{2}]",
			               new String[] { getObjectName(), getObjectId().getId(),
			                              Boolean.toString(flag) }, null);
		super.doRevert(flag, argesc);
		// Reverting drops unsaved changes, so a pending ACL change must not be pushed to comments
		// on the next save.
		m_setAcl = false;
	}

	public void customExportForIndexing(IDfFtExportContext ftContext) throws DfException {
		IDfList list = null;
		Element topicTag = null;
		Document d = ftContext.getDocument();

		// Content is added only when full-text indexing is on for the topic and the topic is not
		// disabled; otherwise the document is left as it is.
		if ((getFullText()) && (!getIsDisabled())) {
			Element parent = null;
			Element child = null;

			// documentlist will be of size 1
			NodeList list1 = d.getElementsByTagName("dmftdoc");

			// Reuses the first existing dmftdoc and dmftcustom elements or creates them. The
			// result is dmftdoc > dmftcustom > topic > comment elements, each holding title,
			// creator and content.
			if (list1.getLength() > 0) {
				parent = (Element)list1.item(0);
			} else {
				parent = null;
			}

			// if there is no dmftdoc create one
			if (parent == null) {
				parent = d.createElement("dmftdoc");
				d.appendChild(parent);
			}

			// check if we have dmftcustom child
			NodeList list2 = parent.getElementsByTagName("dmftcustom");
			if (list2.getLength() > 0) {
				child = (Element)list2.item(0);
			} else {
				child = null;
			}

			if (child == null) {
				child = d.createElement("dmftcustom");
				parent.appendChild(child);
			}

			/**
			 * Create custom XML entry for the properties
			 * to be indexed
			 */
			topicTag = d.createElement("topic");

			IDfId commentId = null;
			IComment commentObj = null;
			list = getComments("r_object_id", null, null);

			Element commentTag = null;
			Element title = null;
			Element creator = null;
			for (int i = 0; i < list.getCount(); i++) {
				commentId = ((IDfTypedObject)list.get(i)).getId("r_object_id");
				commentObj = (IComment)getSession().getObject(commentId);

				// A comment is exported only when getObject on its parent id returns a non-null
				// object.
				if (getSession().getObject(commentObj.getParentId()) != null) {
					title = d.createElement("title");
					commentTag = d.createElement("comment");

					creator = d.createElement("creator");
					creator.appendChild(d.createTextNode(((IDfSysObject)commentObj).
					                                    getOwnerName()));
					// Each leaf element is tagged with dmtype "dmstring" so the indexer treats its
					// text as a string value.
					creator.setAttribute("dmtype", "dmstring");

					Element content = d.createElement("content");
					content.appendChild(d.createTextNode(commentObj.getBody().
					                                     getContentAsText()));
					content.setAttribute("dmtype", "dmstring");

					title.appendChild(d.createTextNode(commentObj.getTitle()));
					title.setAttribute("dmtype", "dmstring");

					commentTag.appendChild(title);
					commentTag.appendChild(creator);

					commentTag.appendChild(content);

					topicTag.appendChild(commentTag);
				}
			}
			child.appendChild(topicTag);
		}
	}

	private IDfId reindexControllingSysObjects() throws DfException {
		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this,
			               "reindexControllingSysObjects Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);
		}
		String dql = null;
		IDfId id = null;
		IDfCollection results = null;
		try {
			// Selects every parent that holds this topic through dmc_topic_relation; each one is
			// queued with "dm_force_ftindex" so its index picks up the topic's new state.
			dql =
					"select parent_id from  dm_relation where child_id" + "='" +
							getObjectId().toString() + "' ";
			dql = dql + "and dm_relation.relation_name = 'dmc_topic_relation'";
			IDfQuery query = new DfQuery();
			query.setDQL(dql);
			results = query.execute(getSession(), IDfQuery.DF_READ_QUERY);

			while (results.next()) {
				IDfTypedObject cabinetTopic = results.getTypedObject();
				IDfId relatedObject = cabinetTopic.getId("parent_id");
				IDfSysObject update =
					(IDfSysObject)getSession().getObject(relatedObject);
				update.queue("dm_fulltext_index_user",
				             "dm_force_ftindex", 1, false,
				             new DfTime(),
				             new String());
			}
		} catch (DfException dfe) {
			// The warning is logged and the same exception rethrown, so a failed queue aborts the
			// caller after super.save has already run in incrementModTag.
			DfLogger.warn(this,
			              "could not reindex all the objects related to <" +
			              getObjectId().toString() + ">", null, null);

			throw dfe;
		} finally {
			if (results != null) {
				results.close();
			}
		}
		return id;
	}

	protected void doSave(boolean saveLock, String modName, Object[] extraArgs) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "doSave Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);
		// The topic is saved before comment ACLs are updated. If onTopicAclChange throws, m_setAcl
		// stays true and the next save tries again.
		super.doSave(saveLock, modName, extraArgs);
		if (m_setAcl) {
			onTopicAclChange();
			m_setAcl = false;
		}
	}

	private void onTopicAclChange() throws DfException {
		// Nothing happens for a topic with no comments, so no comment ACL is created for it.
		IDfList results = getComments("r_object_id,acl_name,acl_domain", null, null);

		if (results.getCount() > 0) {
			IDfACL topicAcl = getACL();
			IDfACL commentAcl;
			// Finds the comment ACL related to the current topic ACL, creating it or re-syncing
			// its permits from the topic ACL.
			IDfId relatedId = getRelatedACL(topicAcl);
			if (relatedId.isNull()) {
				commentAcl = createCommentAcl(topicAcl);
			} else {
				commentAcl = (IDfACL)getSession().getObject(relatedId);
				syncCommentAclAndSave(topicAcl, commentAcl);
			}

			for (int i = 0; i < results.getCount(); i++) {
				IDfTypedObject obj = (IDfTypedObject)results.get(i);

				// Only comments whose ACL name or domain differ are updated and saved. Example: a
				// comment still on an old comment ACL is moved to the new one, while comments
				// already on it are skipped.
				if ((!obj.getString("acl_name").equals(commentAcl.getObjectName())) ||
				    (!obj.getString("acl_domain").equals(commentAcl.getDomain()))) {
					IDfSysObject sobj =
						(IDfSysObject)getSession().getObject(obj.
						                                     getId("r_object_id"));
					sobj.setACL(commentAcl);
					sobj.save();
				}
			}
		}
	}

	public IDfCollection getContents(String attributes) throws DfException {
		StringBuilder dql = getContentsDql(attributes);
		DfQuery query = new DfQuery();
		query.setDQL(dql.toString());
		// The caller owns the returned collection and must close it.
		return query.execute(getObjectSession(), 1);
	}

	private StringBuilder getContentsDql(String attribute) throws DfException {
		String contentAttribute = attribute;
		StringBuilder dql =
			new StringBuilder("Select r_object_id from " + "dmc_topic" +
			                  " where r_object_id=" + "'" + "0000000000000000" +
			                  "'");

		// When the topic is not inside a discussion, the first query is returned unchanged.
		if (isParentFolderADiscussion()) {
			// A null or empty attribute list falls back to a fixed default column list.
			if (contentAttribute == null || contentAttribute.length() == 0) {
				contentAttribute =
						"object_name,a_content_type,r_object_type,r_lock_owner,r_object_id,i_is_replica";
			}
			dql =
					new StringBuilder("select " + contentAttribute + " from " +
					                  "dm_sysobject" +
					                  " where folder(id('" + getObjectId() +
					                  "')) and not type(\"" + "dmc_comment" +
					                  "\") order by 1");
		}
		return dql;
	}

	protected IDfId doSaveAsNew(boolean saveLock, boolean keepLink, Object[] argesc) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "doSaveAsNew Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);
		// The base class creates the copy; its first folder is then read with check_first_access
		// to decide whether it sits in a discussion.
		IDfId newId = super.doSaveAsNew(saveLock, keepLink, argesc);
		IDfSysObject newobj = (IDfSysObject)getSession().getObject(newId);
		IDfId parent = newobj.getFolderId(0);

		IDfFolder folder =
			(IDfFolder)getSession().getObjectWithCaching(parent, null, null,
			                                             "check_first_access",
			                                             false, false);
		if (folder instanceof ITopicContainer) {
			((ITopicInternal)newobj).initTopicAcl(folder.getACL(), true);
			newobj.save();
		}
		// Comments are found through this source topic's folder and copied into the new topic.
		IDfList results = getComments("r_object_id", null, null);
		if (results.getCount() > 0) {
			((ITopicInternal)newobj).copyComments(results, getObjectId());
		}
		return newId;
	}

	public void copyComments(IDfList results,
	                         IDfId srcTopicId)
		throws DfException {
		// Every copied comment gets the comment ACL derived from this topic's ACL; one is created
		// if it does not exist yet.
		IDfACL topicAcl = getACL();
		IDfACL commentAcl = getCommentAcl(topicAcl, true);
		for (int i = 0; i < results.getCount(); i++) {
			IDfId commentId = ((IDfTypedObject)results.get(i)).getId("r_object_id");
			IDfSysObject comment = (IDfSysObject)getSession().getObject(commentId);
			comment.unlink(srcTopicId.getId());
			comment.link(getObjectId().getId());
			comment.setACL(commentAcl);
			// saveAsNew writes a new comment filed in this topic; revert then drops the unlink,
			// link and ACL changes on the source comment, which stays in the original topic.
			comment.saveAsNew(false);
			comment.revert();
		}
	}

	protected void doDestroy(boolean flag, Object[] argesc) throws DfException {
		if (DfLogger.isDebugEnabled(this))
			DfLogger.debug(this, "doDestroy Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);
		// Comments are removed first, while this folder can still be queried for its contents, and
		// read records for every user are removed after the topic.
		destroyComments();
		super.doDestroy(flag, argesc);
		destroyUnread();
	}

	protected void doDestroyAllVersions(Object[] argesc) throws DfException {
		destroyComments();
		super.doDestroyAllVersions(argesc);
		destroyUnread();
	}

	/**
	 * Each comment is fetched and destroyed one at a time, so a failure partway leaves the
	 * remaining comments in place.
	 */
	private void destroyComments() throws DfException {
		IDfList comments = getComments("r_object_id", null, null);
		for (int i = 0; i < comments.getCount(); i++) {
			IDfId commentId = ((IDfTypedObject)comments.get(i)).getId("r_object_id");
			IDfSysObject comment = (IDfSysObject)getSession().getObject(commentId);

			/**
			 * allow a comment to be destroyed even in case this is an
			 * thread messaage.
			 */
			comment.setBoolean("m_destroyChildren", false);
			comment.destroy();
		}
	}

	private void destroyUnread() throws DfException {
		// Matches the read records of every user for this topic, not only the current user's.
		String dql = "select r_object_id from dmc_readcomment where topic_id='" +
				getObjectId().toString() + "'";

		IDfCollection collection = (new DfQuery(dql)).execute(getSession(), IDfQuery.DF_READ_QUERY);
		try {
			while (collection.next()) {
				IDfId id = collection.getId("r_object_id");
				getSession().getObject(id).destroy();
			}
		} finally {
			collection.close();
		}
	}

	/**
	 * Copies every permit of srcAcl into dstAcl. Type 0 permits with value 4 or 5 are granted as
	 * "Write" instead, and each type 1 "DELETE_OBJECT" also grants that accessor
	 * "CHANGE_FOLDER_LINKS".
	 */
	private void syncTopicAclAndSave(IDfACL srcAcl, IDfACL dstAcl) throws DfException {
		IDfPermit permit;
		IDfList permits = srcAcl.getPermissions();
		for (int i = 0; i < permits.getCount(); i++) {
			permit = (IDfPermit)permits.get(i);
			if (permit.getPermitType() == 0) {
				// The permit object from the source list is changed in place before it is granted
				// to dstAcl.
				if ((permit.getPermitValueInt() == 4) || (permit.getPermitValueInt() == 5)) {
					permit.setPermitValue("Write");
				}
			} else if (permit.getPermitType() == 1) {
				if (permit.getPermitValueString().equals("DELETE_OBJECT")) {
					IDfPermit new_extds_perm = new DfPermit();
					new_extds_perm.setAccessorName(permit.getAccessorName());
					new_extds_perm.setPermitType(1);
					new_extds_perm.setPermitValue("CHANGE_FOLDER_LINKS");
					dstAcl.grantPermit(new_extds_perm);
				}
			}
			dstAcl.grantPermit(permit);
		}

		// Records the source ACL's version stamp in the destination's description.
		dstAcl.setDescription(String.valueOf(srcAcl.getVStamp()));
		saveACLPrivileged(dstAcl);
	}

	private void saveACLPrivileged(final IDfACL dstAcl) throws DfException {
		boolean sysOp = true;
		IDfUser dmUser = getSession().getUser(null);

		// A plain save is used for a new ACL, for an ACL whose domain is the current user's name,
		// or for a superuser. Otherwise the save runs inside a privileged action in role
		// "dcs_privileged_users".
		if ((!dstAcl.isNew()) && (!dstAcl.getDomain().equals(dmUser.getUserName())) &&
		    (!dmUser.isSuperUser())) {
			try {
				AccessController.
						doPrivileged(new DfPrivilegedExceptionActionInRole(new DfRoleSpec("dcs_privileged_users"),
						                                                   sysOp,
						                                                   new PrivilegedExceptionAction<String>() {
					public String run() throws DfException {
						dstAcl.save();
						return null;
					}
				}));
			} catch (PrivilegedActionException e) {
				// Unwraps the privileged action's failure: a DfException is rethrown as is, and
				// any other exception is wrapped in a new DfException.
				Exception e2 = e.getException();
				if ((e2 instanceof DfException)) {
					throw ((DfException)e2);
				}
				throw new DfException(e2);
			}
		} else
			dstAcl.save();
	}

	private void addExtPermitsForUserWithDeletePriv(String userName,
	                                                IDfACL acl) throws DfException {
		// One permit object is reused: it grants type 1 "DELETE_OBJECT" and "CHANGE_PERMIT", then
		// type 0 "Read", all for userName.
		IDfPermit new_extds_perm = new DfPermit();
		new_extds_perm.setPermitType(1);
		new_extds_perm.setAccessorName(userName);
		new_extds_perm.setPermitValue("DELETE_OBJECT");
		acl.grantPermit(new_extds_perm);

		new_extds_perm.setPermitValue("CHANGE_PERMIT");
		acl.grantPermit(new_extds_perm);

		new_extds_perm.setPermitType(0);
		new_extds_perm.setPermitValue("Read");
		acl.grantPermit(new_extds_perm);
	}

	private void syncCommentAclAndSave(IDfACL topicAcl, IDfACL commentAcl) throws DfException {
		// getCommentAcl may pass null when no comment ACL is related and none is to be created, so
		// this is a no-op then.
		if (commentAcl == null) {
			return;
		}

		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this, "syncCommentAclAndSave Topic [{0}-{1}]",
			               new String[] { getObjectName(), getObjectId().getId() },
			               null);

			DfLogger.debug(this, "Topic ACL [{0}-{1}] Owner Name [{2}]",
			               new String[] { getACLName(), getACLDomain(),
			                              getOwnerName() }, null);
			CollabUtil.printPermissions(this, topicAcl);
		}

		IDfList permits = topicAcl.getPermissions();

		IDfPermit oldPermit = null;
		for (int i = 0; i < permits.getCount(); i++) {
			oldPermit = (IDfPermit)permits.get(i);

			String accesor = oldPermit.getAccessorName();
			int perm_value = oldPermit.getPermitValueInt();

			// Type 0 permits are reduced for comments. dm_owner becomes "Delete", and any other
			// accessor with value 3 or more becomes "Read". Example: value 6 gives Read, value 7
			// gives Read plus the extended permits below, value 2 is copied unchanged.
			if (oldPermit.getPermitType() == 0) {
				if ((!accesor.equals("dm_owner")) && (perm_value >= 3)) {
					oldPermit.setPermitValue("Read");
					if (perm_value == 7) {
						addExtPermitsForUserWithDeletePriv(accesor, commentAcl);
					}
				} else if (accesor.equals("dm_owner")) {
					oldPermit.setPermitValue("Delete");
				}
			}
			// Type 1 permits, and type 0 permits below 3 for accessors other than dm_owner, are
			// granted unchanged.
			commentAcl.grantPermit(oldPermit);
		}

		// The topic owner by name also gets the extended permits when the topic's owner permit is
		// 7.
		int owner_perm = getOwnerPermit();
		if (owner_perm == 7) {
			addExtPermitsForUserWithDeletePriv(getOwnerName(), commentAcl);
		}

		// acl_class is set to 3, the same value createSharedAcl uses, before the privileged save.
		commentAcl.setInt("acl_class", 3);
		saveACLPrivileged(commentAcl);

		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this, "commentAcl [{0}-{1}]",
			               new String[] { commentAcl.getObjectName(),
			                              commentAcl.getDomain() }, null);
			CollabUtil.printPermissions(this, commentAcl);
		}
	}

	private IDfACL getCommentAcl(IDfACL topicAcl, boolean bcreate) throws DfException {
		IDfId relatedId = getRelatedACL(topicAcl);
		IDfACL commentAcl = null;

		// bcreate false with no related ACL gives null; a related id that is not a valid object id
		// also gives null.
		if ((relatedId.isNull()) && (bcreate))
			commentAcl = createCommentAcl(topicAcl);
		else if (relatedId.isObjectId()) {
			commentAcl = (IDfACL)getSession().getObject(relatedId);
		}
		return commentAcl;
	}

	private IDfACL createCommentAcl(IDfACL topicAcl) throws DfException {
		IDfACL commentAcl = (IDfACL)getSession().newObject("dm_acl");
		// The new ACL must be saved here first, since its object id is needed for the relation
		// below.
		syncCommentAclAndSave(topicAcl, commentAcl);
		IDfId commentAclId = commentAcl.getObjectId();

		// The relation is attached to this topic's current ACL, which is the ACL each creating
		// caller here passes as topicAcl.
		getACL().addChildRelative("dmc_dce_shared_acls_relation", commentAclId,
		                          null, false, null);

		if (DfLogger.isDebugEnabled(this)) {
			DfLogger.debug(this, "Created comment ACL {0}",
			               new String[] { commentAcl.getObjectName() }, null);
		}
		return commentAcl;
	}

	private String getRelatedObjectName() throws DfException {
		// Returns the name of the first dmc_topic_relation parent that has a folder, or null when
		// none has one; the collection is always closed.
		IDfCollection relatedObjects = getParentRelatives("dmc_topic_relation");
		try {
			while (relatedObjects.next()) {
				IDfId relatedObjectId = relatedObjects.getId("parent_id");
				IDfSysObject relatedObject = (IDfSysObject)getSession().
						getObject(relatedObjectId);

				if (relatedObject.getHasFolder()) {
					return relatedObject.getObjectName();
				}
			}
			return null;
		} finally {
			relatedObjects.close();
		}
	}

	/**
	 * Holds the current user's dmc_readcomment record for this topic, looked up through
	 * getUnreadObject and pointed at a newly created record by the mark methods.
	 */
	private Cached<IDfPersistentObject> m_unread = new Cached(3);

	/**
	 * Set by doSetACL and cleared by doSave after the comments are updated, or by doRevert.
	 */
	private boolean m_setAcl = false;
	private boolean m_commentCreated = false;

	/**
	 * Space-separated list read by supportsFeature through substring search.
	 */
	private static final String FEATURES =
		"createComment deleteComment getComment moveComment isTopicContinous getComments  isUnread markTopicRead markTopicUnRead getCommmentBody getLastTopicUpdateTime setLastTopicUpdateTime setIsDisabled getIsDisabled";

	private static final String DMC_DCE_SHARED_ACLS = "dmc_dce_shared_acls_relation";
	private static final String DCS_PRIVILEGED_USERS = "dcs_privileged_users";
	/**
	 * Attribute name raised by incrementModTag after a createComment.
	 */
	public static final String COMMENT_COUNT = "comment_count";
}
