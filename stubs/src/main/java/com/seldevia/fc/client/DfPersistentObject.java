/*
 * Stand-in for the platform's client library: a stored object. save, destroy and revert go
 * through the protected doSave, doDestroy and doRevert hooks that business objects override.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.ObjectData;
import com.seldevia.fc.common.DfException;

public class DfPersistentObject extends DfTypedObject implements IDfPersistentObject
{
    boolean isNew;

    public void save() throws DfException { doSave(false, null, null); }

    public void destroy() throws DfException { doDestroy(false, null); }

    public void revert() throws DfException { doRevert(false, null); }

    public boolean fetch(String typeName) throws DfException
    {
        ObjectData stored = isNew ? null : ((DfSession) getSession()).docbase().object(data.id);
        if (stored == null)
            return false;
        data = stored.copy();
        return true;
    }

    public IDfType getType() throws DfException { return getSession().getType(data.type.name); }

    public int getVStamp() throws DfException { return getInt("i_vstamp"); }

    public boolean isNew() { return isNew; }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        ((DfSession) getSession()).docbase().store(data);
        isNew = false;
    }

    protected void doDestroy(boolean force, Object[] extendedArgs) throws DfException
    {
        if (!isNew)
            ((DfSession) getSession()).docbase().remove(data.id);
    }

    protected void doRevert(boolean aclOnly, Object[] extendedArgs) throws DfException
    {
        if (!isNew)
            data = ((DfSession) getSession()).docbase().object(data.id).copy();
    }
}
