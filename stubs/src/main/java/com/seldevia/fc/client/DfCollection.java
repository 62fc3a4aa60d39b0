/*
 * Stand-in for the platform's client library: the rows of a query result; closing twice is allowed.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Dql;
import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

class DfCollection extends DfTypedObject implements IDfCollection
{
    private final Iterator<ObjectData> rows;
    private int state = DF_READY_STATE;

    DfCollection(IDfSession session, Dql.Result result)
    {
        rows = result.rows.iterator();
        bind(session, new ObjectData(null, result.rowType));
    }

    public boolean next() throws DfException
    {
        if (state == DF_CLOSED_STATE)
            throw new DfException("DM_API_E_COLLECTION_CLOSED: the collection is closed");
        if (!rows.hasNext())
            return false;
        data = rows.next();
        return true;
    }

    public void close()
    {
        state = DF_CLOSED_STATE;
    }

    public int getState()
    {
        return state;
    }

    public IDfTypedObject getTypedObject()
    {
        return new DfTypedObject(this);
    }

    public ByteArrayInputStream getBytesBuffer(String docbase, String objectId, String format, int page)
        throws DfException
    {
        IDfSession session = docbase == null || docbase.equalsIgnoreCase(getSession().getDocbaseName()) ? getSession()
            : getSession().getSessionManager().getSession(docbase);
        IDfPersistentObject object = session.getObject(new DfId(objectId));
        if (!(object instanceof IDfSysObject))
            throw new DfException("DM_SYSOBJECT_E_NO_CONTENT: {0} has no content", new Object[] {objectId});
        return ((IDfSysObject) object).getContentEx(format, page);
    }
}
