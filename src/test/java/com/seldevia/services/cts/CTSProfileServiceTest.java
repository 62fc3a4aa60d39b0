/*
 * Tests the CTS profile service on a docbase made fresh for each test. Profiles are built from XML
 * files found beside the class through file, or copied from textToPdf, and are then added,
 * updated, chained, validated, searched and removed. Results are checked through the service's own
 * getters and by looking up paths under PROFILES through id. names keeps the order of getProfiles,
 * so the expected lists also check ordering. A profile that names the command-line file
 * stamp_cmd.xml can be added only after that file is in the repository, or in the same batch
 * before it.
 */
package com.seldevia.services.cts;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.services.Docbases;
import com.seldevia.services.cts.df.profile.ICTSProfile;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileOuterProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileParamFile;
import com.seldevia.services.cts.df.profile.ICTSProfileRequest;
import com.seldevia.services.cts.df.profile.ICTSProfileService;
import com.seldevia.services.dam.df.transform.IProfileFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * The CTS profile jobs, reached as the host reaches them: newService(ICTSProfileService). Each test has its own
 * docbase holding cts.dql (the profile textToPdf, crtext to pdf); the profile stampText (a text parameter with a
 * value, a command-line file), its command-line file, the chain chainPdf (over textToPdf) and the profiles the
 * query rules pick from (queryProfiles.dql) are files beside this class.
 */
public class CTSProfileServiceTest
{
    /**
     * The folder that receives added profiles and command-line files; the paths a profile names
     * for its command files and inner profiles start with it.
     */
    private static final String PROFILES = "/System/Media Server/Profiles";

    private String docbase;
    private IDfSession session;
    private ICTSProfileService service;

    @Before
    public void setUp() throws DfException, IOException
    {
        docbase = CtsDocbases.create();
        session = manager("dmadmin").getSession(docbase);
        // The service comes from the local client by interface name, and the session comes from a
        // separate manager for the same user.
        service = (ICTSProfileService) DfClient.getLocalClient().newService(ICTSProfileService.class.getName(),
            manager("dmadmin"));
    }

    private static String file(String name)
    {
        // Turns a classpath resource beside this class into a file system path; a missing resource
        // makes getResource return null and this line throw a NullPointerException.
        return CTSProfileServiceTest.class.getResource(name).getPath();
    }

    private String id(String path) throws DfException
    {
        // The path must exist, because the tests show that getObjectByPath returns null for a
        // missing path.
        return session.getObjectByPath(path).getObjectId().getId();
    }

    private List<String> names(ICTSProfileRequest request) throws Exception
    {
        List<String> names = new ArrayList<>();
        // Keeps the order that getProfiles returns, which several tests assert.
        for (ICTSProfile profile : service.getProfiles(docbase, request))
            names.add(profile.getObjectName());
        return names;
    }

    @Test
    public void getProfilesBySourceAndTargetFormat() throws Exception
    {
        ICTSProfileRequest request = service.newProfileRequest();
        request.setSourceFormat("crtext");
        request.setTargetFormat("pdf");
        // In cts.dql only textToPdf converts crtext to pdf.
        assertEquals(Arrays.asList("textToPdf"), names(request));
    }

    @Test
    public void getProfileByIdOrNameReadsItsXml() throws Exception
    {
        ICTSProfile byName = service.getProfileByName(docbase, "textToPdf");
        assertEquals(id(PROFILES + "/textToPdf"), byName.getObjectId().getId());
        ICTSProfile byId = service.getProfileById(id(PROFILES + "/textToPdf"));
        assertEquals("Text to PDF", byId.getProfileLabel());
        // The pageSize parameter's option list holds two entries, and the second one has the value
        // "Letter".
        assertEquals("Letter", byId.getParameter("doc_token_pageSize").getList()[1].getOptionValue());
        assertEquals("pdf", byId.getFormats()[0].getTargetFormat());
    }

