package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.Docbases;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.ITransformRequest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** What the CTS tests share: a docbase of its own holding the CTS data (cts.dql), and a text document in it. */
final class CtsDocbases
{
    /**
     * The counter names the docbases cts1, cts2 and so on, one per call.
     */
    private static int docbases;

    private CtsDocbases()
    {
    }

    /** A new docbase with the CTS types, folders, templates and the profile textToPdf. */
    static String create() throws DfException, IOException
    {
        String docbase = "cts" + (++docbases);
        // The session is opened on the new name first, and cts.dql is then run through it.
        Docbases.runFile(manager("dmadmin").getSession(docbase), "/com/seldevia/services/cts/cts.dql");
        return docbase;
    }

    /** Makes the request one of the profile textToPdf (crtext to pdf, no parameters) for the source (null: none). */
    static <T extends ITransformRequest> T textToPdf(T request, IDfSession session, String sourceId) throws DfException
    {
        if (sourceId != null)
            request.setSourceObjectId(sourceId);
        // The profile id is looked up by path, so it belongs to this request's docbase.
        request.setMediaProfileId(session.getObjectByPath("/System/Media Server/Profiles/textToPdf").getObjectId()
            .getId());
        request.setMediaProfileName("textToPdf");
        request.setSourceFormat("crtext");
        request.setTargetFormat("pdf");
        request.setLocale(Locale.ENGLISH);
        // An empty array rather than null marks a profile without parameters.
        request.setParameters(new IProfileParameter[0]);
        return request;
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
        // The temporary file is removed only after save, once the document holds the text.
        file.delete();
        return document;
    }
}
