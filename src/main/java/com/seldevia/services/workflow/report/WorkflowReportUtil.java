package com.seldevia.services.workflow.report;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workflow.common.WfUtil;

/**
 * Defines constants and helper methods for use with workflow reports,
 * 
 */
public class WorkflowReportUtil
{

    // minimum server version that supports audit trail chronicle IDs
    public static final int[] AUDIT_TRAIL_CHRON_ID_SUPPORT_SERVER_VERSION = new int[] {5 , 2};

    
    /**
     * 
     * @param session the session whose server version is checked
     * @return true if server version is 5.2 and up, false otherwise
     * @throws DfException
     */
    public static boolean isServerSupportAuditTrailChronId( IDfSession session ) throws DfException
    {
	// A null session gives false. Otherwise major and minor are compared against 5.2: 5.1 gives
	// false, 5.2 and 6.0 give true. A non-numeric version part makes parseInt throw
	// NumberFormatException.
	boolean rc = false;
	
	if ( session != null )
	{
		String serverVersion[] = DfUtil.getServerVersionAsArray(session);
		int major = Integer.parseInt(serverVersion[0] );
   	   
	    rc = ( major > AUDIT_TRAIL_CHRON_ID_SUPPORT_SERVER_VERSION[0] ||
		   ( major == AUDIT_TRAIL_CHRON_ID_SUPPORT_SERVER_VERSION[0] &&
		   	   Integer.parseInt(serverVersion[1] ) >= AUDIT_TRAIL_CHRON_ID_SUPPORT_SERVER_VERSION[1] ) );
	}
	
	return rc;
    }
 
    
    /**
     * 
     * @param session the session of the current user
     * @return true if current user has %WF_AUDIT_DISPLAY permission, false otherwise
     * @throws DfException
     */
    public static boolean hasViewAuditPrivilege( IDfSession session ) throws DfException
    {
	boolean rc = false;
	
	// Servers without audit trail chronicle ID support grant audit viewing to every caller. This
	// includes a null session, which reaches this branch.
	if ( !isServerSupportAuditTrailChronId(session))
	{
	    rc = true;
	}
	else
	{
	    // On newer servers a superuser always passes, and any other user needs the extended
	    // privilege bit.
	    if ( session != null )
	    {
		IDfUser u = session.getUser(session.getLoginUserName());
		if ( u != null )
		{
		    if ( u.isSuperUser() )
		    {
			rc = true;
		    }
		    else
		    {
			//  X_PERMIT_WF_AUDIT_DISPLAY = 0x0020
			rc =  ( ( u.getUserXPrivileges() & 0x20) == 0x20 );
		    }
		    
		}
	    }
	}

	return rc;
    }

    /**
     * Runs a read query in the docbase scopeDocbase (the docbase itself when null) with the
     * identity used for docbase; the session is released when the collection is closed.
     */
    public static IDfCollection runQuery( IDfSessionManager sessionMgr, String docbase, String dql,
                                          String scopeDocbase ) throws DfException
    {
	// A null scope falls back to the docbase itself.
	return WfUtil.runQuery(sessionMgr, docbase, scopeDocbase == null ? docbase : scopeDocbase, dql);
    }
}