    @Test
    public void newProfileFromAnXmlFile() throws Exception
    {
        // newProfile only builds a profile object from the XML file; the profile reaches the
        // repository only through addProfile.
        ICTSProfile profile = service.newProfile(docbase, file("stampText.xml"));
        assertEquals("stampText", profile.getObjectName());
        assertEquals("Stamp text", profile.getProfileLabel());
        assertEquals("Draft", profile.getParameter("doc_token_stamp").getParameterValue());
        assertEquals("Public", profile.getProfileFilter("Visibility").getFilterValues()[0]);
        // The command-file path is read as written, even though stamp_cmd.xml is not in the
        // repository in this test; only addProfile checks that it exists.
        assertEquals(PROFILES + "/stamp_cmd.xml", profile.getCommandFilePaths()[0].getFilePath());
        // an inner profile without waitOnCompletion / useTargetFormat takes the entry's default, true
        ICTSProfileOuterProfileEntry chain = service.newProfile(docbase, file("chainPdf.xml")).getOuterProfileEntry();
        ICTSProfileInnerProfileEntry inner = chain.getInnerProfileEntries()[0];
        assertTrue(chain.getIsChainProfile());
        assertEquals(PROFILES + "/textToPdf", inner.getPath());
        assertTrue(inner.getWaitOnCompletion() && inner.getUseTargetFormat());
    }

    @Test
    public void copyProfileThenAddTheCopy() throws Exception
    {
        // copyProfile gives an unsaved copy that keeps the formats; it gets its own name before
        // addProfile stores it under PROFILES.
        ICTSProfile copy = service.copyProfile(docbase, service.getProfileByName(docbase, "textToPdf"));
        assertEquals("crtext", copy.getFormats()[0].getSourceFormat());
        copy.setObjectName("textToPdfCopy");
        // addProfile returns the new object's id, and the same profile is found by name with the
        // description and the two-option list copied from textToPdf.
        String id = service.addProfile(copy, PROFILES);
        ICTSProfile read = service.getProfileByName(docbase, "textToPdfCopy");
        assertEquals(id, read.getObjectId().getId());
        assertEquals("Renders a plain text document as a PDF rendition", read.getProfileDescription());
        assertEquals(2, read.getParameter("doc_token_pageSize").getList().length);
    }

    @Test
    public void anAddedProfileIsFoundByItsFormatsAndChained() throws Exception
    {
        ICTSProfile copy = service.copyProfile(docbase, service.getProfileByName(docbase, "textToPdf"));
        copy.setObjectName("textToPdfCopy");
        service.addProfile(copy, PROFILES);
        ICTSProfileRequest request = service.newProfileRequest();
        request.setSourceFormat("crtext");
        // contains is used instead of equals, because textToPdf also matches crtext.
        assertTrue(names(request).contains("textToPdfCopy"));
        ICTSProfile chain = service.newProfile(docbase, file("chainPdf.xml"));
        // A new outer entry replaces the chain read from the file, so its only inner profile is
        // the copy; the test passes if addProfile does not throw.
        ICTSProfileOuterProfileEntry outer = chain.newOuterProfileEntry(true);
        outer.appendInnerProfileEntry(outer.newInnerProfileEntry(PROFILES + "/textToPdfCopy", true, true));
        chain.setOuterProfileEntry(outer);
        service.addProfile(chain, PROFILES);
    }

