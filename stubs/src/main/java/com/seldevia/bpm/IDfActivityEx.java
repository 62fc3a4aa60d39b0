/*
 * Stand-in for the platform's BPM extension of the client library: an activity with BPM features.
 */
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.common.DfException;

public interface IDfActivityEx extends IDfActivity
{
    /** The name of the package whose document opens with the task ("" for none). */
    String getAutoLoadPackage() throws DfException;
}
