/*
 * Stand-in for the platform's client library: checking out (locking) sysobjects.
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IDfCheckoutOperation extends IDfOperation
{
    IDfOperationNode add(IDfSysObject object) throws DfException;
}
