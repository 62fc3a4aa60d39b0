package com.seldevia.message.common;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.IAttachmentsManager2;
import com.seldevia.services.workflow.common.SoftwareVersion;

import java.util.HashMap;
import java.util.Map;

/**
 * What the message archive uses of a docbase: its address manager, the server's abilities and its
 * attachments module.
 */
public final class DocbaseSpecificFactory
{
    /**
     * Docbase name to its EmailAddressManager; read and written only inside the synchronized
     * getEmailAddressManager.
     */
    private static final Map s_addressManagers = new HashMap();

    private DocbaseSpecificFactory()
    {
    }

    /** The address manager of the docbase (one a docbase). */
    public static synchronized EmailAddressManager getEmailAddressManager(String docbase)
    {
        EmailAddressManager manager = (EmailAddressManager) s_addressManagers.get(docbase);
        if (manager == null)
        {
            // Created on first request and kept for the life of the class, so one id cache serves
            // every session on that docbase.
            manager = new EmailAddressManager();
            s_addressManagers.put(docbase, manager);
        }
        return manager;
    }

    /** Whether the server is 5.3 SP2 or later. */
    public static boolean is53SP2(IDfSession session) throws DfException
    {
        return new SoftwareVersion(session.getServerVersion()).compareTo(new SoftwareVersion("5.3.0.200")) >= 0;
    }

    /** Whether the docbase has the route table (dm_message_route). */
    public static boolean hasRouteRegisteredTableSupport(IDfSession session) throws DfException
    {
        // A null type means the docbase lacks dm_message_route.
        return session.getType("dm_message_route") != null;
    }

    /** The attachments module of the session's docbase. */
    public static IAttachmentsManager2 getAttachmentsManager(IDfSession session) throws DfException
    {
        return (IAttachmentsManager2) DfClient.getLocalClient().newModule(session.getDocbaseName(),
            IAttachmentsManager2.class.getName(), session.getSessionManager());
    }
}
