package com.seldevia.services;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** What the tests share: a session manager for a user, and DQL statements run on a docbase. */
public final class Docbases
{
    private Docbases()
    {
    }

    public static IDfSessionManager manager(String user) throws DfException
    {
        IDfSessionManager manager = DfClient.getLocalClient().newSessionManager();
        DfLoginInfo login = new DfLoginInfo();
        login.setUser(user);
        // One identity for ALL_DOCBASES, so the same manager opens a session on any docbase a test
        // names. No password is set.
        manager.setIdentity(IDfSessionManager.ALL_DOCBASES, login);
        return manager;
    }

    public static void run(IDfSession session, String... statements) throws DfException
    {
        for (String dql : statements)
            new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY).close();
    }

    /** A new saved sysobject of that type and name, in the folder (null: none); its id. */
    public static String sysObject(IDfSession session, String type, String name, String folder) throws DfException
    {
        IDfSysObject object = (IDfSysObject) session.newObject(type);
        object.setObjectName(name);
        // Linked before the save, so the object is stored in the folder by that one save.
        if (folder != null)
            object.link(folder);
        object.save();
        return object.getObjectId().getId();
    }

    /** Runs the statements of a class-path file of the main code, one a line. */
    public static void runFile(IDfSession session, String resource) throws DfException, IOException
    {
        // A leading slash resolves the resource from the class-path root. A missing resource gives
        // null and fails at readAllBytes.
        try (InputStream in = Docbases.class.getResourceAsStream(resource)) {
            // One statement a line; split drops trailing empty lines, but a blank line between
            // statements is passed on as an empty statement.
            run(session, new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
        }
    }
}
