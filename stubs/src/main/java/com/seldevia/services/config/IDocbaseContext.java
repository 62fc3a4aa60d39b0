/*
 * Stand-in for the host application's configuration service: the docbase the host works in now
 * (what IConfigService.getDocbaseContext() gives).
 */
package com.seldevia.services.config;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public interface IDocbaseContext
{
    /** The session on the current docbase, or null when there is none. */
    IDfSession getCurrentDfSession() throws DfException;

    /** The name of the current docbase, or null. */
    String getCurrentDocbaseName();

    /** The login user of the current docbase, or null. */
    String getCurrentUserName();
}
