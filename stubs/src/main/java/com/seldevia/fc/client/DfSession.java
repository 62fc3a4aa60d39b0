/*
 * Stand-in for the platform's client library: a session bound to a docbase by name and
 * to its login user. Objects are created through the business-object registry (the class of
 * the object's type or of its nearest super type).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.Dql;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

class DfSession implements IDfSession
{
    private final DfSessionManager manager;
    private final Docbase docbase;
    private final String user;

    DfSession(DfSessionManager manager, Docbase docbase, String user) throws DfException
    {
        this.manager = manager;
        this.docbase = docbase;
        this.user = user;
        docbase.user(user);
    }

    Docbase docbase() { return docbase; }

    IDfCollection query(String dql) throws DfException
    {
        return new DfCollection(this, Dql.execute(docbase, user, dql));
    }

    public String getDocbaseName() { return docbase.name; }

    public String getDocbaseId() { return Integer.toString(docbase.docbaseId); }

    public String getLoginUserName() { return user; }

    public IDfSessionManager getSessionManager() { return manager; }

    public IDfUser getUser(String userName) throws DfException
    {
        return (IDfUser) getObjectByQualification("dm_user where user_name = '"
            + (userName == null ? user : userName).replace("'", "''") + "'");
    }

    public IDfGroup getGroup(String groupName) throws DfException
    {
        return (IDfGroup) getObjectByQualification("dm_group where group_name = '" + groupName.replace("'", "''") + "'");
    }

    public IDfType getType(String typeName) throws DfException
    {
        return docbase.type(typeName) == null ? null
            : (IDfType) getObjectByQualification("dm_type where name = '" + typeName.toLowerCase() + "'");
    }

    public IDfPersistentObject newObject(String typeName) throws DfException
    {
        return object(docbase.newObject(typeName), true);
    }

    public IDfPersistentObject getObject(IDfId id) throws DfException
    {
        ObjectData data = docbase.object(id.getId());
        if (data == null)
            throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {id.getId()});
        return object(data.copy(), false);
    }

    public IDfPersistentObject getObjectByQualification(String qualification) throws DfException
    {
        IDfId id = getIdByQualification(qualification);
        return id.isNull() ? null : getObject(id);
    }

    public IDfId getIdByQualification(String qualification) throws DfException
    {
        Dql.Result result = Dql.execute(docbase, user, "select r_object_id from " + qualification);
        return result.rows.isEmpty() ? DfId.DF_NULLID : new DfId((String) result.rows.get(0).get("r_object_id"));
    }

    public IDfPersistentObject getObjectByPath(String path) throws DfException
    {
        ObjectData data = docbase.objectByPath(path);
        return data == null ? null : getObject(new DfId(data.id));
    }

    public IDfFolder getFolderByPath(String path) throws DfException
    {
        IDfPersistentObject o = getObjectByPath(path);
        return o instanceof IDfFolder ? (IDfFolder) o : null;
    }

    private IDfPersistentObject object(ObjectData data, boolean isNew) throws DfException
    {
        DfPersistentObject o = BusinessObjects.newTypedObject(data.type);
        o.init(this, data);
        o.isNew = isNew;
        return o;
    }

    public void beginTrans() throws DfException { manager.beginTransaction(); }

    public void commitTrans() throws DfException { manager.commitTransaction(); }

    public void abortTrans() throws DfException { manager.abortTransaction(); }

    public boolean isTransactionActive() { return manager.isTransactionActive(); }
}
