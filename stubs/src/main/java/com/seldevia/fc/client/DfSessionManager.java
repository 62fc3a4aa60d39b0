/*
 * Stand-in for the platform's client library: a session manager. A transaction keeps the
 * state of each docbase at its first session in the transaction (from getSession or newSession alike, so
 * every session handed out during the transaction takes part in it); abort puts it back. getSession hands out
 * the session of a docbase again while it is held (until as many releases), and under client control for as
 * long as that lasts; newSession always makes one.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.docbase.Docbase;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class DfSessionManager implements IDfSessionManager
{
    private final Map<String, IDfLoginInfo> identities = new HashMap<>();
    private Map<Docbase, Object> transaction;
    private int clientControl;
    /** The sessions held or kept under client control, by docbase: the same one is handed out again. */
    private final Map<String, IDfSession> kept = new HashMap<>();
    /** How often each kept session is held (got and not yet released). */
    private final Map<IDfSession, Integer> held = new HashMap<>();

    public void setIdentity(String docbase, IDfLoginInfo loginInfo)
    {
        identities.put(docbase.toLowerCase(), loginInfo);
    }

    public boolean hasIdentity(String docbase)
    {
        return getIdentity(docbase) != null;
    }

    public IDfLoginInfo getIdentity(String docbase)
    {
        IDfLoginInfo info = identities.get(docbase.toLowerCase());
        return info != null ? info : identities.get(ALL_DOCBASES);
    }

    public String getLocale()
    {
        return java.util.Locale.getDefault().toString();
    }

    public synchronized IDfSession getSession(String docbase) throws DfException
    {
        if (docbase == null)
            return newSession(docbase);
        IDfSession session = kept.get(docbase.toLowerCase());
        if (session == null) {
            session = newSession(docbase);
            kept.put(docbase.toLowerCase(), session);
        } else {
            enlist(Docbase.get(docbase));
        }
        held.merge(session, 1, Integer::sum);
        return session;
    }

    /** A new session of the identity's user on the docbase. */
    public IDfSession newSession(String docbase) throws DfException
    {
        IDfLoginInfo info = docbase == null ? null : getIdentity(docbase);
        if (info == null || info.getUser() == null)
            throw new DfServiceException("DM_SESSION_E_NO_IDENTITY: no identity for docbase {0}", new Object[] {docbase});
        Docbase db = Docbase.get(docbase);
        enlist(db);
        return new DfSession(this, db, info.getUser());
    }

    public synchronized void release(IDfSession session)
    {
        if (held.merge(session, -1, Integer::sum) > 0)
            return;
        held.remove(session);
        if (clientControl == 0)
            kept.values().remove(session);
    }

    public void beginTransaction() throws DfException
    {
        if (transaction != null)
            throw new DfServiceException("DM_SESSION_E_TRANSACTION_ACTIVE: a transaction is already active");
        transaction = new LinkedHashMap<>();
    }

    /** Keeps the state of the docbase to go back to, once a transaction, at its first session in it. */
    void enlist(Docbase db)
    {
        if (transaction != null && !transaction.containsKey(db))
            transaction.put(db, db.snapshot());
    }

    public void commitTransaction() throws DfException
    {
        if (transaction == null)
            throw new DfServiceException("DM_SESSION_E_NO_TRANSACTION: no transaction is active");
        transaction = null;
    }

    public void abortTransaction() throws DfException
    {
        if (transaction == null)
            throw new DfServiceException("DM_SESSION_E_NO_TRANSACTION: no transaction is active");
        transaction.forEach(Docbase::restore);
        transaction = null;
    }

    public boolean isTransactionActive()
    {
        return transaction != null;
    }

    public void beginClientControl()
    {
        clientControl++;
    }

    public void endClientControl()
    {
        if (clientControl > 0 && --clientControl == 0)
            kept.values().removeIf(session -> !held.containsKey(session));
    }
}
