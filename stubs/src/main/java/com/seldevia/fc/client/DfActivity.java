/*
 * Stand-in for the platform's client library: an activity. It is also the BPM extension's
 * activity (IDfActivityEx).
 */
package com.seldevia.fc.client;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.common.DfException;

public class DfActivity extends DfSysObject implements IDfActivityEx
{
    /** The package opened at once with the task: a_status, where the project's older callers read it too. */
    public String getAutoLoadPackage() throws DfException { return getString("a_status"); }
}
