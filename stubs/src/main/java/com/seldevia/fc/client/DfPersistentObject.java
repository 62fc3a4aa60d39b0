/*
 * Stand-in for the platform's client library: a stored object. save, destroy and revert go
 * through the protected doSave, doDestroy and doRevert hooks that business objects override.
 * An object is new until the docbase holds its id. fetch and revert change the object's state in
 * place, so an aspect instance and the object it was attached to (which share one state) stay one.
 * Attaching or detaching an aspect changes r_aspect_name in that state only: the object's next save
 * stores it. Relations are dm_relation objects, made and destroyed at once. The session runs the protected
 * init hook on each object it makes (new or read from the docbase).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.aspect.IDfAspects;
import com.seldevia.fc.client.aspect.IDfAttachAspectCallback;
import com.seldevia.fc.client.impl.IPersistentObject;
import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public class DfPersistentObject extends DfTypedObject
    implements IDfPersistentObject, IDfPersistentObjectInternal, IDfAspects, IPersistentObject
{
    /** The aspect instance last attached through this instance, and its aspect's name (see saver). */
    private DfPersistentObject attached;
    private String attachedName;

    public void save() throws DfException { saver().doSave(false, null, null); }

    public void destroy() throws DfException { doDestroy(false, null); }

    public void revert() throws DfException { doRevert(false, null); }

    public boolean fetch(String typeName) throws DfException
    {
        ObjectData stored = isNew() ? null : docbase().object(data.id);
        if (stored == null)
            return false;
        data.assign(stored.copy());
        return true;
    }

    public IDfType getType() throws DfException { return getSession().getType(data.type.name); }

    public int getVStamp() throws DfException { return getInt("i_vstamp"); }

    public boolean isNew() { return data.id == null || docbase().object(data.id) == null; }

    /** Whether the object holds changes not stored yet (a new object: always). */
    public boolean isDirty() throws DfException
    {
        return isNew() || !data.sameAs(docbase().object(data.id));
    }

    Docbase docbase() { return ((DfSession) getSession()).docbase(); }

    // Relations

    /** The dm_relation rows (all attributes) of which the object is the parent; a null name: of any name. */
    public IDfCollection getChildRelatives(String relationName) throws DfException
    {
        return relatives("parent_id", relationName);
    }

    /** The dm_relation rows of which the object is the child; a null name: of any name. */
    public IDfCollection getParentRelatives(String relationName) throws DfException
    {
        return relatives("child_id", relationName);
    }

    private IDfCollection relatives(String end, String relationName) throws DfException
    {
        String dql = "select * from dm_relation where " + end + " = '" + data.id + "'";
        if (relationName != null && !relationName.isEmpty())
            dql += " and relation_name = '" + relationName.replace("'", "''") + "'";
        return ((DfSession) getSession()).query(dql);
    }

    /** Makes and saves a relation from this object to the child. */
    public IDfRelation addChildRelative(String relationName, IDfId childId, String childLabel, boolean permanentLink,
                                        String description) throws DfException
    {
        IDfRelation relation = (IDfRelation) getSession().newObject("dm_relation");
        relation.setRelationName(relationName);
        relation.setParentId(getObjectId());
        relation.setChildId(childId);
        relation.setString("child_label", childLabel);
        relation.setPermanentLink(permanentLink);
        relation.setDescription(description);
        relation.save();
        return relation;
    }

    /** Destroys the relations of that name to the child (of that child label, unless null); there must be one. */
    public void removeChildRelative(String relationName, IDfId childId, String childLabel) throws DfException
    {
        String parentId = data.id;
        int removed = 0;
        for (ObjectData r : docbase().objectsOf("dm_relation"))
            if (parentId.equalsIgnoreCase((String) r.get("parent_id"))
                && childId.getId().equalsIgnoreCase((String) r.get("child_id")) && relationName.equals(r.get("relation_name"))
                && (childLabel == null || childLabel.equals(r.get("child_label")))) {
                getSession().getObject(new DfId(r.id)).destroy();
                removed++;
            }
        if (removed == 0)
            throw new DfException("DM_RELATION_E_NOT_FOUND: no relation {0} from {1} to {2}",
                                  new Object[] {relationName, parentId, childId});
    }

    // Aspects

    /**
     * Attaches the aspect: the result is an instance of the aspect's class (from the registry) on this
     * object's state and session, which the session hands out for the id from now on. The aspect is named
     * in r_aspect_name of that state (after those attached before); the object's next save stores it. Until
     * then save and saveLock of this instance run through the aspect instance's doSave, so that its hooks
     * see the save that completes the attach whichever of the two the caller saves.
     */
    public IDfPersistentObject attachAspect(String aspectName) throws DfException
    {
        if (findString("r_aspect_name", aspectName) >= 0)
            throw new DfException("DM_API_E_ASPECT_ATTACHED: aspect {0} is already attached to {1}",
                                  new Object[] {aspectName, data.id});
        DfPersistentObject aspect = BusinessObjects.newAspect(aspectName);
        data.append("r_aspect_name", aspectName);
        aspect.share(this);
        attached = aspect;
        attachedName = aspectName;
        return ((DfSession) getSession()).cache(aspect);
    }

    /** attachAspect(aspectName), then the callback gets the aspect-class object. */
    public void attachAspect(String aspectName, IDfAttachAspectCallback callback) throws DfException
    {
        IDfPersistentObject aspect = attachAspect(aspectName);
        if (callback == null)
            return;
        try {
            callback.doPostAttach(aspect);
        } catch (DfException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DfException(e);
        }
    }

    /** Takes the aspect off r_aspect_name of the object's state (the next save stores it). */
    public void detachAspect(String aspectName) throws DfException
    {
        if (findString("r_aspect_name", aspectName) < 0)
            throw new DfException("DM_API_E_ASPECT_NOT_ATTACHED: aspect {0} is not attached to {1}",
                                  new Object[] {aspectName, data.id});
        data.values("r_aspect_name").remove(aspectName);
        ((DfSession) getSession()).forget(data.id);
    }

    /** The names (String) of the attached aspects, as r_aspect_name holds them (none for a type without it). */
    public IDfList getAspects() throws DfException
    {
        IDfList aspects = new DfList();
        for (int i = 0; hasAttr("r_aspect_name") && i < getValueCount("r_aspect_name"); i++)
            aspects.append(getRepeatingString("r_aspect_name", i));
        return aspects;
    }

    /**
     * The instance whose doSave a save of this one runs: the aspect instance attached through this one while
     * that aspect is attached and not stored yet, else this one.
     */
    DfPersistentObject saver()
    {
        if (attached != null && data.values("r_aspect_name").contains(attachedName)) {
            ObjectData stored = isNew() ? null : docbase().object(data.id);
            if (stored == null || !stored.values("r_aspect_name").contains(attachedName))
                return attached;
        }
        attached = null;
        attachedName = null;
        return this;
    }

    // Hooks

    /** Run by the session when it makes the object: a new one, or one read from the docbase. */
    protected void init() throws DfException
    {
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        docbase().checkUniqueIndex(data);
        docbase().store(data);
    }

    protected void doDestroy(boolean force, Object[] extendedArgs) throws DfException
    {
        if (!isNew())
            docbase().remove(data.id);
    }

    /** Takes back the stored state; aclOnly: only acl_name and acl_domain. A new object stays as it is. */
    protected void doRevert(boolean aclOnly, Object[] extendedArgs) throws DfException
    {
        if (isNew())
            return;
        ObjectData stored = docbase().object(data.id).copy();
        if (!aclOnly)
            data.assign(stored);
        else
            for (String attr : new String[] {"acl_name", "acl_domain"})
                if (hasAttr(attr))
                    data.set(attr, stored.get(attr));
    }
}
