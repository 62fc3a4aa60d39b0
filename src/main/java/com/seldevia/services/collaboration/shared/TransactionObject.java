package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

/**
 * Work that runs inside a transaction of a session: the session's open transaction, or one of its
 * own that is committed when the work succeeds and aborted when it fails.
 */
public abstract class TransactionObject
{
    public abstract Object execute() throws DfException;

    public static Object execute(IDfSession session, TransactionObject work) throws DfException
    {
        // Inside an open transaction the work runs on its own. Committing or aborting is left to
        // whoever opened it.
        if (session.isTransactionActive())
            return work.execute();
        session.beginTrans();
        boolean done = false;
        try
        {
            Object result = work.execute();
            done = true;
            return result;
        }
        finally
        {
            // done is set only after execute returns, so any exception, unchecked ones included,
            // aborts the transaction.
            if (done)
                session.commitTrans();
            else
                session.abortTrans();
        }
    }
}
