/*
 * Stand-in for the platform's client library: an ACL (dm_acl): its name, its domain (owner_name)
 * and its permits.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfACL extends IDfPersistentObject
{
    /** The basic level Relate (1 None .. 7 Delete). */
    int DF_PERMIT_RELATE = 4;

    String getObjectName() throws DfException;

    void setObjectName(String name) throws DfException;

    /** The domain: the owner of the ACL. */
    String getDomain() throws DfException;

    String getDescription() throws DfException;

    void setDescription(String description) throws DfException;

    void setACLClass(int aclClass) throws DfException;

    /** The permits (IDfPermit): for each accessor its basic permit, then its extended ones. */
    IDfList getPermissions() throws DfException;

    /**
     * Sets the accessor's basic level (1 None .. 7 Delete; 0 keeps it) and adds the extended permits named (a
     * comma-separated list, or null); the ACL is changed in memory until it is saved.
     */
    void grant(String accessor, int permit, String extended) throws DfException;

    /** A basic permit replaces the accessor's level; an extended one is added to its extended permits. */
    void grantPermit(IDfPermit permit) throws DfException;
}
