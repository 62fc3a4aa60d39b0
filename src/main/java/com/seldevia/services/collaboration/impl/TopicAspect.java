/*
 * Makes a repository object carry its topics, which are the child objects of its
 * "dmc_topic_relation" relations, through edits, saves, copies, deletes and full-text export.
 * Topics are loaded once into the m_objects cache, and m_aclChanged records any call that may
 * change access rights. On save, when that flag is set, the object is the latest version and it
 * has topics, the base save and a privileged push of the object's ACL to every topic run inside
 * one TransactionObject. Save and revert both reset the flag and empty the cache, so the next
 * access reloads topics from the repository.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.fulltext.internal.IDfFtExportContext;
import com.seldevia.fc.client.security.DfPrivilegedExceptionActionInRole;
import com.seldevia.fc.client.security.DfRoleSpec;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.collaboration.priv.ITopicInternal;
import com.seldevia.services.collaboration.shared.TransactionObject;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TopicAspect extends DfSysObject
{

    public TopicAspect()
    {
        // An empty list means "not yet loaded" to getTopicObjects, so an object with no topics
        // queries its relations again on every call.
        m_objects = new LinkedList();
        m_aclChanged = false;
    }

    /**
     * Attributes in m_overridenAttributes are copied onto every cached topic, and all but
     * a_controlling_app mark the ACL as changed. Other attributes only set the flag when they are
     * one of the three permit fields. For example, setString("owner_name", "x") sets the owner on
     * each topic and the flag, while setString("a_controlling_app", v) copies the value but leaves
     * the flag alone.
     */
    public void setString(String attrName, String value)
        throws DfException
    {
        // The base value is set first, so if a topic update throws, the parent keeps the new
        // value.
        super.setString(attrName, value);
        if(!m_overridenAttributes.contains(attrName))
        {
            if(attrName.equals("world_permit") || attrName.equals("group_permit") || attrName.equals("owner_permit"))
                m_aclChanged = true;
        } else
        {
            for(Iterator iterator = getTopicObjects().iterator(); iterator.hasNext();)
            {
                IDfSysObject topic = (IDfSysObject)iterator.next();
                topic.setString(attrName, value);
            }

            if(!attrName.equals("a_controlling_app"))
                m_aclChanged = true;
        }
    }

    /**
     * This override and the ACL setters below each call the base method first, then set
     * m_aclChanged so that doSave pushes the ACL to the topics. If the base call throws, the flag
     * keeps its old value.
     */
    public void revokePermit(IDfPermit permit)
        throws DfException
    {
        super.revokePermit(permit);
        m_aclChanged = true;
    }

    public void grantPermit(IDfPermit permit)
        throws DfException
    {
        super.grantPermit(permit);
        m_aclChanged = true;
    }

    public void grant(String accessorName, int accessorPermit, String extendedPermission)
        throws DfException
    {
        super.grant(accessorName, accessorPermit, extendedPermission);
        m_aclChanged = true;
    }

    public void revoke(String accessorName, String extendedPermission)
        throws DfException
    {
        super.revoke(accessorName, extendedPermission);
        m_aclChanged = true;
    }

    public void setACLDomain(String aclDomain)
        throws DfException
    {
        super.setACLDomain(aclDomain);
        m_aclChanged = true;
    }

    public void setACLName(String aclName)
        throws DfException
    {
        super.setACLName(aclName);
        m_aclChanged = true;
    }

    protected void doDestroy(boolean force, Object extendedArgs[])
        throws DfException
    {
        getObjectId();
        // The topic list is built while the object still exists, before the base destroy removes
        // it.
        List topics = getTopicObjects();
        super.doDestroy(force, extendedArgs);
        Iterator iterator = topics.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            IDfSysObject topic = (IDfSysObject)iterator.next();
            // A topic is destroyed only when canDestroy finds no dmc_topic_relation row still
            // pointing at it. A failure on one topic is ignored so the loop goes on to the rest.
            if(canDestroy(topic.getObjectId()))
                try
                {
                    topic.destroy();
                }
                catch(DfException e) { /* do nothing */ }
        } while(true);
    }

    protected void doDestroyAllVersions(Object extendedArgs[])
        throws DfException
    {
        // Topic ids are gathered across every version through the chronicle id before the versions
        // are removed. Each one is then destroyed without the reference count check that doDestroy
        // applies.
        IDfList topicIds = getTopicForAllVersions(getChronicleId().toString());
        super.doDestroyAllVersions(extendedArgs);
        for(int i = 0; i < topicIds.getCount(); i++)
        {
            IDfId topicId = (IDfId)topicIds.get(i);
            ITopic topic = (ITopic)getSession().getObject(topicId);
            try
            {
                ((IDfSysObject)topic).destroy();
            }
            catch(DfException e) { /* do nothing */ }
        }

    }

    protected void doUseACL(String aclType, Object extendedArgs[])
        throws DfException
    {
        super.doUseACL(aclType, extendedArgs);
        m_aclChanged = true;
    }

    protected void doRevert(boolean aclOnly, Object extendedArgs[])
        throws DfException
    {
        // Besides the base revert, the cached topics are reverted so that attribute values copied
        // onto them by setString are dropped. Clearing the cache then forces a reload.
        super.doRevert(aclOnly, extendedArgs);
        m_aclChanged = false;
        for(Iterator iterator = m_objects.iterator(); iterator.hasNext();)
        {
            IDfSysObject topic = (IDfSysObject)iterator.next();
            topic.revert();
        }

        m_objects.clear();
    }

    protected void doSave(boolean saveLock, String versionLabel, Object extendedArgs[])
        throws DfException
    {
        // Any one of the three conditions being false sends the call to a plain base save, with no
        // ACL propagation.
        if(m_aclChanged && getLatestFlag() && !getTopicObjects().isEmpty())
            TransactionObject.execute(getSession(), new TransactionObject() {

                public Object execute()
                    throws DfException
                {
                    doSuperSave(saveLock, versionLabel, extendedArgs);
                    return null;
                }
            });
        else
            super.doSave(saveLock, versionLabel, extendedArgs);
        // Reset on both paths, so the next save only propagates again after a new ACL-changing
        // call.
        m_aclChanged = false;
        m_objects.clear();
    }

    /**
     * Runs the base save and then updates each topic in the dcs_privileged_users role. A
     * DfException thrown inside the privileged action is rethrown as it is, and any other
     * exception is wrapped in a new DfException.
     */
    private void doSuperSave(boolean saveLock, String versionLabel, Object extendedArgs[])
        throws DfException
    {
        super.doSave(saveLock, versionLabel, extendedArgs);
        try
        {
            AccessController.doPrivileged(new DfPrivilegedExceptionActionInRole(new DfRoleSpec(new String[] {
                DCS_PRIVILEGED_USERS
            }), true, new PrivilegedExceptionAction() {

                public Object run()
                    throws DfException
                {
                    progateChangesToTopics();
                    return null;
                }
            }));
        }
        catch(PrivilegedActionException privilegedActionException)
        {
            Exception exception = privilegedActionException.getException();
            if(exception instanceof DfException)
                throw (DfException)exception;
            else
                throw new DfException(exception);
        }
    }

    /**
     * Each topic of the source object is renamed, re-owned and re-ACLed in memory, saved as a new
     * object related to the copy, and then reverted so the source topic keeps its stored values.
     */
    protected IDfId doSaveAsNew(boolean shareContent, boolean copyRelations, Object extendedArgs[])
        throws DfException
    {
        IDfId newId = super.doSaveAsNew(shareContent, copyRelations, extendedArgs);
        IDfSysObject newObject = (IDfSysObject)getSession().getObject(newId);
        for(Iterator iterator = getTopicObjects().iterator(); iterator.hasNext();)
        {
            IDfSysObject topic = (IDfSysObject)iterator.next();
            String topicName = topic.getObjectName();
            boolean continuous = ((ITopic)topic).isTopicContinous();
            // For a continuous topic, the relation from the copy to the source's topic is removed
            // before the copy's own topic is attached.
            if(continuous)
                newObject.removeChildRelative("dmc_topic_relation", topic.getObjectId(), null);
            // The name keeps everything before its last underscore and replaces the rest with the
            // new object id, e.g. "notes_A" becomes "notes_" plus the copy's id. A name without
            // "_" makes lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
            String prefix = topicName.substring(0, topicName.lastIndexOf("_"));
            topicName = prefix + "_" + newObject.getObjectId();
            topic.setObjectName(topicName);
            topic.setOwnerName(newObject.getOwnerName());
            ((ITopicInternal)topic).initTopicAcl(newObject.getACL(), true);
            newObject.addChildRelative("dmc_topic_relation", topic.saveAsNew(false), null, continuous, null);
            topic.revert();
        }

        CommentManager.attachAspect(newObject);
        return newId;
    }

    /**
     * Gives every cached topic the parent's current ACL and saves each topic one at a time.
     */
    private void progateChangesToTopics()
        throws DfException
    {
        IDfACL acl = getACL();
        for(Iterator iterator = getTopicObjects().iterator(); iterator.hasNext();)
        {
            IDfSysObject topic = (IDfSysObject)iterator.next();
            ((ITopicInternal)topic).initTopicAcl(acl, true);
            topic.save();
        }

    }

    /**
     * Selects the distinct child ids of dmc_topic_relation rows whose parent is any sysobject
     * sharing the chronicle id, so topics of all versions are found. The chronicle id is
     * concatenated into the DQL text, and a query with no rows yields an empty list.
     */
    private IDfList getTopicForAllVersions(String chronicleId)
        throws DfException
    {
        IDfCollection collection = null;
        DfList topicIds = null;
        try
        {
            IDfQuery query = new DfQuery();
            String selectClause = "select distinct(dm_relation.child_id) from dm_relation where ";
            String whereClause = "parent_id in (select r_object_id from dm_sysobject where i_chronicle_id = '";
            query.setDQL(selectClause + whereClause + chronicleId + "') " + "and relation_name" + "=" + "'" + "dmc_topic_relation" + "'");
            collection = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
            topicIds = new DfList();
            for(; collection.next(); topicIds.append(collection.getId("child_id"))) { }
        }
        finally
        {
            if(collection != null)
                collection.close();
        }
        return topicIds;
    }

    /**
     * Counts the dmc_topic_relation rows whose child is the topic. It returns true when the count
     * is zero or no row comes back.
     */
    private boolean canDestroy(IDfId topicId)
        throws DfException
    {
        boolean result = true;
        String selectClause = "select count(dm_relation.parent_id) as topic_count from dm_relation where ";
        String whereClause = "child_id " + " = '" + topicId.toString() + "' ";
        String dql = selectClause + whereClause;
        dql = dql + "and dm_relation.relation_name = " + "'" + "dmc_topic_relation" + "'";
        IDfQuery query = new DfQuery();
        query.setDQL(dql);
        IDfCollection collection = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
        try
        {
            // Another parent still references the topic
            if(collection.next() && collection.getInt("topic_count") > 0)
                result = false;
        }
        finally
        {
            collection.close();
        }
        return result;
    }

    /**
     * After the base export, and only when full text is enabled, finds or creates the first
     * dmftdoc element and a dmftcustom element inside it. It then appends one topic element per
     * enabled topic.
     */
    protected void customExportForIndexing(IDfFtExportContext context)
        throws DfException
    {
        super.customExportForIndexing(context);
        Document document = context.getDocument();
        if(!getFullText())
            return;
        Element docElement = null;
        // getElementsByTagName searches all descendants, and item(0) is the first match in
        // document order.
        NodeList docNodes = document.getElementsByTagName("dmftdoc");
        if(docNodes.getLength() > 0)
            docElement = (Element)docNodes.item(0);
        if(docElement == null)
        {
            docElement = document.createElement("dmftdoc");
            // The new dmftdoc element is added directly under the document node.
            document.appendChild(docElement);
        }
        Element customElement = null;
        NodeList customNodes = docElement.getElementsByTagName("dmftcustom");
        if(customNodes.getLength() > 0)
            customElement = (Element)customNodes.item(0);
        if(customElement == null)
        {
            customElement = document.createElement("dmftcustom");
            docElement.appendChild(customElement);
        }
        List topics = getTopicObjects();
        for(int i = 0; i < topics.size(); i++)
        {
            ITopic topic = (ITopic)topics.get(i);
            if(!topic.getIsDisabled())
            {
                Element topicElement = document.createElement("topic");
                // Each returned entry is read as a typed object only for its r_object_id, and the
                // full comment is then loaded by that id.
                IDfList comments = topic.getComments("r_object_id", null, null);
                for(int j = 0; j < comments.getCount(); j++)
                {
                    IDfId commentId = ((IDfTypedObject)comments.get(j)).getId("r_object_id");
                    IComment comment = (IComment)getSession().getObject(commentId);
                    Object parent = getSession().getObject(comment.getParentId());
                    // A comment whose parent cannot be loaded is left out of the export.
                    if(parent != null)
                    {
                        // Each comment becomes a comment element holding title, creator and
                        // content in that order, each text element marked with dmtype "dmstring".
                        Element titleElement = document.createElement("title");
                        Element commentElement = document.createElement("comment");
                        Element creatorElement = document.createElement("creator");
                        creatorElement.appendChild(document.createTextNode(((IDfSysObject)comment).getOwnerName()));
                        creatorElement.setAttribute("dmtype", "dmstring");
                        Element contentElement = document.createElement("content");
                        contentElement.appendChild(document.createTextNode(comment.getBody().getContentAsText()));
                        contentElement.setAttribute("dmtype", "dmstring");
                        titleElement.appendChild(document.createTextNode(comment.getTitle()));
                        titleElement.setAttribute("dmtype", "dmstring");
                        commentElement.appendChild(titleElement);
                        commentElement.appendChild(creatorElement);
                        commentElement.appendChild(contentElement);
                        topicElement.appendChild(commentElement);
                    }
                }

                // Disabled topics get no element at all, but an enabled topic is appended even
                // when none of its comments qualified.
                customElement.appendChild(topicElement);
            }
        }

    }

    /**
     * Fills the cache from the child relatives of the dmc_topic_relation relation on first use and
     * closes the collection even if loading fails. It returns the live cached list, so setString,
     * save and revert all act on these same topic instances.
     */
    private List getTopicObjects()
        throws DfException
    {
        if(m_objects.isEmpty())
        {
            IDfCollection childRelatives = getChildRelatives("dmc_topic_relation");
            try
            {
                for(; childRelatives.next(); m_objects.add((IDfSysObject)getSession().getObject(childRelatives.getId("child_id")))) { }
            }
            finally
            {
                childRelatives.close();
            }
        }
        return m_objects;
    }

    /**
     * Builds the sorted set of attribute names that setString mirrors onto topics.
     */
    private static Set newStringAttrib()
    {
        Set set = new TreeSet();
        set.add("owner_name");
        set.add("group_name");
        set.add("a_controlling_app");
        return set;
    }

    private List m_objects;
    /**
     * Set by ACL-changing calls and by mirrored setString calls, read by doSave, and cleared by
     * doSave and doRevert.
     */
    private boolean m_aclChanged;
    private static Set m_overridenAttributes = newStringAttrib();
    private static String DCS_PRIVILEGED_USERS = "dcs_privileged_users";

}
