/*
 * Stand-in for the platform's client library: the sysobject members used across sessions.
 */
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface ISysObject
{
    /**
     * saveAsNew(shareContent) with the relations flag of doSaveAsNew, handing the hook the target session (the
     * session in which the caller reads the copy) in its extended arguments at index 1; the third flag has no
     * caller that sets it and goes to index 0.
     */
    IDfId saveAsNew(boolean shareContent, boolean copyRelations, boolean flag, IDfSession targetSession)
        throws DfException;
}
