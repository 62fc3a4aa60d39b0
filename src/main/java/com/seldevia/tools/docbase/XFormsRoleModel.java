package com.seldevia.tools.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Underneath data and logic model for XForms Role service module.
 * 
 *
 */
public class XFormsRoleModel
{
    /**
     * Constructor.
     *
     */
    public XFormsRoleModel()
    {
        // Every instance starts its own daemon thread, which does not keep the JVM alive. Each
        // thread empties the shared static cache every ten minutes. An interrupt only cuts a sleep
        // short, and the loop goes on.
        Runnable cacheClearJob = new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // sleep for 10 minute to clear the cache periodically
                        Thread.sleep(1000 * 60 * 10);
                    } catch (InterruptedException ignored) {}
                    XFormsRoleModel.this.clearCache();
                }
            }
        };
        Thread t = new Thread(cacheClearJob);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Force to clear cache.
     * 
     *
     */
    public void clearCache() {
        // The lock is on the class because the cache is static and shared by all instances.
        synchronized (XFormsRoleModel.class) {
            s_rolesOfUserCache.clear();
        }
    }

    /**
     * This method returns an array of role name of the give user.
     * 
     * @param sessionManager    a configured session manager object
     * @param repository        name of the repository
     * @param userName          name of the user
     * @return                  an array of role name which this user belongs 
     *                          to, or null if the arguments are invalid or the
     *                          session could not be obtained
     */
    public String[] getRolesOfUser(IDfSessionManager sessionManager, String repository, String userName)
    {
        String[] roles = null;
        IDfSession session = null;

        if(sessionManager == null || repository == null || userName == null ||
            repository.length() == 0 || userName.length() == 0)
            return roles;

        try {
            session = sessionManager.getSession(repository);
            String docbaseId = session.getDocbaseId();
            // The key includes the docbase id, so the same user name in two repositories gets
            // separate entries.
            String cacheKey = docbaseId + SEPARATOR + userName;

            // synchronize to ensure only one thread is to prepare the result
            synchronized (XFormsRoleModel.class) {
                roles = (String[]) s_rolesOfUserCache.get(cacheKey);
                if (roles == null) {
                    // This opens a second session from the manager while the first is still held.
                    List rolesList = getGroupRolesOfUser(sessionManager, repository, userName);
                    if (rolesList == null)
                        return null;
                    roles = new String[rolesList.size()];
                    for (int i = 0; i < rolesList.size(); i++) {
                        roles[i] = (String) rolesList.get(i);
                    }
                    s_rolesOfUserCache.put(cacheKey, roles);
                }
            }
        } catch(DfException e) {
            // Failing to get the session or docbase id returns null.
            return roles;
        } finally {
            if(session != null)
                sessionManager.release(session);
        }

        return roles;
    }

    /**
     * Get group role information for the user from underneath 
     * repository.
     * 
     * @param sessionManager    a configured session manager
     * @param repository        name of the docbase
     * @param userName          name of the user
     * @return                  a list of group role name which the 
     *                          user belongs to
     */
    private List<String> getGroupRolesOfUser(IDfSessionManager sessionManager, String repository, String userName)
    {
        IDfSession session = null;
        IDfCollection roleCollection = null;
        List<String> roles = null;
        // Returns null when the query fails; the collection is closed on both paths.
        try {
            session = sessionManager.getSession(repository);
            DfQuery roleQuery = new DfQuery();
            roleQuery.setDQL(getUserRolesQuery(userName));
            roleCollection = roleQuery.execute(session, IDfQuery.DF_READ_QUERY);
            roles = new ArrayList<String>(10);
            while (roleCollection.next()) {
                roles.add(roleCollection.getString("group_name"));
            }
            roleCollection.close();
        } catch (DfException e) {
            roles = null;
            try {
                // close the collection if it is still open
                if (roleCollection != null &&
                    roleCollection.getState() != IDfCollection.DF_CLOSED_STATE) {
                    roleCollection.close();
                }
            } catch (DfException ignored) {}
        } finally {
            if (session != null && sessionManager != null)
                sessionManager.release(session);
        }
        return roles;
    }

    /**
     * Get DQL string for querying role groups of the user.
     * 
     * @param userName      name of the user
     * @return              DQL string used to query the role 
     *                      information of the user
     */
    private String getUserRolesQuery(String userName) {
        // The escaped user name becomes the quoted value compared with i_all_users_names.
        return USER_ROLES_QUERY + "'" + DfUtil.escapeQuotedString(userName) + "'";
    }

    /**
     * Map to cache the role information of the users.
     */
    private static Map<String, String[]> s_rolesOfUserCache = new HashMap<String, String[]>();

    /**
     * Prepared DQL string to query roles of the user.
     */
    private static String USER_ROLES_QUERY =
            "select group_name" +
            " from dm_group" +
            " where group_class='role' and" +
            " any i_all_users_names=" ;

    private static String SEPARATOR = "*&*&*";
}
