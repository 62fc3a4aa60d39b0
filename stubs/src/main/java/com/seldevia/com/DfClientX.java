/*
 * Stand-in for the platform's client library: the factory of client objects.
 */
package com.seldevia.com;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class DfClientX implements IDfClientX
{
    public IDfClient getLocalClient() throws DfException { return DfClient.getLocalClient(); }

    public IDfQuery getQuery() { return new DfQuery(); }

    public IDfLoginInfo getLoginInfo() { return new DfLoginInfo(); }
}
