/*
 * Stand-in for the platform's client library: a session of one user on one docbase.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfSession
{
    String getDocbaseName() throws DfException;

    String getDocbaseId() throws DfException;

    String getLoginUserName() throws DfException;

    IDfSessionManager getSessionManager();

    IDfUser getUser(String userName) throws DfException;

    IDfGroup getGroup(String groupName) throws DfException;

    IDfType getType(String typeName) throws DfException;

    IDfPersistentObject newObject(String typeName) throws DfException;

    IDfPersistentObject getObject(IDfId id) throws DfException;

    IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

    IDfId getIdByQualification(String qualification) throws DfException;

    IDfPersistentObject getObjectByPath(String path) throws DfException;

    IDfFolder getFolderByPath(String path) throws DfException;

    void beginTrans() throws DfException;

    void commitTrans() throws DfException;

    void abortTrans() throws DfException;

    boolean isTransactionActive() throws DfException;
}
