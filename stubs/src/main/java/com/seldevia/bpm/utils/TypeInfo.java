/*
 * Stand-in for the platform's BPM extension of the client library: facts about repository types.
 */
package com.seldevia.bpm.utils;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

public final class TypeInfo
{
    private TypeInfo() { }

    /**
     * Whether the type is a lightweight sysobject type: its objects share a parent (it has i_sharing_parent,
     * the attribute the project's lightweight queries test). An unknown type is not.
     */
    public static boolean isLWSOType(IDfSessionManager sessionManager, String docbase, String typeName)
        throws DfException
    {
        if (typeName == null || typeName.isEmpty())
            return false;
        IDfSession session = sessionManager.getSession(docbase);
        IDfCollection rows = null;
        try {
            rows = new DfQuery("SELECT name FROM dm_type WHERE name = '" + typeName.toLowerCase().replace("'", "''")
                + "' AND ANY attr_name = 'i_sharing_parent'").execute(session, IDfQuery.DF_READ_QUERY);
            return rows.next();
        } finally {
            if (rows != null)
                rows.close();
            sessionManager.release(session);
        }
    }
}
