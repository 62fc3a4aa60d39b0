package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.Docbases;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the CTS tests share: a docbase of its own holding the CTS data (cts.dql), and a text document in it. */
final class CtsDocbases
{
    private static int docbases;

    private CtsDocbases()
    {
    }

    /** A new docbase with the CTS types, folders, templates and the profile textToPdf. */
    static String create() throws DfException, IOException
    {
        String docbase = "cts" + (++docbases);
        Docbases.runFile(manager("dmadmin").getSession(docbase), "/com/seldevia/services/cts/cts.dql");
        return docbase;
    }

    /** A crtext document of that text in /Resources. */
    static IDfSysObject document(IDfSession session, String name, String text) throws DfException, IOException
    {
        File file = File.createTempFile("cts", ".txt");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        IDfSysObject document = (IDfSysObject) session.newObject("dm_document");
        document.setObjectName(name);
        document.setContentType("crtext");
        document.setFile(file.getPath());
        document.link("/Resources");
        document.save();
        file.delete();
        return document;
    }
}
