/*
 * Stand-in for the platform's client library: a process definition, read from its attributes.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfProcess extends DfSysObject implements IDfProcess
{
    public IDfId getActivityDefId(int index) throws DfException { return getRepeatingId("r_act_def_id", index); }

    public String getActivityName(int index) throws DfException { return getRepeatingString("r_act_name", index); }

    public int getActivityPriority(int index) throws DfException { return getRepeatingInt("r_act_priority", index); }

    public int getProcessLinkCount() throws DfException { return getValueCount("r_link_src_act"); }

    public String getLinkSrcActivity(int index) throws DfException
    {
        return getRepeatingString("r_link_src_act", index);
    }

    public String getLinkSrcPort(int index) throws DfException { return getRepeatingString("r_link_src_port", index); }

    public String getLinkDestActivity(int index) throws DfException
    {
        return getRepeatingString("r_link_dest_act", index);
    }

    public String getLinkDestPort(int index) throws DfException
    {
        return getRepeatingString("r_link_dest_port", index);
    }

    public String getSpecialApp() throws DfException { return getString("a_special_app"); }
}
