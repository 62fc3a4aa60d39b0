/*
 * Stand-in for the platform's client library: a process definition (dm_process): its activities
 * (r_act_name, r_act_def_id, r_act_priority as parallel rows) and the links between their ports.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfProcess extends IDfSysObject
{
    IDfId getActivityDefId(int index) throws DfException;

    String getActivityName(int index) throws DfException;

    int getActivityPriority(int index) throws DfException;

    int getProcessLinkCount() throws DfException;

    String getLinkSrcActivity(int index) throws DfException;

    String getLinkSrcPort(int index) throws DfException;

    String getLinkDestActivity(int index) throws DfException;

    String getLinkDestPort(int index) throws DfException;

    String getSpecialApp() throws DfException;
}
