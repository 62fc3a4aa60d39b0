/*
 * Connects to a docbase with credentials taken from command-line flags and runs the forms D6
 * migration module unless the module reports the docbase as already migrated. main reads -docbase,
 * -username, -password and -domain, and stops with a usage message when any of the first three is
 * absent. It then opens a session and obtains the module through the same local client, passing
 * that session's manager. A DfException at any step is reported by printing its message.
 */
package com.seldevia.xforms.utils;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.xforms.docbase.IDctmFormsD6Migration;

/**
 * Command line tool that runs the forms D6 migration module against a docbase.
 */
public class MigrateTemplatesToD6
{
    public static void main(String[] theArgs)
    {
        try
        {
            String aDocbase = null;
            String aUserName = null;
            String aPassword = null;
            String aDomain = null;
            // Each flag takes the argument after it as its value; flags match exactly and
            // case-sensitively, and a repeated flag keeps its last value.
            for (int i=0; i < theArgs.length; i++)
            {
                if (theArgs[i].equals("-docbase"))
                {
                    aDocbase = theArgs[i+1];
                }
                else if (theArgs[i].equals("-username"))
                {
                    aUserName = theArgs[i+1];
                }               
                else if (theArgs[i].equals("-password"))
                {
                    aPassword = theArgs[i+1];
                }                
                else if (theArgs[i].equals("-domain"))
                {
                    aDomain = theArgs[i+1];
                }
            }
            
            if (aDocbase == null || aUserName == null || aPassword == null)
            {
                System.out.println("Some required parameter is missing.  The usage is com.seldevia.xforms.utils.MigrateTemplatesToD6 -docbase <docbaseName> -username <userName> -password <password> -domain <domain>");
                return;
            }
               
            IDfClient aLocalclient = DfClient.getLocalClient();
            IDfLoginInfo aLoginInfo = new DfLoginInfo();
            aLoginInfo.setUser(aUserName);
            aLoginInfo.setPassword(aPassword);
            // The domain is optional; a null or empty value leaves the login info without one.
            if (aDomain != null && aDomain.length() > 0)
            {
                aLoginInfo.setDomain(aDomain);
            }

            IDfSession theSession = aLocalclient.newSession(aDocbase, aLoginInfo);
            System.out.println("Connected to " + aDocbase);
            
            // getSessionManager needs the session opened above, so the session must be created
            // before the module.
            IDctmFormsD6Migration aModule = (IDctmFormsD6Migration)aLocalclient.newModule(aDocbase, IDctmFormsD6Migration.class.getName(), theSession.getSessionManager());
            
            // Checking first keeps migrate from running on a docbase the module already reports as
            // migrated.
            if (aModule.hasMigrated() == true)
            {
                System.out.println("This docbase has been migrated.  No action is needed");
                return;
            }
            
            aModule.migrate();            
            System.out.println("Done!");
        }
        catch (DfException e)
        {
            // Only DfException is caught; its message is printed and main returns normally.
            System.out.println(e.getMessage());
        }
    }
}
