/*
 * Stand-in for the host application's configuration service: the roles. The configuration lists the roles
 * from the narrowest to the broadest (application.roles/role); the parent of a role is the next one listed.
 * A user's role is the first listed of the user's role groups in the current docbase (dm_group of
 * group_class 'role' holding the user, as XFormsRoleModel reads them).
 */
package com.seldevia.services.config.role;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.config.IConfigElement;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.common.Context;
import com.seldevia.tools.docbase.XFormsRoleModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RoleService
{
    private static final XFormsRoleModel MODEL = new XFormsRoleModel();

    /** The user's role, or null when the user holds none of the roles configured. */
    public static String getUserRole(String userName, IConfigService configService)
    {
        String[] held = null;
        try {
            IDfSession session = configService.getDocbaseContext().getCurrentDfSession();
            if (session != null)
                held = MODEL.getRolesOfUser(session.getSessionManager(),
                                            configService.getDocbaseContext().getCurrentDocbaseName(), userName);
        } catch (DfException e) {
            return null;
        }
        if (held == null)
            return null;
        for (String role : roles(configService))
            if (Arrays.asList(held).contains(role))
                return role;
        return null;
    }

    /** The next broader role configured, or null. */
    public static String getParentRole(String role, IConfigService configService)
    {
        List<String> roles = roles(configService);
        int i = roles.indexOf(role);
        return i < 0 || i + 1 == roles.size() ? null : roles.get(i + 1);
    }

    private static List<String> roles(IConfigService configService)
    {
        List<String> roles = new ArrayList<>();
        IConfigElement element = configService.getConfigLookup().lookupElement("application.roles", new Context());
        if (element != null)
            for (Iterator<IConfigElement> i = element.getChildElements("role"); i.hasNext(); )
                roles.add(i.next().getValue());
        return roles;
    }
}
