/*
 * Stand-in for the platform's BPM cache extension: the session manager and docbase the caches of
 * the current thread read from.
 */
package com.emc.documentum.bpm.infra.cache.extension;

import com.seldevia.fc.client.IDfSessionManager;

public final class ClientContext
{
    private static final ThreadLocal<Object[]> CONTEXT = new ThreadLocal<>();

    private ClientContext() { }

    public static void setDocbaseInfo(IDfSessionManager sessionManager, String docbase)
    {
        CONTEXT.set(new Object[] {sessionManager, docbase});
    }

    static IDfSessionManager getSessionManager()
    {
        return CONTEXT.get() == null ? null : (IDfSessionManager) CONTEXT.get()[0];
    }

    static String getDocbase()
    {
        return CONTEXT.get() == null ? null : (String) CONTEXT.get()[1];
    }
}
