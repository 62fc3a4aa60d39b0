/*
 * Each test gets a new `ConfigService` loaded from app.xml and set to qual_east as carol, then
 * asks single qualifiers for scope values and parent scope values. `createDocbases` runs once for
 * the class and creates what those answers depend on. In qual_east it makes the documents Plan and
 * Rated (Rated with two aspects), a dm_user, and role groups for carol, eve and dave. In qual_west
 * it makes the document Map and a coordinator group. A scope value comes from an explicit context
 * key where one is given, otherwise from the object named by objectId or from the current docbase
 * and user.
 */
package com.seldevia.services.config;

import static com.seldevia.services.Docbases.manager;
import static com.seldevia.services.Docbases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.config.common.Context;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration qualifiers, loaded and fed by the host's configuration service from
 * src/test/resources/com/seldevia/services/config/app.xml; the current docbase is qual_east, the user carol.
 */
public class QualifiersTest
{
    /**
     * An object id that none of these docbases owns; the docbase qualifier answers with the
     * current docbase for it.
     */
    private static final String UNKNOWN_DOCBASE_ID = "09ffffff00000001";

    /**
     * Ids set once in `createDocbases` and shared by every test.
     */
    private static String planId;
    private static String ratedId;
    private static String userId;
    private static String westId;

    private ConfigService service;

    @BeforeClass
    public static void createDocbases() throws DfException
    {
        IDfSession east = manager("carol").getSession("qual_east");
        planId = document(east, "Plan");
        // Carol ends up in the contributor and consumer roles, eve in coordinator and dave in
        // auditor.
        run(east, "create dm_document object set object_name = 'Rated', append r_aspect_name = 'dmc_rated',"
                  + " append r_aspect_name = 'dmc_tagged'",
            "create dm_group object set group_name = 'contributor', set group_class = 'role', append users_names = 'carol'",
            "create dm_group object set group_name = 'consumer', set group_class = 'role', append users_names = 'carol'",
            "create dm_group object set group_name = 'coordinator', set group_class = 'role', append users_names = 'eve'",
            "create dm_group object set group_name = 'auditor', set group_class = 'role', append users_names = 'dave'");
        ratedId = east.getIdByQualification("dm_document where object_name = 'Rated'").getId();
        // Gives a non-sysobject id, for which the type qualifier is expected to answer dm_user.
        IDfPersistentObject carol = east.newObject("dm_user");
        carol.setString("user_name", "carol");
        carol.save();
        userId = carol.getObjectId().getId();
        IDfSession west = manager("dave").getSession("qual_west");
        westId = document(west, "Map");
        // This group sets no group_class, and the role test expects dave to have no role in
        // qual_west.
        run(west, "create dm_group object set group_name = 'coordinator', append users_names = 'dave'");
    }

    private static String document(IDfSession session, String name) throws DfException
    {
        IDfSysObject document = (IDfSysObject) session.newObject("dm_document");
        document.setObjectName(name);
        document.save();
        return document.getObjectId().getId();
    }

    @Before
    public void loadConfiguration() throws IOException, DfException
    {
        // The resource name is resolved next to this class, in its package.
        service = new ConfigService(QualifiersTest.class.getResource("app.xml"));
        // Set again for every test because some tests switch user or docbase with `setDocbase`.
        service.setDocbase(manager("carol"), "qual_east");
    }

    /**
     * Takes keys and values in turn, so the count must be even; a repeated key is simply set
     * twice.
     */
    private static IContext context(String... keysAndValues)
    {
        Context context = new Context();
        for (int i = 0; i < keysAndValues.length; i += 2)
            context.set(keysAndValues[i], keysAndValues[i + 1]);
        return context;
    }

    /**
     * Looks up the element named "application." plus the name; no matching element gives null.
     */
    private String label(String name, IContext context)
    {
        IConfigElement element = service.getConfigLookup().lookupElement("application." + name, context);
        return element == null ? null : element.getValue();
    }

    private IQualifier qualifier(String scope)
    {
        return service.getQualifier(scope);
    }

    @Test
    public void qualifiersChooseTheConfiguredElementForTheContext()
    {
        assertEquals("component", label("app_label", context()));
        assertEquals("carol's", label("user_label", context("user", "carol")));
        assertEquals("west", label("docbase_label", context("objectId", westId)));
        assertEquals("sysobject", label("type_label", context("objectId", planId)));
        assertEquals("rated and tagged", label("aspect_label", context("objectId", ratedId)));
        assertEquals("consumer", label("role_label", context()));
        // The preferred version 6.5 selects the element set up for it.
        assertEquals("six", label("version_label", context("preferredVersion", "6.5")));
    }

    @Test
    public void applicationFromTheContextElseTheConfiguredOneAndItsParent()
    {
        IQualifier app = qualifier("application");
        // An application in the context wins, but an empty one falls back to the configured
        // webtop, whose parent is webcomponent, which has no parent.
        assertEquals("other", app.getScopeValue(context("application", "other")));
        assertEquals("webtop", app.getScopeValue(context("application", "")));
        assertEquals("webcomponent", app.getParentScopeValue("webtop"));
        assertNull(app.getParentScopeValue("webcomponent"));
    }

    @Test
    public void userOnlyWhenConfigured()
    {
        IQualifier user = qualifier("user");
        assertEquals("carol", user.getScopeValue(context("user", "carol")));
        // Only configured users qualify: dave, or no user at all, gives null.
        assertNull(user.getScopeValue(context("user", "dave")));
        assertNull(user.getScopeValue(context()));
    }

