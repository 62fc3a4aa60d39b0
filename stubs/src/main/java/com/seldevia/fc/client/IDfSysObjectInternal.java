/*
 * Stand-in for the platform's client library: the aspects attached to a sysobject.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfSysObjectInternal
{
    /** The names (String) of the attached aspects, as r_aspect_name holds them. */
    IDfList getAspects() throws DfException;
}
