/*
 * Stand-in for the platform's client library: the factory of client objects.
 */
package com.seldevia.com;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfClientX
{
    IDfClient getLocalClient() throws DfException;

    IDfQuery getQuery();

    IDfLoginInfo getLoginInfo();
}
