/*
 * Manages comment topics hung off repository objects and queries the comments stored in them. Each
 * public topic call turns the controlling object id into an ITopicContainer. An object that
 * already implements that interface handles the call itself. Any other object is wrapped in the
 * inner CommentThreadImpl, which keeps hidden topics under /System/Topics, ties them to the
 * controller through dmc_topic_relation child relatives and marks the controller with
 * dmc_topic_aspect. Comment queries are DQL over dmc_comment, limited by a folder clause that the
 * container builds, and sessions are taken per repository from the service's manager and released
 * in finally blocks.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfPersistentObjectInternal;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfSysObjectInternal;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.ErrorMessages;
import com.seldevia.services.collaboration.ICommentFilter;
import com.seldevia.services.collaboration.ICommentList;
import com.seldevia.services.collaboration.ICommentManager2;
import com.seldevia.services.collaboration.ICommentPermissions;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.priv.ITopicContainer;
import com.seldevia.services.collaboration.priv.ITopicInternal;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommentManager extends DfService implements ICommentManager2, ICommentPermissions {
    /**
     * Relation name linking a controlling object to each of its topics; CommentThreadImpl reads
     * and writes child relatives of this name, though it spells the literal out.
     */
    public static final String DMC_TOPIC_RELATION = "dmc_topic_relation";
    /**
     * CommentThreadImpl links every new topic into this folder, also by the literal path.
     */
    public static final String TOPICSFOLDER = "/System/Topics";
    /**
     * supportsFeature does a substring search on this text, so "getTopics" returns true, and so
     * does any fragment such as "Topic" or ", ".
     */
    private static final String FEATURES = "createTopic, getTopic, getTopics, hasTopic, deleteTopic, resetTopic, moveTopic, getCommmentBody ";

    static {
        // Runs once when the class loads, so the error keys used below have their messages
        // registered before any call can throw.
        ErrorMessages.registerBundle();
    }

    public String getVersion() {
        return "7.1.0000.0125";
    }

    public String getVendorString() {
        return "EMC|Documentum";
    }

    public boolean isCompatible(String apiVersion) {
        boolean isCompatible = IDfBusinessObjectImpl.isCompatible(apiVersion);

        return isCompatible;
    }

    public boolean supportsFeature(String feature) {
        return FEATURES.indexOf(feature) != -1;
    }

    /**
     * Adds dmc_topic_aspect to the object at most once, because a repeat call finds the aspect in
     * hasAspectAttached and does nothing. The aspect call returns a new object reference, and that
     * reference, not the argument, is saved with saveLock.
     */
    public static void attachAspect(IDfSysObject object) throws DfException {
        if (DfLogger.isDebugEnabled(CommentManager.class.getName())) {
            String[] args = {
                object.getObjectName(), object.getObjectId().getId()
            };
            DfLogger.debug(CommentManager.class.getName(), "attachAspect sysObject [{0}-{1}]", args, null);
        }

        if (!hasAspectAttached(object)) {
            IDfSysObject copy = (IDfSysObject) ((IDfPersistentObjectInternal) object)
                .attachAspect("dmc_topic_aspect");
            copy.saveLock();
        }
    }

    /**
     * Delegates to the container resolved from ctrlsysobjid; a null id throws
     * IllegalArgumentException in getImplementation.
     */
    public ITopic createTopic(String name, IDfId ctrlsysobjid, boolean continuous) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                name, ctrlsysobjid.getId()
            };
            DfLogger.debug(this, "createTopic name [{0}] ctrlsysobjid [{1}]", args, null);
        }

        return getImplementation(ctrlsysobjid).createTopic(name, continuous);
    }

    public ITopic getTopic(String name, IDfId ctrlsysobjid) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                name, ctrlsysobjid.getId()
            };
            DfLogger.debug(this, "getTopic name [{0}] ctrlsysobjid [{1}]", args, null);
        }

        return getImplementation(ctrlsysobjid).getTopic(name);
    }

    public IDfList getTopics(IDfId ctrlsysobjid) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                ctrlsysobjid.getId()
            };
            DfLogger.debug(this, "getTopics  ctrlsysobjid [{0}]", args, null);
        }

        return getImplementation(ctrlsysobjid).getTopics();
    }

    /**
     * True when the resolved container finds a topic of that name.
     */
    public boolean hasTopic(String name, IDfId ctrlsysobjid) throws DfException {
        return getImplementation(ctrlsysobjid).hasTopic(name);
    }

    /**
     * Variant taking the controlling object: finds the named topic through its id and destroys it.
     * When nothing matches, an existing dmc_topic type means only the name is unknown, so
     * IllegalArgumentException is thrown; when the type itself is absent, a DfException with a
     * class-not-found key is raised instead.
     */
    public void deleteTopic(String name, IDfSysObject controllingObject) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                name, controllingObject.getObjectId().getId()
            };
            DfLogger.debug(this, "deleteTopic name [{0}] ctrlsysobjid [{1}]", args, null);
        }

        if (controllingObject == null) {
            throw new IllegalArgumentException();
        }

        IDfSysObject so = (IDfSysObject) getTopic(name, controllingObject.getObjectId());

        if (null != so)
            so.destroy();
        else if (null != controllingObject.getSession().getType("dmc_topic"))
            throw new IllegalArgumentException();
        else
            throw new DfException("DM_DFC_E_CLASS_NOT_FOUND");
    }

    public void deleteTopic(String name, IDfId ctrlsysobjid) throws DfException {
        getImplementation(ctrlsysobjid).deleteTopic(name);
    }

    /**
     * For CommentThreadImpl this replaces the topic with a new one; a Discussion container always
     * throws here.
     */
    public ITopic resetTopic(String name, IDfId ctrlsysobjid, boolean continuous) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                name, ctrlsysobjid.getId()
            };
            DfLogger.debug(this, "resetTopic name [{0}] ctrlsysobjid [{1}]", args, null);
        }

        return getImplementation(ctrlsysobjid).resetTopic(name, continuous);
    }

    /**
     * Moves the named topic from the container of ctrlsysobjid to targetctrlsysobjid, with the
     * container type deciding how the move is stored.
     */
    public void moveTopic(String name, IDfId ctrlsysobjid, IDfId targetctrlsysobjid) throws DfException {
        getImplementation(ctrlsysobjid).moveTopic(name, targetctrlsysobjid);
    }

    /**
     * Creates a dmc_discussion named name, links it into folderName in the named repository, saves
     * it and returns its id. The session is released even when link or save fails.
     */
    public IDfId createDiscussion(String name, String folderName, String docbaseName) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                name, folderName
            };
            DfLogger.debug(this, "createDiscussion name [{0}] folderSpec [{1}]", args, null);
        }

        IDfSession session = null;

        try {
            session = getSession(docbaseName);

            IDfSysObject discussion = (IDfSysObject) session.newObject("dmc_discussion");
            discussion.setObjectName(name);
            discussion.link(folderName);
            discussion.save();

            return discussion.getObjectId();
        } finally {
            if (session != null) {
                getSessionManager().release(session);
            }
        }
    }

    /**
     * Runs a read query for the filter. A null container id in the filter leaves the topics clause
     * empty, so only the filter's own qualification limits dmc_comment; otherwise the container
     * supplies the folder clause.
     */
    public ICommentList getComments(ICommentFilter filter, String docbaseName) throws DfException {
        IDfSession session = getSession(docbaseName);

        try {
            String topicsClause;

            if ((filter.getContainer()).isNull()) {
                topicsClause = "";
            } else {
                ITopicContainer container = getImplementation(filter.getContainer());
                topicsClause = container.getTopicsQueryClause();
            }

            String dql = getDql(filter, topicsClause);

            DfQuery query = new DfQuery();
            query.setDQL(dql);

            IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);

            if (DfLogger.isDebugEnabled(this)) {
                String[] args = {
                    dql, docbaseName
                };
                DfLogger.debug(this, "getComments dql [{0}] repository [{1}]", args, null);
            }

            CommentList commentList = new CommentList(coll);
            return commentList;
        } finally {
            if (session != null) {
                releaseSession(session);
            }
        }
    }

    /**
     * Follows only the first child of acl through dmc_dce_shared_acls_relation, finds the
     * dmc_topic whose acl_name equals that child ACL's name, and re-initialises that topic's ACL
     * from acl with the flag set to true. Nothing changes when there is no child, no matching
     * topic, or an object that is not an ITopicInternal.
     */
    public void syncTopicAcl(IDfACL acl) throws DfException {
        IDfCollection children = acl.getChildRelatives("dmc_dce_shared_acls_relation");

        try {
            if (children.next()) {
                IDfId childid = children.getId("child_id");
                IDfSession session = acl.getSession();
                IDfACL childAcl = (IDfACL) session.getObject(childid);

                IDfId topicObj = getTopic(childAcl);
                // getTopic(IDfACL) returns DF_NULLID when no topic matches, and isObjectId rejects
                // that.
                if (topicObj.isObjectId()) {
                    IDfSysObject topic = (IDfSysObject) session.getObject(topicObj);
                    if (topic instanceof ITopicInternal) {
                        ITopicInternal itopic = (ITopicInternal) topic;
                        itopic.initTopicAcl(acl, true);
                    }
                }
            }
        } finally {
            children.close();
        }
    }

    /**
     * Example: attributes {"object_name"}, clause "C", qualification "a=1", no order and 5 rows
     * give "SELECT object_name,comment_creator,comment_creation_date FROM dmc_comment WHERE (C)
     * AND a=1 ENABLE (RETURN_TOP 5)".
     */
    public String getDql(ICommentFilter filter, String topicsClause) {
        StringBuilder dql = new StringBuilder("SELECT ");
        dql.append(buildAttributes(filter));
        dql.append(" FROM ");
        dql.append("dmc_comment");
        String qualification = filter.getQualification();
        // A null or empty clause counts as no topics, so WHERE appears only when one of the two
        // parts exists.
        boolean hasTopics = (topicsClause != null) && (topicsClause.length() > 0);

        if (hasTopics || qualification != null) {
            dql.append(" WHERE ");
        }
        if (hasTopics) {
            dql.append('(').append(topicsClause).append(')');
        }

        // AND is written only when both parts exist; a qualification on its own follows WHERE
        // directly.
        if (qualification != null) {
            if ((topicsClause != null) && (topicsClause.length() > 0)) {
                dql.append(" AND ");
            }

            dql.append(qualification);
        }

        String orderBy = filter.getOrderBy();

        if (orderBy != null) {
            dql.append(" ORDER BY ").append(orderBy);
        }

        // -1 means no row limit; any other value, 0 included, becomes a RETURN_TOP hint.
        int rows = filter.getTopCommentCount();

        if (rows != -1) {
            dql.append(" ENABLE (RETURN_TOP ").append(rows).append(')');
        }

        return dql.toString();
    }

    /**
     * Comma-joined select list: the filter's attributes in their order, then comment_creator and
     * comment_creation_date appended if absent. Duplicates already in the filter's own list are
     * kept as given.
     */
    private String buildAttributes(ICommentFilter filter) {
        StringBuilder attrbuf = new StringBuilder(0);

        List attrlist = new ArrayList(Arrays.asList(filter.getAttributes()));

        if (!attrlist.contains("comment_creator"))
            attrlist.add("comment_creator");

        if (!attrlist.contains("comment_creation_date")) {
            attrlist.add("comment_creation_date");
        }

        for (Iterator ite = attrlist.iterator(); ite.hasNext();) {
            String attr = (String) ite.next();
            if (attrbuf.length() > 0) {
                attrbuf.append(',');
            }
            attrbuf.append(attr);
        }

        return attrbuf.toString();
    }

    /**
     * Example: bare name "review" and id X give "review_X"; CommentThreadImpl.getTopic depends on
     * this underscore-plus-id suffix.
     */
    public static String makeTopicName(String bareTopicName, IDfId topicid) {
        return bareTopicName + "_" + topicid.toString();
    }

    /**
     * Scans the object's aspect names for dmc_topic_aspect.
     */
    private static boolean hasAspectAttached(IDfSysObject sysObject) throws DfException {
        IDfList aspects = ((IDfSysObjectInternal) sysObject).getAspects();

        for (int i = 0; i < aspects.getCount(); i++)
            if ("dmc_topic_aspect".equals(aspects.get(i)))
                return true;
        return false;
    }

    /**
     * The repository name comes from the object id itself; the caller must release the returned
     * session.
     */
    private IDfSession getSession(IDfId objid) throws DfException {
        String docbasename = DfClient.getLocalClient().getDocbaseNameFromId(objid);
        IDfSessionManager sm = getSessionManager();

        return sm.getSession(docbasename);
    }

    /**
     * Loads the controlling object in its own repository and hands it to the object overload; the
     * session is released before returning.
     */
    private ITopicContainer getImplementation(IDfId ctrlsysobjid) throws DfException {
        if (ctrlsysobjid == null) {
            throw new IllegalArgumentException();
        }

        IDfSession session = null;

        try {
            session = getSession(ctrlsysobjid);

            return getImplementation((IDfSysObject) session.getObject(ctrlsysobjid));
        } finally {
            if (session != null) {
                getSessionManager().release(session);
            }
        }
    }

    /**
     * An object that implements ITopicContainer, as Discussion does, is returned as it is. Any
     * other object gets a new CommentThreadImpl that keeps only its id, so each later call reopens
     * a session and reloads the object.
     */
    private ITopicContainer getImplementation(IDfSysObject controllingOb) throws DfException {
        if (controllingOb == null) {
            throw new IllegalArgumentException();
        }

        if (controllingOb instanceof ITopicContainer) {
            return (ITopicContainer) controllingOb;
        }

        return new CommentManager.CommentThreadImpl(controllingOb.getObjectId());
    }

    /**
     * Topic container for ordinary objects: its topics are hidden objects in /System/Topics named
     * with makeTopicName and reached through dmc_topic_relation children of the controller.
     * m_containerId is its only state.
     */
    private class CommentThreadImpl implements ITopicContainer {
        private IDfId m_containerId;

        private CommentThreadImpl(IDfId containerId) {
            m_containerId = containerId;
        }

        /**
         * A null or already-used name throws IllegalArgumentException before anything is written.
         * Steps run in this order: attach the aspect to the controller, create the topic, then set
         * its name, hidden flag, folder and no full text, then set its ACL from the controller's
         * ACL. The relation is added only after the final save.
         */
        public ITopic createTopic(String name, IDfSysObject controllingOb, boolean continuous) throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                String[] args = {
                    name, controllingOb.getObjectName(), controllingOb.getObjectId().getId()
                };
                DfLogger.debug(this, "createTopic name [{0}] controllingsysobject [{1}-{2}]", args, null);
            }

            if (name == null) {
                throw new IllegalArgumentException();
            }

            if (hasTopic(name)) {
                throw new IllegalArgumentException();
            }

            CommentManager.attachAspect(controllingOb);

            IDfSession session = controllingOb.getSession();

            IDfSysObject topic = (IDfSysObject) session.newObject("dmc_topic");

            // The name carries the new object's id as a suffix, which is what lets getTopic match
            // a bare name.
            topic.setObjectName(CommentManager.makeTopicName(name, topic.getObjectId()));

            topic.setHidden(true);

            topic.link("/System/Topics");

            topic.setFullText(false);

            // When the login user is not the controller's owner, the topic is saved once and then
            // given the controller's owner name before the ACL step.
            if (!session.getLoginUserName().equals(controllingOb.getOwnerName())) {
                topic.save();
                topic.setOwnerName(controllingOb.getOwnerName());
            }

            ((ITopicInternal) topic).initTopicAcl(controllingOb.getACL(), false);
            topic.save();

            // The continuous flag is stored on the relation; the topic's id is already persisted
            // by the save just above.
            controllingOb.addChildRelative("dmc_topic_relation", topic.getObjectId(), null, continuous, null);

            return (ITopic) topic;
        }

        /**
         * Loads the container in its repository and delegates; the session is released even if
         * creation throws.
         */
        public ITopic createTopic(String name, boolean continuous) throws DfException {
            IDfSession session = getSession(m_containerId);
            ITopic topic = null;
            try {
                IDfSysObject sysObj = (IDfSysObject) session.getObject(m_containerId);
                topic = createTopic(name, sysObj, continuous);
            } finally {
                releaseSession(session);
            }
            return topic;
        }

        public ITopic getTopic(String name) throws DfException {
            return getTopic(name, m_containerId);
        }

        private ITopic getTopic(String topicName, IDfId ctrlobjid) throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                String[] args = {
                    topicName, ctrlobjid.getId()
                };
                DfLogger.debug(this, "getTopic name [{0}] parentId [{1}]", args, null);
            }

            IDfSession session = getSession(ctrlobjid);
            try {
                IDfPersistentObject parentSysObj = session.getObject(ctrlobjid);
                IDfCollection col = parentSysObj.getChildRelatives("dmc_topic_relation");

                try {
                    while (col.next()) {
                        IDfId childId = col.getId("child_id");
                        IDfSysObject so = (IDfSysObject) session.getObject(childId);

                        // Example: "review" matches "review_0900ab" because it starts with
                        // "review_" and its last underscore is at index 6, the name's length. "a"
                        // does not match "a_b_0900ab", whose last underscore is at 3. The first
                        // match in relation order is returned, and null if none match.
                        if (so.getObjectName().startsWith(topicName + '_') && so.getObjectName().lastIndexOf('_') == topicName.length()) {
                            return (ITopic) so;
                        }

                    }

                } finally {
                    col.close();
                }
            } finally {
                releaseSession(session);
            }
            return null;
        }

        /**
         * Ids of every dmc_topic_relation child in collection order, with no name or type check.
         */
        public IDfList getTopics() throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                DfLogger.debug(this, "getTopics", null, null);
            }

            IDfList idlist = new DfList();
            IDfSession session = null;
            try {
                session = getSession(m_containerId);
                IDfPersistentObject parentSysObj = session.getObject(m_containerId);
                IDfCollection col = parentSysObj.getChildRelatives("dmc_topic_relation");
                try {
                    while (col.next()) {
                        IDfId childId = col.getId("child_id");
                        idlist.appendId(childId);
                    }
                } finally {
                    col.close();
                }
            } finally {
                releaseSession(session);
            }
            return idlist;
        }

        public boolean hasTopic(String name) throws DfException {
            ITopic topic = getTopic(name);

            if (topic != null) {
                return true;
            }
            return false;
        }

        /**
         * Same not-found handling as the outer variant, but the lookup goes through m_containerId,
         * not through controllingOb.
         */
        public void deleteTopic(String topicName, IDfSysObject controllingOb) throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                String[] args = {
                    topicName, controllingOb.getObjectName(), controllingOb.getObjectId().getId()
                };
                DfLogger.debug(this, "deleteTopic name [{0}] controllingsysobject [{1}-{2}]", args, null);
            }

            if (controllingOb == null) {
                throw new IllegalArgumentException();
            }

            IDfSysObject so = (IDfSysObject) getTopic(topicName);

            if (null != so)
                so.destroy();
            else if (null != controllingOb.getSession().getType("dmc_topic"))
                throw new IllegalArgumentException();
            else
                throw new DfException("DM_DFC_E_CLASS_NOT_FOUND");
        }

        public void deleteTopic(String topicName) throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                DfLogger.debug(this, "deleteTopic name [{0}]", new String[] {topicName}, null);
            }

            IDfSession session = null;
            try {
                session = getSession(m_containerId);
                deleteTopic(topicName, (IDfSysObject) session.getObject(m_containerId));
            } finally {
                releaseSession(session);
            }
        }

        /**
         * The topic must already exist. Its relation is removed before createTopic runs, so
         * createTopic's duplicate check no longer sees it and builds a fresh topic with the same
         * bare name and the new continuous flag.
         */
        public ITopic resetTopic(String topicName, boolean continuous) throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                DfLogger.debug(this, "resetTopic name [{0}]", new String[] {topicName}, null);
            }

            IDfSession session = getSession(m_containerId);
            IDfSysObject sysObj = null;
            try {
                sysObj = (IDfSysObject) session.getObject(m_containerId);

                if (sysObj == null) {
                    throw new IllegalArgumentException();
                }

                IDfSysObject so = (IDfSysObject) getTopic(topicName);

                if (so != null) {
                    sysObj = (IDfSysObject) session.getObject(sysObj.getObjectId());

                    sysObj.removeChildRelative("dmc_topic_relation", so.getObjectId(), null);

                    return createTopic(topicName, sysObj, continuous);
                }
                // Same mapping as deleteTopic: IllegalArgumentException if dmc_topic exists,
                // otherwise a class-not-found DfException.
                if (null != sysObj.getSession().getType("dmc_topic"))
                    throw new IllegalArgumentException();
                else
                    throw new DfException("DM_DFC_E_CLASS_NOT_FOUND");
            } finally {
                releaseSession(session);
            }
        }

        /**
         * Like the outer getComments, but the folder clause always comes from this container.
         */
        public ICommentList getComments(ICommentFilter filter) throws DfException {
            IDfSession session = getSession(m_containerId);

            try {
                String topicsClause = getTopicsQueryClause();
                String dql = CommentManager.this.getDql(filter, topicsClause);

                DfQuery query = new DfQuery();
                query.setDQL(dql);

                IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);

                if (DfLogger.isDebugEnabled(this)) {
                    String[] args = {
                        dql
                    };
                    DfLogger.debug(this, "getComments dql [{0}]", args, null);
                }

                CommentList commentList = new CommentList(coll);
                return commentList;
            } finally {
                releaseSession(session);
            }
        }

        /**
         * A container that is itself a topic gives " FOLDER(ID('<its id>')) ". Otherwise topics t1
         * and t2 give "FOLDER(ID('t1') ) OR FOLDER(ID('t2') ) ". With no topics, a clause naming
         * the null id is used, so the clause is never empty and getDql always writes WHERE.
         */
        public String getTopicsQueryClause() throws DfException {
            if (DfLogger.isDebugEnabled(this)) {
                DfLogger.debug(this, "getTopicsQueryClause", null, null);
            }

            IDfSession session = null;
            try {
                session = getSession(m_containerId);
                IDfSysObject sysObj = (IDfSysObject) session.getObject(m_containerId);
                StringBuilder clause = new StringBuilder(10);

                if (sysObj instanceof ITopic) {
                    clause.append(" FOLDER(ID('").append(m_containerId.toString()).append("')) ");
                } else {
                    IDfList topics = getTopics();
                    if (topics.getCount() == 0) {
                        clause.append("FOLDER(ID('").append(DfId.DF_NULLID.toString()).append("') ) ");
                    }
                    for (int i = 0; i < topics.getCount(); i++) {
                        if (i > 0) {
                            clause.append(" OR ");
                        }

                        clause.append("FOLDER(ID('").append(topics.getId(i).toString()).append("') ) ");
                    }

                }

                return clause.toString();
            } finally {
                if (session != null)
                    releaseSession(session);
            }
        }

        /**
         * Moves only the relation: the topic keeps its object and folder. Its continuous flag is
         * read first and carried to the new relation, and the target gets the aspect after the
         * relation is added.
         */
        public void moveTopic(String topicName, IDfId newctrlobjid) throws DfException {
            if (newctrlobjid == null) {
                throw new IllegalArgumentException();
            }

            if (DfLogger.isDebugEnabled(this)) {
                String[] args = {
                    topicName, newctrlobjid.getId()
                };
                DfLogger.debug(this, "moveTopic name [{0}] targetid [{1}]", args, null);
            }

            IDfSession session = getSession(m_containerId);
            try {
                ITopic topic = getTopic(topicName);
                ITopic newTopic = getTopic(topicName, newctrlobjid);

                // Throws when the name is missing at the source or already taken at the target.
                if ((topic == null) || (newTopic != null)) {
                    throw new IllegalArgumentException();
                }

                IDfSysObject sysObj = (IDfSysObject) session.getObject(m_containerId);
                boolean isContinuous = topic.isTopicContinous();

                sysObj.removeChildRelative("dmc_topic_relation", ((IDfSysObject) topic).getObjectId(), null);

                IDfSysObject newsysObj = (IDfSysObject) session.getObject(newctrlobjid);

                newsysObj.addChildRelative("dmc_topic_relation", ((IDfSysObject) topic).getObjectId(), null,
                    isContinuous, null);

                CommentManager.attachAspect(newsysObj);
            } finally {
                releaseSession(session);
            }
        }
    }

    /**
     * Returns the id of the first dmc_topic whose acl_name equals the ACL's object name, with its
     * quotes escaped for DQL, or DF_NULLID when no row comes back.
     */
    private IDfId getTopic(IDfACL acl) throws DfException {
        StringBuilder dql = new StringBuilder(512);
        dql.append("select r_object_id from dmc_topic where acl_name='")
            .append(DfUtil.escapeQuotedString(acl.getObjectName())).append("'");
        IDfQuery query = new DfQuery();
        query.setDQL(dql.toString());
        IDfCollection results = query.execute(acl.getSession(), IDfQuery.DF_READ_QUERY);
        IDfList objList = new DfList();
        try {
            while (results.next())
                return results.getId("r_object_id");
        } finally {
            results.close();
        }
        return DfId.DF_NULLID;
    }
}
