/*
 * Stand-in for the platform's client library: hands out sessions for the identities it holds,
 * one per docbase (or one for all docbases), and runs transactions over them.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

public interface IDfSessionManager
{
    String ALL_DOCBASES = "*";

    void setIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException;

    boolean hasIdentity(String docbase);

    IDfLoginInfo getIdentity(String docbase);

    IDfSession getSession(String docbase) throws DfException;

    IDfSession newSession(String docbase) throws DfException;

    void release(IDfSession session);

    void beginTransaction() throws DfException;

    void commitTransaction() throws DfException;

    void abortTransaction() throws DfException;

    boolean isTransactionActive();

    /** The locale of the client (the JVM's default locale, as Locale.toString gives it). */
    String getLocale();

    /** The caller keeps the sessions it gets until endClientControl; calls nest. */
    void beginClientControl();

    /** Ends one beginClientControl; an end without a begin does nothing. */
    void endClientControl();
}
