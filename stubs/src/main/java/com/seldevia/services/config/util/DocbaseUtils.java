/*
 * Stand-in for the host application's configuration service: the docbase of an object id, as the client
 * names it.
 */
package com.seldevia.services.config.util;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class DocbaseUtils
{
    /** The name of the docbase of the id; a DfException when the client knows no such docbase. */
    public static String getDocbaseNameFromId(IDfId id) throws DfException
    {
        return new DfClient().getDocbaseNameFromId(id);
    }

    /** Whether the object id belongs to a docbase other than the current one (false when either is missing). */
    public static boolean isForeign(String objectId, String currentDocbaseName)
    {
        IDfId id = new DfId(objectId);
        if (!id.isObjectId() || currentDocbaseName == null)
            return false;
        try {
            return !currentDocbaseName.equalsIgnoreCase(getDocbaseNameFromId(id));
        } catch (DfException e) {
            return true; // a docbase the client does not know is not the current one
        }
    }
}
