/*
 * A service that resolves a user name through a given lookup key and returns the result as a
 * string.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;

public interface IIRMUserLookup extends IDfService
{
    public abstract String lookupUser(String lookupKey, String userName) throws DfException;
}
