/*
 * Stand-in for the platform's client library: a folder; its paths are worked out when it is saved.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfFolder extends DfSysObject implements IDfFolder
{
    public int getFolderPathCount() throws DfException { return getValueCount("r_folder_path"); }

    public String getFolderPath(int index) throws DfException { return getRepeatingString("r_folder_path", index); }
}
