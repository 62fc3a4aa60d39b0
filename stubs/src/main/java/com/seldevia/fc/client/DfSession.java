/*
 * Stand-in for the platform's client library: a session bound to a docbase by name and
 * to its login user. Objects are created through the business-object registry (the class of
 * an attached aspect, else of the object's type or of its nearest super type). The session
 * collects its messages (severity and text) until getMessage reads them. Each object it makes (newObject,
 * and getObject when it reads the stored state anew) runs the object's init hook once it is cached.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.client.impl.docbase.Dql;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.client.impl.docbase.ServerMethods;
import com.seldevia.fc.client.impl.docbase.TypeDef;
import com.seldevia.fc.client.impl.docbase.WorkflowEngine;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class DfSession implements IDfSession
{
    /** The docbase owner; the seed files are run as this user. */
    static final String DOCBASE_OWNER = Docbase.DOCBASE_OWNER;
    static final String SERVER_VERSION = "6.6.0.000  Linux.Oracle";

    private final DfSessionManager manager;
    private final Docbase docbase;
    private final String user;
    private final List<Object[]> messages = new ArrayList<>();
    /** The objects handed out, by id (see getObject). */
    private final Map<String, DfPersistentObject> objects = new HashMap<>();
    /** The sessions made so far in the process: a session's id is "s" and its number. */
    private static final AtomicInteger SESSIONS = new AtomicInteger();
    private final String sessionId = "s" + SESSIONS.getAndIncrement();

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

    public String getDocbaseOwnerName() { return DOCBASE_OWNER; }

    public String getServerVersion() { return SERVER_VERSION; }

    public IDfSessionManager getSessionManager() { return manager; }

    public String getSessionId() { return sessionId; }

    /** The dm_user of that name; for a group without one, a new (unsaved) dm_user of the group's name. */
    public IDfUser getUser(String userName) throws DfException
    {
        String name = userName == null ? user : userName;
        IDfUser u = (IDfUser) getObjectByQualification("dm_user where user_name = '" + name.replace("'", "''") + "'");
        if (u == null && getGroup(name) != null) {
            ObjectData data = docbase.newObject("dm_user");
            data.set("user_name", name);
            data.set("r_is_group", true);
            u = (IDfUser) object(data, false);
        }
        return u;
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

    public IDfFormat getFormat(String formatName) throws DfException
    {
        return (IDfFormat) getObjectByQualification("dm_format where name = '" + formatName.replace("'", "''") + "'");
    }

    public IDfRelationType getRelationType(String relationName) throws DfException
    {
        return (IDfRelationType) getObjectByQualification("dm_relation_type where relation_name = '"
                                                          + relationName.replace("'", "''") + "'");
    }

    public IDfPersistentObject newObject(String typeName) throws DfException
    {
        return object(docbase.newObject(typeName), true);
    }

    /**
     * As the client library's object cache: the object this session handed out before, while it is not yet
     * stored or its stored state is unchanged since (same i_vstamp); else the stored object, read anew. A content
     * object (a view of its parents' contents, see Docbase) is read anew each time.
     */
    public IDfPersistentObject getObject(IDfId id) throws DfException
    {
        ObjectData data = docbase.object(id.getId());
        DfPersistentObject cached = objects.get(id.getId().toLowerCase());
        if (cached != null && (data == null ? cached.isNew() && !docbase.wasRemoved(id.getId())
                : !cached.isNew() && data.get("i_vstamp").equals(cached.data.get("i_vstamp"))))
            return cached;
        if (data == null)
            throw new DfIdNotFoundException("DM_API_E_EXIST: no object with id {0}", new Object[] {id.getId()});
        return object(data.copy(), !data.type.isSubTypeOf("dmr_content"));
    }

    /** getObject reads the object anew from now on (its class may have changed). */
    void forget(String id)
    {
        objects.remove(id);
    }

    /** The object getObject hands out for its id from now on. */
    DfPersistentObject cache(DfPersistentObject object)
    {
        objects.put(object.data.id, object);
        return object;
    }

    public IDfPersistentObject getObjectWithCaching(IDfId id, String typeName, String className, String currencyCheck,
                                                    boolean persistentCache, boolean sharedCache) throws DfException
    {
        return getObject(id);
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

    /** The r_folder_path values of the folders the stored object is linked in. */
    public IDfEnumeration getObjectPaths(IDfId objectId) throws DfException
    {
        ObjectData o = docbase.object(objectId.getId());
        if (o == null)
            throw new DfIdNotFoundException("DM_API_E_EXIST: no object with id {0}", new Object[] {objectId.getId()});
        List<IDfObjectPath> paths = new ArrayList<>();
        for (Object folderId : o.type.attr("i_folder_id") == null ? List.of() : o.values("i_folder_id")) {
            ObjectData folder = docbase.object(folderId.toString());
            for (Object path : folder == null ? List.of() : folder.values("r_folder_path"))
                paths.add(path::toString);
        }
        Iterator<IDfObjectPath> it = paths.iterator();
        return new IDfEnumeration()
        {
            public boolean hasMoreElements() { return it.hasNext(); }

            public Object nextElement() { return it.next(); }
        };
    }

    public IDfTypedObject getDocbaseConfig() throws DfException
    {
        return getObjectByQualification("dm_docbase_config");
    }

    /** The client's settings: dfc.cache.dir is the system property of that name, else the temporary folder. */
    public IDfTypedObject getClientConfig()
    {
        TypeDef type = new TypeDef("dm_client_config", null, null);
        type.addAttr("dfc.cache.dir", TypeDef.STRING, false);
        ObjectData data = new ObjectData(null, type);
        data.set("dfc.cache.dir", System.getProperty("dfc.cache.dir", System.getProperty("java.io.tmpdir")));
        DfTypedObject config = new DfTypedObject();
        config.bind(this, data);
        return config;
    }

    /** A new object of the data, cached (see getObject) before its init hook runs when cached is set. */
    private IDfPersistentObject object(ObjectData data, boolean cached) throws DfException
    {
        DfPersistentObject o = BusinessObjects.newObject(data);
        o.bind(this, data);
        if (cached)
            cache(o);
        o.init();
        return o;
    }

    public void beginTrans() throws DfException
    {
        manager.beginTransaction();
        manager.enlist(docbase);
    }

    public void commitTrans() throws DfException { manager.commitTransaction(); }

    public void abortTrans() throws DfException { manager.abortTransaction(); }

    public boolean isTransactionActive() { return manager.isTransactionActive(); }

    public String resolveAlias(IDfId scopeId, String alias) throws DfException
    {
        if (alias == null || !alias.startsWith("%"))
            return alias;
        String name = alias.substring(1);
        ObjectData set = null;
        int dot = name.indexOf('.');
        if (dot >= 0) {
            for (ObjectData o : docbase.objectsOf("dm_alias_set"))
                if (name.substring(0, dot).equalsIgnoreCase((String) o.get("object_name")))
                    set = o;
            name = name.substring(dot + 1);
        } else {
            String setId = scopeId == null || scopeId.isNull() ? null : aliasSetId(scopeId.getId());
            set = docbase.object(setId != null ? setId : defaultAliasSetId());
        }
        if (set != null) {
            List<Object> names = set.values("alias_name");
            List<Object> values = set.values("alias_value");
            for (int i = 0; i < names.size() && i < values.size(); i++)
                if (name.equalsIgnoreCase((String) names.get(i)))
                    return (String) values.get(i);
        }
        messages.add(new Object[] {1, "DM_API_W_NO_MATCH: alias " + alias + " not found"});
        return "";
    }

    /** The alias set of the scope object (r_alias_set_id or perf_alias_set_id), or null. */
    private String aliasSetId(String scopeId) throws DfException
    {
        ObjectData scope = docbase.object(scopeId);
        if (scope == null)
            throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {scopeId});
        for (String attr : new String[] {"r_alias_set_id", "perf_alias_set_id"})
            if (scope.type.attr(attr) != null && !Docbase.NULL_ID.equals(scope.get(attr)))
                return (String) scope.get(attr);
        return null;
    }

    /** The session's alias set: that of the login user (alias_set_id, when dm_user has it), or null. */
    private String defaultAliasSetId() throws DfException
    {
        ObjectData u = docbase.user(user);
        return u.type.attr("alias_set_id") == null ? null : (String) u.get("alias_set_id");
    }

    public String getMessage(int severity)
    {
        StringBuilder sb = new StringBuilder();
        for (Object[] m : messages)
            if ((Integer) m[0] >= severity)
                sb.append(sb.length() > 0 ? "\n" : "").append(m[1]);
        messages.clear();
        return sb.toString();
    }

    /** Sets delete_flag, dequeued_by and dequeued_date and saves the item. */
    public void dequeue(IDfId queueItemId) throws DfException
    {
        IDfPersistentObject item = getObject(queueItemId);
        if (!((DfPersistentObject) item).data.type.isSubTypeOf("dmi_queue_item"))
            throw new DfException("DM_API_E_BADOBJ: {0} is not a queue item", new Object[] {queueItemId.getId()});
        item.setBoolean("delete_flag", true);
        item.setString("dequeued_by", user);
        item.setTime("dequeued_date", new DfTime());
        item.save();
    }

    /** The stand-in keeps no caches (groups, types, objects are read from the docbase each time). */
    public void flush(String flushType, Object key) throws DfException
    {
        if (flushType == null || flushType.trim().isEmpty())
            throw new DfException("DM_API_E_BADARG: no cache named");
    }

    /**
     * Runs "signoff" (arguments: object id, user or empty for the session user, password, reason; the
     * reason is the last one): the object and the user must exist (there is no password check); the
     * server's workflow engine records it as a dm_signoff event.
     */
    public boolean apiExec(String command, String args) throws DfException
    {
        List<String> a = new ArrayList<>(Arrays.asList((args == null ? "" : args).split(",", -1)));
        while (a.size() < 4)
            a.add("");
        if (!"signoff".equalsIgnoreCase(command))
            throw new DfException("DM_API_E_BADCOMMAND: unknown API command {0}", new Object[] {command});
        ObjectData object = docbase.object(a.get(0).trim());
        if (object == null)
            throw new DfException("DM_API_E_EXIST: no object with id {0}", new Object[] {a.get(0)});
        String signer = a.get(1).trim().isEmpty() ? user : a.get(1).trim();
        if (getUser(signer) == null)
            throw new DfException("DM_API_E_NO_USER: no user {0}", new Object[] {signer});
        String reason = a.get(a.size() - 1);
        new WorkflowEngine(docbase, user, this::getDocbaseOwnerName).signoffEvent(object.id, signer, reason);
        return true;
    }

    /** Runs the server method (see ServerMethods) on the object, the arguments by name. */
    public IDfCollection apply(String objectId, String method, IDfList argNames, IDfList argTypes, IDfList argValues)
        throws DfException
    {
        Map<String, String> args = new HashMap<>();
        for (int i = 0; argNames != null && i < argNames.getCount(); i++)
            args.put(argNames.getString(i).toUpperCase(), argValues.getString(i));
        return new DfCollection(this, ServerMethods.apply(docbase, user, objectId, method, args));
    }
}
