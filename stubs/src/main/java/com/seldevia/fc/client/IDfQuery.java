/*
 * Stand-in for the platform's client library: a DQL query.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfQuery
{
    int DF_READ_QUERY = 0;
    int READ_QUERY = 0;
    int DF_EXEC_QUERY = 3;
    int DF_EXECREAD_QUERY = 4;

    void setDQL(String dql);

    String getDQL();

    IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
