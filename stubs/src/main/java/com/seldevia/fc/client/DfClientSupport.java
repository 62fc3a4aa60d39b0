/*
 * Stand-in for the platform's client library: the base of the local client. It names the
 * docbase of an object id (digits 3 to 8 of the id) among the docbases loaded.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public abstract class DfClientSupport implements IDfClient
{
    public String getDocbaseNameFromId(IDfId id) throws DfException
    {
        Docbase db = Docbase.byId(Long.parseLong(id.getDocbaseId(), 16));
        if (db == null)
            throw new DfException("DM_API_E_NO_DOCBASE: no docbase for id {0}", new Object[] {id.getId()});
        return db.name;
    }
}
