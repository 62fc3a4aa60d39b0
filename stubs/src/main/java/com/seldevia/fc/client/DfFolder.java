/*
 * Stand-in for the platform's client library: a folder; its paths are worked out when it is saved.
 * onLink is the hook asked when an object is linked into the folder.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfFolder extends DfSysObject implements IDfFolder
{
    public int getFolderPathCount() throws DfException { return getValueCount("r_folder_path"); }

    public String getFolderPath(int index) throws DfException { return getRepeatingString("r_folder_path", index); }

    /** select <attributes> from dm_sysobject where folder(id('<this folder>')). */
    public IDfCollection getContents(String attributes) throws DfException
    {
        return ((DfSession) getSession()).query("select " + attributes + " from dm_sysobject where folder(id('"
                                                + data.id + "'))");
    }

    /** Asked by link after the child is linked here; throwing refuses the child. A plain folder takes any. */
    protected void onLink(IDfSysObject child) throws DfException
    {
    }
}
