/*
 * Tests the type utility's attribute maps against a docbase prepared once per class: two custom
 * types chained under dm_document, an aspect, and data-dictionary entries in the default locale's
 * language plus one in another language. Results map a type name to an ordered map from attribute
 * name to wrapper, and the assertions check key order as well as content. Calls vary the boolean
 * flags and an optional policy and state, and the tests show their effect only through the maps
 * returned.
 */
package com.seldevia.tools.docbase;

import static com.seldevia.services.Docbases.manager;
import static com.seldevia.services.Docbases.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** The attribute descriptions of a type, its super types and the aspects, with data-dictionary labels. */
public class DctmTypeUtilityTest
{
    /**
     * Business policy id stored with one label for amount, which applies together with the state
     * review.
     */
    private static final String POLICY = "4600000000000001";
    private static IDfSession session;

    @BeforeClass
    public static void types() throws DfException
    {
        session = manager("dmadmin").getSession("typeutility");
        // Entries built from dd carry the default locale's language; the one with nls_key xx
        // supplies the label Betrag, which no assertion expects.
        String dd = "CREATE dmi_dd_attr_info OBJECT SET nls_key = '" + Locale.getDefault().getLanguage() + "', ";
        // amount gets two entries in the default language: a plain one read by the plain calls,
        // and one bound to the policy and state, read only by the overload that takes them.
        run(session,
            "CREATE TYPE xf_base (base_code string(16)) WITH SUPERTYPE dm_document",
            "CREATE TYPE xf_claim (amount double, due date, tags string(32) REPEATING) WITH SUPERTYPE xf_base",
            "ALTER ASPECT xf_audit ADD checked_by string(32), checks integer REPEATING",
            dd + "SET type_name = 'xf_claim', SET attr_name = 'amount', SET label_text = 'Claim amount',"
                + " SET is_required = true, SET not_null = true",
            "CREATE dmi_dd_attr_info OBJECT SET nls_key = 'xx', SET type_name = 'xf_claim', SET attr_name = 'amount',"
                + " SET label_text = 'Betrag'",
            dd + "SET type_name = 'xf_claim', SET attr_name = 'due', SET label_text = 'Due', SET format_pattern = 'dd.MM.yyyy'",
            dd + "SET type_name = 'xf_claim', SET attr_name = 'tags', SET label_text = 'Tags', SET is_hidden = true",
            dd + "SET type_name = 'xf_claim', SET attr_name = 'amount', SET label_text = 'Amount under review',"
                + " SET business_policy_id = '" + POLICY + "', SET state_name = 'review'",
            dd + "SET type_name = 'xf_base', SET attr_name = 'base_code', SET label_text = 'Code', SET read_only = true");
    }

    @Test
    public void attributesForDataModel() throws DfException
    {
        // With the first two flags true, each type from dm_sysobject down to xf_claim gets its own
        // map, holding only the attributes that type declares.
        Map<String, Map<String, DctmAttrWrapper>> types = DctmTypeUtility.getInstance()
            .getDctmAttributesForDataModel(session, "xf_claim", true, true, false, false);
        assertEquals(List.of("dm_sysobject", "dm_document", "xf_base", "xf_claim"), List.copyOf(types.keySet()));
        Map<String, DctmAttrWrapper> claim = types.get("xf_claim");
        // xf_claim's attributes are keyed in the order tags, due, amount, the reverse of their
        // order in CREATE TYPE.
        assertEquals(List.of("tags", "due", "amount"), List.copyOf(claim.keySet()));
        DctmAttrWrapper amount = claim.get("amount");
        assertEquals("Claim amount", amount.getLabel());
        assertEquals(IDfType.DF_DOUBLE, amount.getType());
        assertTrue(amount.isRequired() && amount.isNotNull() && !amount.isInherited());
        assertEquals("dd.MM.yyyy", claim.get("due").getDateFormat());
        // tags has a hidden dictionary entry labelled Tags, yet its label is its own name.
        assertEquals("tags", claim.get("tags").getLabel());
        assertTrue(claim.get("tags").isRepeating());
        assertEquals(32, claim.get("tags").getLength());
        assertEquals("Code", types.get("xf_base").get("base_code").getLabel());
        assertTrue(types.get("dm_sysobject").containsKey("title"));
        assertFalse(types.get("dm_sysobject").containsKey("object_name"));
    }

    /**
     * Without inheritance checks one map holds the type's and its super types' attributes (those marked inherited),
     * r_/a_/i_ attributes read-only and the id added; read-only ones are skipped on request; a policy and state pick
     * their labels.
     */
    @Test
    public void flagsAndLabels() throws DfException
    {
        DctmTypeUtility utility = DctmTypeUtility.getInstance();
        Map<String, Map<String, DctmAttrWrapper>> types = utility.getDctmAttributes(session, "xf_claim", false, false,
                                                                                    false, true);
        Map<String, DctmAttrWrapper> all = types.get("xf_claim");
        assertEquals(List.of("xf_claim"), List.copyOf(types.keySet()));
        assertTrue(all.get("base_code").isInherited() && all.get("title").isInherited());
        assertFalse(all.get("amount").isInherited());
        assertTrue(all.get("r_modify_date").isReadonly() && all.get("r_object_id").isReserved());
        assertTrue(all.get("acl_name").isReserved() && !all.get("object_name").isReserved());
        // With the third flag true, xf_base's map drops base_code, which its dictionary entry
        // marks read-only.
        assertFalse(utility.getDctmAttributes(session, "xf_base", true, false, true, false).get("xf_base")
            .containsKey("base_code"));
        // The overload taking a policy id and state name returns the label bound to that pair.
        assertEquals("Amount under review", utility.getDctmAttributes(session, "xf_claim", POLICY, "review", true,
            false, false, false).get("xf_claim").get("amount").getLabel());
    }

    @Test
    public void aspectAttributes() throws DfException
    {
        // Aspect attributes are keyed as aspect name, a dot and attribute name; the call is given
        // a new LinkedHashMap.
        Map<String, DctmAttrWrapper> attrs = DctmTypeUtility.getInstance()
            .getAspectAttributes(session, new LinkedHashMap<>(), "xf_claim");
        assertEquals(List.of("xf_audit.checked_by", "xf_audit.checks"), List.copyOf(attrs.keySet()));
        assertEquals(IDfType.DF_INTEGER, attrs.get("xf_audit.checks").getType());
        assertTrue(attrs.get("xf_audit.checks").isRepeating() && !attrs.get("xf_audit.checked_by").isRepeating());
    }
}
