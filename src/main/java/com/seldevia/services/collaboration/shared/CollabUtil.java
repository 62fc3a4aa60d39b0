package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfList;

/**
 * Debugging helpers of the collaboration services.
 */
public final class CollabUtil
{
    private CollabUtil()
    {
    }

    /** Writes the permits of the ACL to the debug log of the source. */
    public static void printPermissions(Object source, IDfACL acl) throws DfException
    {
        // One debug line is written per permit, as accessor name and permit value string. An ACL
        // without permits writes nothing.
        IDfList permits = acl.getPermissions();
        for (int i = 0; i < permits.getCount(); i++)
        {
            IDfPermit permit = (IDfPermit)permits.get(i);
            DfLogger.debug(source, "  permit [{0}] [{1}]",
                new String[] {permit.getAccessorName(), permit.getPermitValueString()}, null);
        }
    }
}