    @Test
    public void docbaseFromTheContextTheObjectOrTheCurrentOneWhenConfigured() throws DfException
    {
        IQualifier docbase = qualifier("docbase");
        // A docbase given in the context wins over the object's own docbase. An unknown docbase
        // name gives null.
        assertEquals("qual_west", docbase.getScopeValue(context("docbase", "qual_west", "objectId", planId)));
        assertNull(docbase.getScopeValue(context("docbase", "elsewhere")));
        assertEquals("qual_west", docbase.getScopeValue(context("objectId", westId)));
        // An object id no docbase owns, or no object at all, falls back to the current docbase.
        // After switching to the unconfigured qual_north, the fallback gives null.
        assertEquals("qual_east", docbase.getScopeValue(context("objectId", UNKNOWN_DOCBASE_ID)));
        assertEquals("qual_east", docbase.getScopeValue(context()));
        service.setDocbase(manager("carol"), "qual_north");
        assertNull(docbase.getScopeValue(context()));
    }

    @Test
    public void typeFromTheContextOrTheObject()
    {
        IQualifier type = qualifier("type");
        // An explicit type wins over the object's type.
        assertEquals("dm_folder", type.getScopeValue(context("type", "dm_folder", "objectId", planId)));
        // The null object id with a true isReference gives dm_docbase.
        assertEquals("dm_docbase", type.getScopeValue(context("objectId", "0000000000000000", "isReference", "true")));
        assertEquals("dm_document", type.getScopeValue(context("objectId", planId)));
        assertEquals("dm_user", type.getScopeValue(context("objectId", userId)));
        // An id naming no object, or no context, gives null.
        assertNull(type.getScopeValue(context("objectId", "0900000000000bad")));
        assertNull(type.getScopeValue(context()));
    }

    @Test
    public void foreignAndMirrorTypesAndTheParentsOfTypes()
    {
        IQualifier type = qualifier("type");
        // A reference to an object in another docbase prefixes foreign_. The parent chain runs
        // foreign_dm_document, foreign_dm_sysobject, then dm_document.
        assertEquals("foreign_dm_document",
                     type.getScopeValue(context("type", "dm_document", "objectId", westId, "isReference", "true")));
        assertEquals("foreign_dm_sysobject", type.getParentScopeValue("foreign_dm_document"));
        assertEquals("dm_document", type.getParentScopeValue("foreign_dm_sysobject"));
        // "T" and "1.0" count as a true isReference and "0.5" does not; a reference without an
        // object gives a mirror_ type.
        assertEquals("mirror_dm_folder", type.getScopeValue(context("type", "dm_folder", "isReference", "T")));
        assertEquals("mirror_dm_folder", type.getScopeValue(context("type", "dm_folder", "isReference", "1.0")));
        assertEquals("dm_folder", type.getScopeValue(context("type", "dm_folder", "isReference", "0.5")));
        assertEquals("mirror_dm_sysobject", type.getParentScopeValue("mirror_dm_folder"));
        assertEquals("dm_folder", type.getParentScopeValue("mirror_dm_sysobject"));
        assertEquals("dm_sysobject", type.getParentScopeValue("dm_document"));
        // dm_docbase, an unknown type and an empty name have no parent.
        assertNull(type.getParentScopeValue("dm_docbase"));
        assertNull(type.getParentScopeValue("dm_nothing"));
        assertNull(type.getParentScopeValue(""));
    }

    @Test
    public void aspectsFromTheContextOrAttachedToTheObject()
    {
        IQualifier aspect = qualifier("aspect");
        // An explicit aspect wins. Otherwise the attached aspects are joined with commas, an
        // object without aspects gives an empty string, and a bad or malformed id gives null.
        assertEquals("dmc_a", aspect.getScopeValue(context("aspect", "dmc_a", "objectId", ratedId)));
        assertEquals("dmc_rated,dmc_tagged", aspect.getScopeValue(context("objectId", ratedId)));
        assertEquals("", aspect.getScopeValue(context("objectId", planId)));
        assertNull(aspect.getScopeValue(context("objectId", "0900000000000bad")));
        assertNull(aspect.getScopeValue(context("objectId", "Plan")));
    }

    @Test
    public void versionLatestOrFixedAndTheOlderVersions()
    {
        IQualifier version = qualifier("version");
        // Without a preferred version, or with "latest", the value is latest; 6.0 gives fixed_6.0.
        assertEquals("latest", version.getScopeValue(context()));
        assertEquals("latest", version.getScopeValue(context("preferredVersion", "latest")));
        assertEquals("fixed_6.0", version.getScopeValue(context("preferredVersion", "6.0")));
        // Parents run fixed_6.0, latest, 6.5, 6.0; 5.3 has none.
        assertEquals("latest", version.getParentScopeValue("fixed_6.0"));
        assertEquals("6.5", version.getParentScopeValue("latest"));
        assertEquals("6.0", version.getParentScopeValue("6.5"));
        assertNull(version.getParentScopeValue("5.3"));
    }

    @Test
    public void roleFromTheUsersRoleGroupsAndTheConfiguredOrder() throws DfException
    {
        IQualifier role = qualifier("role");
        // Carol belongs to contributor and consumer, and the configured order picks contributor
        // first, with consumer as its parent.
        assertEquals("contributor", role.getScopeValue(context()));
        assertEquals("consumer", role.getParentScopeValue("contributor"));
        assertNull(role.getParentScopeValue("consumer"));
        service.setDocbase(manager("eve"), "qual_east");
        assertEquals("coordinator", role.getScopeValue(context()));
        assertEquals("contributor", role.getParentScopeValue("coordinator"));
        service.setDocbase(manager("dave"), "qual_east");
        // Dave only holds auditor in qual_east, and qual_west's coordinator group has no role
        // class, so both give null.
        assertNull(role.getScopeValue(context()));
        service.setDocbase(manager("dave"), "qual_west");
        assertNull(role.getScopeValue(context()));
    }
}
