/*
 * Stand-in for the platform's client library: the docbroker's view of the docbases.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfDocbrokerClient
{
    /** The name of the loaded docbase whose docbase id the object id holds. */
    String getDocbaseNameFromId(IDfId id) throws DfException;
}