    @Test
    public void aChainWhoseLastProfileLacksTheTargetFormatIsInvalid() throws Exception
    {
        ICTSProfile pdfToXml = service.copyProfile(docbase, service.getProfileByName(docbase, "textToPdf"));
        pdfToXml.setObjectName("pdfToXml");
        // The copy now converts pdf to xml, so as the last inner profile it cannot produce the
        // chain's pdf target.
        pdfToXml.setFormats(new IProfileFormat[] {pdfToXml.newFormat("pdf", "xml")});
        service.addProfile(pdfToXml, PROFILES);
        ICTSProfile chain = service.newProfile(docbase, file("chainPdf.xml"));
        ICTSProfileOuterProfileEntry outer = chain.getOuterProfileEntry();
        // The entry is appended after textToPdf, so pdfToXml becomes the last inner profile, and
        // validateInnerProfile must reject the chain because pdf is not among that profile's
        // target formats.
        outer.appendInnerProfileEntry(outer.newInnerProfileEntry(PROFILES + "/pdfToXml", true, true));
        try {
            chain.validateInnerProfile();
            fail("a chain that ends in xml was taken for crtext to pdf");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not found on the last inner profile [pdfToXml]"));
        }
    }

    @Test
    public void addThenUpdateAProfileKeepsItsParameterValue() throws Exception
    {
        // The command-line file is added first, so the command-file path in stampText exists when
        // the profile is added.
        service.addCommandLineFile(file("stamp_cmd.xml"), docbase, PROFILES, null, "xml", null);
        String id = service.addProfile(service.newProfile(docbase, file("stampText.xml")), PROFILES);
        ICTSProfile read = service.getProfileByName(docbase, "stampText");
        assertEquals(id, read.getObjectId().getId());
        assertEquals("Draft", read.getParameter("doc_token_stamp").getParameterValue());
        assertEquals(PROFILES + "/stamp_cmd.xml", read.getCommandFilePaths()[0].getFilePath());
        read.getParameter("doc_token_stamp").setParameterValue("Final");
        read.setProfileLabel("Stamp final");
        // NEXT_MAJOR checks in a new version with its own id; the old id still reads "Draft", so
        // the change went only into the new version.
        String newId = service.updateProfile(read, IDfCheckinOperation.NEXT_MAJOR);
        ICTSProfile updated = service.getProfileById(newId);
        assertEquals("Stamp final", updated.getProfileLabel());
        assertEquals("Final", updated.getParameter("doc_token_stamp").getParameterValue());
        assertEquals("Draft", service.getProfileById(id).getParameter("doc_token_stamp").getParameterValue());
    }

