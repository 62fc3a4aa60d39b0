/*
 * Stand-in for the platform's client library: a stored object. save, destroy and revert go
 * through the protected doSave, doDestroy and doRevert hooks that business objects override.
 * An object is new until the docbase holds its id. fetch and revert change the object's state in
 * place, so an aspect instance and the object it was attached to (which share one state) stay one.
 * Relations are dm_relation objects, made and destroyed at once.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public class DfPersistentObject extends DfTypedObject implements IDfPersistentObject, IDfPersistentObjectInternal
{
    public void save() throws DfException { doSave(false, null, null); }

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
        int removed = 0;
        for (ObjectData r : docbase().objectsOf("dm_relation"))
            if (data.id.equals(r.get("parent_id")) && childId.getId().equals(r.get("child_id"))
                && relationName.equals(r.get("relation_name"))
                && (childLabel == null || childLabel.equals(r.get("child_label")))) {
                getSession().getObject(new DfId(r.id)).destroy();
                removed++;
            }
        if (removed == 0)
            throw new DfException("DM_RELATION_E_NOT_FOUND: no relation {0} from {1} to {2}",
                                  new Object[] {relationName, data.id, childId.getId()});
    }

    // Aspects

    /**
     * Attaches the aspect: the result is an instance of the aspect's class (from the registry) on this
     * object's state and session. The aspect is named in r_aspect_name; for a saved object the server
     * records it at once (only r_aspect_name), for a new one the first save does.
     */
    public IDfPersistentObject attachAspect(String aspectName) throws DfException
    {
        if (findString("r_aspect_name", aspectName) >= 0)
            throw new DfException("DM_API_E_ASPECT_ATTACHED: aspect {0} is already attached to {1}",
                                  new Object[] {aspectName, data.id});
        DfPersistentObject aspect = BusinessObjects.newAspect(aspectName);
        changeAspects(aspectName, true);
        aspect.share(this);
        return ((DfSession) getSession()).cache(aspect);
    }

    /** Takes the aspect off (r_aspect_name), at once for a saved object. */
    public void detachAspect(String aspectName) throws DfException
    {
        if (findString("r_aspect_name", aspectName) < 0)
            throw new DfException("DM_API_E_ASPECT_NOT_ATTACHED: aspect {0} is not attached to {1}",
                                  new Object[] {aspectName, data.id});
        changeAspects(aspectName, false);
        ((DfSession) getSession()).forget(data.id);
    }

    private void changeAspects(String aspectName, boolean attach) throws DfException
    {
        attr("r_aspect_name");
        ObjectData stored = isNew() ? null : docbase().object(data.id).copy();
        for (ObjectData o : stored == null ? List.of(data) : List.of(data, stored)) {
            if (attach)
                o.append("r_aspect_name", aspectName);
            else
                o.values("r_aspect_name").remove(aspectName);
        }
        if (stored != null) {
            docbase().store(stored);
            data.set("i_vstamp", stored.get("i_vstamp"));
        }
    }

    // Hooks

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        docbase().store(data);
    }

    protected void doDestroy(boolean force, Object[] extendedArgs) throws DfException
    {
        if (!isNew())
            docbase().remove(data.id);
    }

    protected void doRevert(boolean aclOnly, Object[] extendedArgs) throws DfException
    {
        if (!isNew())
            data.assign(docbase().object(data.id).copy());
    }
}
