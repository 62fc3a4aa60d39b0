/*
 * Stand-in for the platform's client library: a DQL query, run by the repository's DQL evaluator
 * for the session's user.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfQuery implements IDfQuery
{
    private String dql;

    public DfQuery()
    {
    }

    public DfQuery(String dql)
    {
        this.dql = dql;
    }

    public void setDQL(String dql) { this.dql = dql; }

    public String getDQL() { return dql; }

    public IDfCollection execute(IDfSession session, int queryType) throws DfException
    {
        if (dql == null)
            throw new DfException("DM_QUERY_E_SYNTAX: no DQL statement");
        return ((DfSession) session).query(dql);
    }
}
