/*
 * A folder subtype that is its own topic container. Its topics are visible, full-text dmc_topic
 * objects linked straight into the discussion folder, stored under their bare names and found by
 * folder(id(...)) queries. Comment queries cover its first folder path and everything below it,
 * and resetting a topic always throws.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfFolder;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.priv.ITopicContainer;
import com.seldevia.services.collaboration.shared.IDfBusinessObjectImpl;

public class Discussion extends DfFolder implements ITopicContainer, IDfBusinessObject {
    public String getVendorString() {
        return "EMC|Documentum";
    }

    public String getVersion() {
        return "7.1.0000.0125";
    }

    public boolean isCompatible(String apiVersion) {
        return IDfBusinessObjectImpl.isCompatible(apiVersion);
    }

    /**
     * Only the exact string "discussion" is supported.
     */
    public boolean supportsFeature(String feature) {
        return feature.equals("discussion");
    }

    /**
     * A null name or a name already in the discussion throws a DfException with a message key. The
     * topic keeps its bare name, with no id suffix, and is linked by this folder's id, saved with
     * full text enabled and with the ACL mode "FOLDER".
     */
    public ITopic createTopic(String name, boolean isContinuous) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                getObjectName(), getObjectId().getId(), name
            };
            DfLogger.debug(this, "createTopic Discussion [{0}-{1}] - name [{2}] ", args, null);
        }

        ITopic topic = null;

        if (name == null) {
            throw new DfException("DMC_TOPIC_E_HAS_NO_NAME");
        }

        if (getTopic(name) != null) {
            throw new DfException("DMC_TOPIC_E_MUST_HAVE_UNIQUE_NAME");
        }

        IDfSysObject so = (IDfSysObject) getSession().newObject("dmc_topic");

        so.setObjectName(name);

        so.setHidden(false);

        so.link(getObjectId().toString());

        so.setFullText(true);

        so.useACL("FOLDER");

        so.save();

        return (ITopic) so;
    }

    /**
     * A name that matches no topic is ignored without error.
     */
    public void deleteTopic(String name) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                getObjectName(), getObjectId().getId(), name
            };
            DfLogger.debug(this, "deleteTopic Discussion [{0}-{1}] - name [{2}] ", args, null);
        }

        IDfSysObject topic = (IDfSysObject) getTopic(name);

        if (topic != null) {
            topic.destroy();
        }
    }

    /**
     * Throws DMC_DISCUSSION_E_NOT_FOUND with name and discussion name when the topic is absent. It
     * links to the target and saves before unlinking from this discussion and saving again, so the
     * topic is never left in no folder.
     */
    public void moveTopic(String name, IDfId targetctrlsysobjid) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                getObjectName(), getObjectId().getId(), name, targetctrlsysobjid.getId()
            };
            DfLogger.debug(this, "moveTopic Discussion [{0}-{1}] - name [{2}] targetid [{3}]", args, null);
        }

        IDfSysObject topic = (IDfSysObject) getTopic(name);

        if (topic == null) {
            Object[] args = {
                name, getObjectName()
            };
            throw new DfException("DMC_DISCUSSION_E_NOT_FOUND", args);
        }

        topic.link(targetctrlsysobjid.toString());
        topic.save();

        topic.unlink(getObjectId().toString());
        topic.save();
    }

    /**
     * Always throws, naming the method and this class in the message arguments.
     */
    public ITopic resetTopic(String name, boolean isContinuous) throws DfException {
        Object[] args = {
            "resetTopic", Discussion.class.getName()
        };
        throw new DfException("DMC_DISCUSSION_E_METHOD_NOT_SUPPORTED", args);
    }

    /**
     * Uses only the first folder path, with quotes escaped; DESCEND makes the clause match
     * comments in subfolders, such as topic folders, and not just direct children.
     */
    public String getTopicsQueryClause() throws DfException {
        StringBuilder clause = new StringBuilder(10);

        clause.append("FOLDER(").append("'").append(DfUtil.escapeQuotedString(getFolderPath(0))).append("', DESCEND)");

        return clause.toString();
    }

    /**
     * Example: name "x" gives the qualification "dmc_topic where folder(id('<this id>')) and
     * object_name = 'x'"; a null result means no such topic and is what hasTopic tests.
     */
    public ITopic getTopic(String name) throws DfException {
        if (DfLogger.isDebugEnabled(this)) {
            String[] args = {
                getObjectName(), getObjectId().getId(), name
            };
            DfLogger.debug(this, "getTopic Discussion [{0}-{1}] - name [{2}] ", args, null);
        }

        StringBuilder where = new StringBuilder("dmc_topic where folder(id('");

        where.append(getObjectId()).append("')) and object_name = '").append(DfUtil.escapeQuotedString(name))
            .append("'");

        IDfTypedObject tpo = getSession().getObjectByQualification(where.toString());

        return (ITopic) tpo;
    }

    /**
     * Ids of the topics directly in this folder, inserted at increasing positions so the list
     * keeps query order.
     */
    public IDfList getTopics() throws DfException {
        StringBuilder dql = new StringBuilder("Select r_object_id from dmc_topic where folder(id('");

        dql.append(getObjectId()).append("'))");

        if (DfLogger.isDebugEnabled(this)) {
            String[] fmtags = {
                getObjectName(), getObjectId().getId(), dql.toString()
            };
            DfLogger.debug(this, "getTopics Discussion [{0}-{1}] - dql [{2}] ", fmtags, null);
        }

        IDfCollection coll = null;
        IDfSession session = null;
        IDfList idlist = new DfList();

        try {
            session = getSession();

            IDfQuery query = new DfQuery();
            query.setDQL(dql.toString());

            coll = query.execute(session, IDfQuery.DF_READ_QUERY);

            int count = 0;
            while (coll.next()) {
                idlist.insertId(count++, coll.getTypedObject().getId("r_object_id"));
            }
        } finally {
            if (coll != null)
                coll.close();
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
}