    @Test
    public void removeProfileRefusesAnInnerProfileInUse() throws Exception
    {
        String textToPdf = id(PROFILES + "/textToPdf");
        String chain = service.addProfile(service.newProfile(docbase, file("chainPdf.xml")), PROFILES);
        try {
            // textToPdf is an inner profile of chainPdf, so removing it is refused with a message
            // that names chainPdf; once the chain is removed, the same call succeeds.
            service.removeProfile(textToPdf, true, true);
            fail("removed an inner profile in use");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("chainPdf"));
        }
        service.removeProfile(chain, true, true);
        assertNull(session.getObjectByPath(PROFILES + "/chainPdf"));
        service.removeProfile(textToPdf, true, true);
        assertNull(session.getObjectByPath(PROFILES + "/textToPdf"));
    }

    @Test
    public void addUpdateAndRemoveACommandLineFile() throws Exception
    {
        String id = service.addCommandLineFile(file("stamp_cmd.xml"), docbase, PROFILES, null, "xml", null);
        assertEquals(id, id(PROFILES + "/stamp_cmd.xml"));
        // Any file can replace the content; here chainPdf.xml becomes version 2.0 with the extra
        // label "reviewed", and the path now resolves to the new id.
        String newId = service.updateCommandLineFile(id, file("chainPdf.xml"), IDfCheckinOperation.NEXT_MAJOR,
            "reviewed");
        IDfSysObject current = (IDfSysObject) session.getObjectByPath(PROFILES + "/stamp_cmd.xml");
        assertEquals(newId, current.getObjectId().getId());
        assertEquals("2.0", current.getRepeatingString("r_version_label", 0));
        assertTrue(current.findString("r_version_label", "reviewed") >= 0);
        assertArrayEquals(Files.readAllBytes(new File(file("chainPdf.xml")).toPath()),
            current.getContent().readAllBytes());
        // Removing by the new version's id leaves nothing at the path.
        service.removeCommandLineFile(newId, true, true);
        assertNull(session.getObjectByPath(PROFILES + "/stamp_cmd.xml"));
    }

    @Test
    public void safeRemovalRefusesACommandLineFileAProfileNames() throws Exception
    {
        String id = service.addCommandLineFile(file("stamp_cmd.xml"), docbase, PROFILES, null, "xml", null);
        service.addProfile(service.newProfile(docbase, file("stampText.xml")), PROFILES);
        try {
            // stampText names this file, so removal is refused and the file is still found at the
            // same id.
            service.removeCommandLineFile(id, true, true);
            fail("removed a command line file in use");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is still referenced"));
        }
        assertEquals(id, id(PROFILES + "/stamp_cmd.xml"));
    }

    @Test
    public void addProfilesAddsABatchOrRollsItBack() throws Exception
    {
        ICTSProfile bad = service.newProfile(docbase, file("stampText.xml"));
        bad.setFormats(new IProfileFormat[] {bad.newFormat("crtext", "nosuch")});
        try {
            // The batch adds a command-line file and then a profile with the unknown target format
            // nosuch; the whole batch fails, and the file added before the profile is not left
            // behind.
            service.addProfiles(new ICTSProfileParamFile[] {
                service.newProfileParamFile(0, file("stamp_cmd.xml"), PROFILES, "stamp_cmd.xml", "xml", null),
                service.newProfileParamFile(bad, PROFILES)}, docbase);
            fail("added a profile of an unknown target format");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Format nosuch doesn't exists."));
        }
        assertNull(session.getObjectByPath(PROFILES + "/stamp_cmd.xml"));
        // the profile's command-line file is found in the batch, not yet in the repository
        String[] ids = service.addProfiles(new ICTSProfileParamFile[] {
            service.newProfileParamFile(0, file("stamp_cmd.xml"), PROFILES, "stamp_cmd.xml", "xml", null),
            service.newProfileParamFile(1, file("stampText.xml"), PROFILES, null, null, null)}, docbase);
        // The returned ids follow the batch order, with the command-line file first and the
        // profile second.
        assertEquals(ids[0], id(PROFILES + "/stamp_cmd.xml"));
        assertEquals(ids[1], id(PROFILES + "/stampText"));
    }

    @Test
    public void evaluateParamDQLOfAnObjectOrItsContent() throws Exception
    {
        String id = CtsDocbases.document(session, "letter", "Dear reader").getObjectId().getId();
        // The [sysobject_id_token] in the query is replaced by the document's id; the result is
        // the object_name and a_content_type values joined by a space, and the r_object_id value
        // does not appear.
        assertEquals("letter crtext", service.evaluateParamDQL("select r_object_id, object_name, a_content_type from"
            + " dm_document where r_object_id = [sysobject_id_token]", id, 0, null, "crtext", Locale.ENGLISH));
        // "11" equals the byte length of "Dear reader", the content of the document passed in.
        assertEquals("11", service.evaluateParamDQL("select content_size from dmr_content where content_size > 0",
            id, 0, null, "crtext", Locale.ENGLISH));
    }

    @Test
    public void invalidProfilesAreNotAdded() throws Exception
    {
        // a format that is no dm_format: see addProfilesAddsABatchOrRollsItBack
        assertRefused(service.newProfile(docbase, file("stampText.xml")), "Command file path " + PROFILES
            + "/stamp_cmd.xml doesn't exists.");
        ICTSProfile noInner = service.newProfile(docbase, file("chainPdf.xml"));
        ICTSProfileOuterProfileEntry outer = noInner.newOuterProfileEntry(true);
        // The only inner profile points to a path where no profile exists.
        outer.appendInnerProfileEntry(outer.newInnerProfileEntry(PROFILES + "/nosuch", true, true));
        noInner.setOuterProfileEntry(outer);
        assertRefused(noInner, "Inner profile " + PROFILES + "/nosuch doesn't exists.");
        ICTSProfile otherSource = service.newProfile(docbase, file("chainPdf.xml"));
        // The chain now claims xml as its source, but its first inner profile, textToPdf, accepts
        // only crtext.
        otherSource.setFormats(new IProfileFormat[] {otherSource.newFormat("xml", "pdf")});
        assertRefused(otherSource, "Source formats [xml] not found on the first inner profile [textToPdf]");
    }

    private void assertRefused(ICTSProfile profile, String message) throws DfException
    {
        try {
            service.addProfile(profile, PROFILES);
            fail("added an invalid profile");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
        // A refused profile must leave nothing under PROFILES with its name.
        assertNull(session.getObjectByPath(PROFILES + "/" + profile.getObjectName()));
    }

    @Test
    public void requestToDQLRules() throws Exception
    {
        // Adds the profiles that the query rules choose from; each expected list gives the order
        // of getProfiles.
        Docbases.runFile(session, "/com/seldevia/services/cts/queryProfiles.dql");
        ICTSProfileRequest request = service.newProfileRequest();
        request.setTargetFormat("pdf");
        // With only the pdf target set, three profiles match; setting the source crtext drops
        // xmlOrText.
        assertEquals(Arrays.asList("xmlOrText", "vdocPdf", "textToPdf"), names(request));
        request.setSourceFormat("crtext");
        assertEquals(Arrays.asList("vdocPdf", "textToPdf"), names(request));
        // Mode 1 leaves textToPdf and mode 2 leaves vdocPdf; mode 0 brings both back before the
        // object type is narrowed.
        request.setVirtualDocOnlyMode(1);
        assertEquals(Arrays.asList("textToPdf"), names(request));
        request.setVirtualDocOnlyMode(2);
        assertEquals(Arrays.asList("vdocPdf"), names(request));
        request.setVirtualDocOnlyMode(0);
        request.setObjectType("dm_document");
        // The object type dm_document adds docOnly, which dm_folder does not match; the Visibility
        // filter then leaves only textToPdf.
        assertEquals(Arrays.asList("docOnly", "vdocPdf", "textToPdf"), names(request));
        request.setObjectType("dm_folder");
        assertEquals(Arrays.asList("vdocPdf", "textToPdf"), names(request));
        request.addFilter("Visibility", "Public");
        assertEquals(Arrays.asList("textToPdf"), names(request));
        request = service.newProfileRequest();
        // Two Category tests joined by OR give the profiles of either category, while the same
        // tests joined by AND match nothing.
        request.addFilter(service.newProfileQueryFilter(service.newProfileQueryFilter("Category", "=", "Print"), "OR",
            service.newProfileQueryFilter("Category", "=", "Archive")));
        assertEquals(Arrays.asList("xmlOrText", "vdocPdf"), names(request));
        request = service.newProfileRequest();
        request.addFilter(service.newProfileQueryFilter(service.newProfileQueryFilter("Category", "=", "Print"), "AND",
            service.newProfileQueryFilter("Category", "=", "Archive")));
        assertEquals(0, names(request).size());
        request = service.newProfileRequest();
        // Two addFilter calls with the same name act like the OR filter, giving the same two
        // profiles.
        request.addFilter("Category", "Archive");
        request.addFilter("Category", "Print");
        assertEquals(Arrays.asList("xmlOrText", "vdocPdf"), names(request));
    }

    @Test
    public void unknownProfiles() throws Exception
    {
        assertNull(service.getProfileByName(docbase, "nosuch"));
        // Keeps the first eight characters of a real profile id and changes the rest, so the id
        // has the right form but no object exists for it, and removeProfile throws a DfException.
        String unknown = id(PROFILES + "/textToPdf").substring(0, 8) + "0fffffff";
        try {
            service.removeProfile(unknown, true, true);
            fail("removed an unknown profile");
        } catch (DfException expected) {
            // DM_API_E_EXIST
        }
    }
}
