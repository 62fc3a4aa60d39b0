/*
 * Stand-in for the platform's client library: a session of one user on one docbase.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfSession
{
    String getDocbaseName() throws DfException;

    String getDocbaseId() throws DfException;

    String getLoginUserName() throws DfException;

    /** The user that owns the docbase. */
    String getDocbaseOwnerName() throws DfException;

    /** "major.minor.maintenance.update  platform". */
    String getServerVersion() throws DfException;

    IDfSessionManager getSessionManager();

    /** The session's id, unique in the process. */
    String getSessionId() throws DfException;

    IDfUser getUser(String userName) throws DfException;

    IDfGroup getGroup(String groupName) throws DfException;

    IDfType getType(String typeName) throws DfException;

    /** The dm_format of that name; null when there is none. */
    IDfFormat getFormat(String formatName) throws DfException;

    /** The dm_relation_type of that relation_name; null when there is none. */
    IDfRelationType getRelationType(String relationName) throws DfException;

    IDfPersistentObject newObject(String typeName) throws DfException;

    /** The object of that id; DfIdNotFoundException when there is none. */
    IDfPersistentObject getObject(IDfId id) throws DfException;

    /** As getObject: the stand-in keeps no caches, so the hints and currency checks change nothing. */
    IDfPersistentObject getObjectWithCaching(IDfId id, String typeName, String className, String currencyCheck,
                                             boolean persistentCache, boolean sharedCache) throws DfException;

    IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

    IDfId getIdByQualification(String qualification) throws DfException;

    IDfPersistentObject getObjectByPath(String path) throws DfException;

    IDfFolder getFolderByPath(String path) throws DfException;

    /** The paths of the folders the object is linked in (IDfObjectPath elements). */
    IDfEnumeration getObjectPaths(IDfId objectId) throws DfException;

    /** The docbase's dm_docbase_config object. */
    IDfTypedObject getDocbaseConfig() throws DfException;

    /** The client's settings (dfc.cache.dir). */
    IDfTypedObject getClientConfig() throws DfException;

    void beginTrans() throws DfException;

    void commitTrans() throws DfException;

    void abortTrans() throws DfException;

    boolean isTransactionActive() throws DfException;

    /**
     * The value of an alias "%alias" (in the alias set of the scope object, else the session's) or
     * "%set.alias"; "" when it is not found.
     */
    String resolveAlias(IDfId scopeId, String alias) throws DfException;

    /** The session's messages of at least that severity (0 info, 1 warning, 2 error, 3 fatal); all are cleared. */
    String getMessage(int severity) throws DfException;

    /** Marks a queue item dequeued by the session user. */
    void dequeue(IDfId queueItemId) throws DfException;

    void flush(String flushType, Object key) throws DfException;

    /** Runs a server API command with comma-separated arguments. */
    boolean apiExec(String command, String args) throws DfException;

    /**
     * Runs a server method on an object with arguments: their names, types ("I", "S", "B", ...) and values, as
     * parallel lists; the result rows.
     */
    IDfCollection apply(String objectId, String method, IDfList argNames, IDfList argTypes, IDfList argValues)
        throws DfException;
}
