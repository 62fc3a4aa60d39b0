/*
 * Tests the role lookup of a plain service instance against groups created once in a dedicated
 * docbase; only groups of class role count, so staff never appears. The helper sorts each result,
 * so assertions don't depend on the order in which roles come back. Lookups are cached per docbase
 * and user in a static role model that one test clears explicitly. The null cases cover missing
 * arguments and session managers that fail on the first or a later getSession call.
 */
package com.seldevia.tools.docbase;

import static com.seldevia.services.Docbases.manager;
import static com.seldevia.services.Docbases.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The role groups of a user, through the plain service class the host creates. */
public class XFormsRoleServiceTest
{
    private static final String DOCBASE = "xformsroles";

    @BeforeClass
    public static void groups() throws DfException
    {
        run(manager("dmadmin").getSession(DOCBASE),
            "CREATE dm_group OBJECT SET group_name = 'approvers', SET group_class = 'role', APPEND users_names = 'alice'",
            "CREATE dm_group OBJECT SET group_name = 'auditors', SET group_class = 'role', APPEND users_names = 'alice',"
            + " APPEND users_names = 'erin'",
            "CREATE dm_group OBJECT SET group_name = 'staff', SET group_class = 'group', APPEND users_names = 'alice'",
            "CREATE dm_group OBJECT SET group_name = 'managers', SET group_class = 'role', APPEND users_names = 'bob'");
    }

    /**
     * Each call makes a new service, yet the cache is shared through the static role model; a null
     * result is returned unsorted.
     */
    private static String[] roles(IDfSessionManager manager, String user)
    {
        String[] roles = new XFormsRoleService().getRolesOfUser(manager, DOCBASE, user);
        if (roles != null)
            Arrays.sort(roles);
        return roles;
    }

    @Test
    public void rolesOfUser() throws DfException
    {
        assertArrayEquals(new String[] {"approvers", "auditors"}, roles(manager("alice"), "alice"));
        // A user in no role group gets an empty array, not null.
        assertArrayEquals(new String[0], roles(manager("alice"), "carol"));
    }

    /** The roles are kept per docbase and user until the cache is cleared. */
    @Test
    public void cachedUntilCleared() throws DfException
    {
        // The first lookup caches bob's roles, so the new buyers group stays unseen until
        // clearCache forces the lookup to run again.
        assertArrayEquals(new String[] {"managers"}, roles(manager("bob"), "bob"));
        run(manager("dmadmin").getSession(DOCBASE),
            "CREATE dm_group OBJECT SET group_name = 'buyers', SET group_class = 'role', APPEND users_names = 'bob'");
        assertArrayEquals(new String[] {"managers"}, roles(manager("bob"), "bob"));
        XFormsRoleService.getRoleModel().clearCache();
        assertArrayEquals(new String[] {"buyers", "managers"}, roles(manager("bob"), "bob"));
    }

    /**
     * Null for missing arguments, when no session is had, and when the query's session fails; nothing is
     * cached then.
     */
    @Test
    public void nullWithoutAnswer() throws DfException
    {
        assertNull(roles(null, "alice"));
        // An empty docbase name or user name gives null, as does a null session manager.
        assertNull(new XFormsRoleService().getRolesOfUser(manager("alice"), "", "alice"));
        assertNull(roles(manager("alice"), ""));
        IDfSessionManager real = manager("dave");
        // The proxy throws on every getSession and forwards every other call to dave's real
        // manager.
        IDfSessionManager none = (IDfSessionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IDfSessionManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("getSession"))
                    throw new DfException("DM_SESSION_E_NO_SESSION: no session");
                return method.invoke(real, args);
            });
        assertNull(roles(none, "erin"));
        // One-element array used as a counter that the lambda can change.
        int[] sessions = {0};
        // The first getSession goes through and any later one throws, so the failure comes after
        // one session was already obtained.
        IDfSessionManager secondFails = (IDfSessionManager) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IDfSessionManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("getSession") && ++sessions[0] > 1)
                    throw new DfException("DM_SESSION_E_MAX_SESSIONS_EXCEEDED: no more sessions");
                return method.invoke(real, args);
            });
        assertNull(roles(secondFails, "erin"));
        // erin then gets auditors through the real manager, so neither failed lookup left an entry
        // in the cache.
        assertArrayEquals(new String[] {"auditors"}, roles(real, "erin"));
    }
}
