/*
 * Stand-in for the platform's client library: checking in checked-out sysobjects as new versions.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfCheckinOperation extends IDfOperation
{
    /** The version number's first part counted up (1.2 -> 2.0). */
    int NEXT_MAJOR = 0;
    /** The version number's last part counted up (1.2 -> 1.3); the default. */
    int NEXT_MINOR = 1;
    /** The version number kept: the new version takes it from the old one. */
    int SAME_VERSION = 2;

    /** Adds a checked-out object; the node (an IDfCheckinNode). */
    IDfOperationNode add(IDfSysObject object) throws DfException;

    /** How the new version is numbered: NEXT_MAJOR, NEXT_MINOR or SAME_VERSION. */
    void setCheckinVersion(int checkinVersion) throws DfException;

    /** Whether the new versions stay locked by the user. */
    void setRetainLock(boolean retainLock) throws DfException;

    /** The session of the docbase the objects are checked in to. */
    void setSession(IDfSession session) throws DfException;

    /** Further labels (comma-separated) of the new versions. */
    void setVersionLabels(String versionLabels) throws DfException;
}
