package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.services.workflow.common.WfUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Builds the DQL for a user's inbox from the filter, extra attributes and sort settings.
 */
public class InboxQuery implements IInboxQuery {
	private IDfSessionManager m_sMgr = null;
	
	private String m_docbaseName = null;

	private boolean m_bQueryDocInfo = false;
    /**
     * 65535 & 0xF = 15, so by default the filter selects every undeleted queue item.
     */
    private int m_filter = 65535;

    private String m_userName = null;
    private String m_extraAttrs = null;
	private boolean m_bExtraAttrsChanged = false;
    private String m_sortAttrs = null;	// comma separated sort attributes, may include extra attributes
	private boolean m_bSortAttrsChanged = false;	
	private boolean m_bCaseSensitive = true;
		
    // values of the low four bits of the filter
    private final int SHOW_ALL_TASKS = 12;
    private final int SHOW_TASKS = 4;

	// select list for querying inbox
	private static final String Q_SELECT = "SELECT content_type,"
						+ "date_sent,"
						+ "dependency_type,"
						+ "due_date,"
						+ "event,"
						+ "item_id,"
						+ "item_name,"
						+ "item_type,"
						+ "priority,"
						+ "r_object_id,"
						+ "router_id,"				
						+ "sent_by,"
						+ "task_name,"
						+ "task_number,"
						+ "task_state,"
						+ "source_docbase,"
						+ "source_event";
	
	// select list including task_subject, used when BPM is supported
	private static final String Q_SELECT_NEW = "SELECT content_type,"
						+ "date_sent,"
						+ "dependency_type,"
						+ "due_date,"
						+ "event,"
						+ "item_id,"
						+ "item_name,"
						+ "item_type,"
						+ "priority,"
						+ "r_object_id,"
						+ "router_id,"	
						+ "sent_by,"
						+ "task_name,"
						+ "task_subject,"
						+ "task_number,"
						+ "task_state,"
						+ "source_docbase,"
						+ "source_event";

	// map to look up 1-based column index for a given attribute
	private static final Map s_defaultAttrIndexLookup;
	/**
	 * Each map must list the attributes in the same order as its select list, because ORDER BY
	 * refers to columns by position. Example: task_number is column 14 in the default map and 15
	 * in the new one, where task_subject takes 14. The maps hold 17 and 18 entries.
	 */
	private static final Map s_defaultAttrIndexLookupNew;
	static
	{
		Map map = new HashMap();
		int i = 1;
		map.put("content_type", new Integer(i++));
		map.put("date_sent", new Integer(i++));
		map.put("dependency_type", new Integer(i++));
		map.put("due_date", new Integer(i++));
		map.put("event", new Integer(i++));
		map.put("item_id", new Integer(i++));
		map.put("item_name", new Integer(i++));
		map.put("item_type", new Integer(i++));
		map.put("priority", new Integer(i++));
		map.put("r_object_id", new Integer(i++));		
		map.put("router_id", new Integer(i++));
		map.put("sent_by", new Integer(i++));
		map.put("task_name", new Integer(i++));
		map.put("task_number", new Integer(i++));
		map.put("task_state", new Integer(i++));
		map.put("source_docbase", new Integer(i++));
		map.put("source_event", new Integer(i++));
		
		Map mapNew = new HashMap();
		int iNew = 1;
		mapNew.put("content_type", new Integer(iNew++));
		mapNew.put("date_sent", new Integer(iNew++));
		mapNew.put("dependency_type", new Integer(iNew++));
		mapNew.put("due_date", new Integer(iNew++));
		mapNew.put("event", new Integer(iNew++));
		mapNew.put("item_id", new Integer(iNew++));
		mapNew.put("item_name", new Integer(iNew++));
		mapNew.put("item_type", new Integer(iNew++));
		mapNew.put("priority", new Integer(iNew++));
		mapNew.put("r_object_id", new Integer(iNew++));
		mapNew.put("router_id", new Integer(iNew++));	
		mapNew.put("sent_by", new Integer(iNew++));
		mapNew.put("task_name", new Integer(iNew++));
		mapNew.put("task_subject", new Integer(iNew++));
		mapNew.put("task_number", new Integer(iNew++));
		mapNew.put("task_state", new Integer(iNew++));
		mapNew.put("source_docbase", new Integer(iNew++));
		mapNew.put("source_event", new Integer(iNew++));

		// Wrapped as unmodifiable because every instance shares these maps.
		s_defaultAttrIndexLookup = Collections.unmodifiableMap(map);
		s_defaultAttrIndexLookupNew = Collections.unmodifiableMap(mapNew);
	}
	
	/**
	 * Extra attribute name to 1-based column, numbered after the default columns.
	 */
	private Map m_extralAttrIndexLookup = null;
	
	/**
	 * This list and m_sortByAttrSuffix are parallel: entry i of each belongs to the same sort
	 * attribute.
	 */
	private List m_sortByAttrList = null;
	private List m_sortByAttrSuffix = null;
	
	private static final String Q_FROM = " FROM dmi_queue_item";

	// attribute names accepted in the select list and sort list
	private static final Pattern ATTR_NAME_PATTERN = Pattern.compile("[a-z_][a-z0-9_.]*");
	
	/**
	 * Digit dependency types are tasks; and, or and none are routers. A blank marks notifications
	 * and queued items, which differ by whether item_type names a registered type other than
	 * dm_sysobject.
	 */
	private static final String Q_COND_ROUTERS_AND_TASKS		= "delete_flag=0 AND dependency_type IN ('0','1','2','3','4','5','6','and','or','none')";
	private static final String Q_COND_TASKS_ONLY			= "delete_flag=0 AND dependency_type IN ('0','1','2','3','4','5','6')";
	private static final String Q_COND_ROUTERS_ONLY			= "delete_flag=0 AND dependency_type IN ('and','or','none')";
	private static final String Q_COND_NOTIFICATIONS_AND_QUEUED = "delete_flag=0 AND dependency_type = ' '";
	private static final String Q_COND_QUEUED_ONLY			= "delete_flag=0 AND dependency_type = ' ' AND (item_type != 'dm_sysobject' AND item_type IN (select name from dm_type))";
	private static final String Q_COND_NOTIFICATIONS_ONLY		= "delete_flag=0 AND dependency_type = ' ' AND (item_type='dm_sysobject' OR item_type NOT IN (select name from dm_type))";
	private static final String Q_COND_ALL 					= "delete_flag=0";
		
	/**
	 * Constructs a new query object for the current user in a particular docbase. 
	 */
	public InboxQuery(IDfSessionManager sMgr, String docbaseName)
	{
		m_sMgr = sMgr;
		
		setDocbase(docbaseName);
	}

	/**
	 * Sets the docbase to query tasks/notification from.
	 */
	public void setDocbase(String docbaseName)
	{
		m_docbaseName = docbaseName;
	}
	
	/**
	 * Sets whether the properties of the document part of the task/notification are to be queried.
	 * This defaults to false (i.e. only the task/notification properties are retrieved).
	 */
	public void setQueryDocInfo(boolean bQueryDocInfo)
	{
		m_bQueryDocInfo = bQueryDocInfo;
	}
	
	/**
	 * Sets the filter to specify the type of tasks/notifications to be queried.
	 */
	public void setFilter(int filter)
	{
		// Only the low four bits are read by this class, in getFilterClause and the group queries.
		m_filter = filter;
	}
	
	/**
	 * Gets the current filter.
	 */
	public int getFilter()
	{
		return m_filter;
	}

    /**
	 * Sets column to sort the result set by.
	 * 
	 * @param sortAttrs   comma separated attributes
	 * @param bCaseSensitive whether in-group sorting is case sensitive
	 * 
	 * Examples of sortAttrs strings:
	 *	"r_object_id"
	 *  "object_name desc"
     *  "r_object_id desc, object_name asc"
	 *	"dcl_Materials desc, date_sent desc"	
	 */
	public void setSortBy(String sortAttrs, boolean bCaseSensitive)
	{
		// Lowercased so names match the lowercase map keys and ATTR_NAME_PATTERN, and so " desc"
		// and " asc" are detected.
		m_sortAttrs = sortAttrs;	
		m_bCaseSensitive = bCaseSensitive;
		
		// The sort lists are rebuilt lazily by initSortByAttrs on the next use.
		m_bSortAttrsChanged = true;
		
		if (m_sortAttrs != null)
		{
			m_sortAttrs = m_sortAttrs.toLowerCase();
		}
	}
		
	/**
	 * Indicates whether queries also return properties of the document part of the task/notification.
	 * @return  true if queries return properties of the document as well as the task/notification
	 */
	public boolean isQueryDocInfo()
	{
		return m_bQueryDocInfo;
	}

	/**
	 * Gets current user's user name (query is built based on the docbase login name).
	 */
	public String getUserName() throws DfException
	{
		// Looked up from the session login once, then cached. Passing null to setUserName makes it
		// look up again.
		if (m_userName == null)
		{
		    IDfSession session = null;
			try
			{
				session = this.getSession(getDocbase());
				m_userName = session.getUser(null).getUserName();
			}
			finally
			{
				if(session != null)
					this.releaseSession(session);
			}
		}
		
		return m_userName;
	}
	
	/**
	 * Sets a list of additional attributes to be retrieved by the inbox query.
	 */
	public void setAdditionalAttributes(String extraAttributes)
	{
		m_extraAttrs = extraAttributes;
		// Makes initExtraAttrIndexLookup rebuild its column numbers on the next sort lookup.
		m_bExtraAttrsChanged = true;
		if (m_extraAttrs != null)
		{
			// Lowercased so the names pass ATTR_NAME_PATTERN.
			m_extraAttrs = m_extraAttrs.toLowerCase();
		}
	}
	
	/**
	 * Sets a different user name to build the query from.
	 */
	public void setUserName(String userName)
	{
		m_userName = userName;
	}
		
	/**
	 * Gets the query that can be used to retrieve tasks from the docbase.
	 */
	public String getInboxQuery() throws DfException
	{
		return buildQuery();
	}
    
    public int getTaskType(String performerName, String processName, String activityName, String taskState) throws DfException
    {
        IDfSession session = null;
        try
        {
        	session = getSessionManager().getSession(getDocbase());
            return WfUtil.getTaskType(session, performerName, processName, activityName, taskState);
        }
        finally
        {
        	if (session != null)
        	{
           	 	getSessionManager().release(session);
        	}
        }
    }
    
    public int getTaskType(String performerName, String processName, String activityName) throws DfException
    {
        IDfSession session = null;
        try
        {
        	session = getSessionManager().getSession(getDocbase());
            return WfUtil.getTaskType(session, performerName, processName, activityName);
        }
        finally
        {
        	if (session != null)
        	{
           	 	getSessionManager().release(session);
        	}
        }
    }
    
    public String getTaskName(String processName, String activityName, String activityInstallOwner, String taskName, String workitemId)
    {
        return WfUtil.getTaskName(processName, activityName, activityInstallOwner, taskName, workitemId);
    }
    
    public String getTaskName(int taskType, String processName, String activityName, String activityInstallOwner, String taskName, String workitemId)
    {
        return WfUtil.getTaskName(taskType, processName, activityName, activityInstallOwner, taskName, workitemId);
    }
    
	/**
	 * Internal function to get group names the given user belongs to.
	 * Returns formatted string (suitable for use in queries) containing all group names.
	 */
	protected String getGroupNames(String userName) throws DfException
	{
		StringBuffer sb = new StringBuffer();

		// userName is put into the DQL as given, so it must already be quoted. The result starts
		// with a comma before each name, e.g. ",'g1','g2'", and is empty when the user has no
		// groups.
		String query = "SELECT ALL group_name FROM dm_group WHERE ANY i_all_users_names = " + userName;
		IDfCollection iColl = WfUtil.runQuery(getSessionManager(), getDocbase(), getDocbase(), query, 0);
		try
		{
			while (iColl.next())
			{
				sb.append(",");
				sb.append(DfUtil.toQuotedString(iColl.getString("group_name")));
			}
		}
		finally
		{
			WfUtil.closeCollection(iColl);
		}	

		return sb.toString();
	}

    /**
     * @return a query string that selects the group names
     */
    String getGroupNamesClauseQuery(String quotedUserName)
    {
        // A null name becomes an empty string in the query.
        if (quotedUserName == null)
            quotedUserName = "";
        
        boolean is65SP2 = false;
        IDfSession session = null;
        try
        {
        	session = this.getSession(m_docbaseName);
        	is65SP2 = WfUtil.isServer65SP2(session);
        }
        catch (DfException e)
        {
            // If the version check fails, the plain group query below is used.
            ; // ignore
        }
        finally
        {
        	// releaseSession ignores null, so this also works when getSession threw.
        	this.releaseSession(session);
        }
    
        if (is65SP2)
        {
            // only groups that are performers of active workitems are selected
        	int filterType = getFilter()&0xF;
            if (filterType == SHOW_ALL_TASKS || filterType == SHOW_TASKS)
            {
                return "SELECT DISTINCT g.group_name FROM dm_group g, dmi_workitem w WHERE w.r_runtime_state in (0, 3, 5) AND g.group_name = w.r_performer_name AND ANY i_all_users_names = " + quotedUserName;
            }
        }
        
        // 65SP1 or previous
        return "SELECT ALL group_name FROM dm_group WHERE ANY i_all_users_names = " + quotedUserName;
    }
    
    /**
     * @return a select count query
     */
    String getGroupNamesCountQuery(String quotedUserName)
    {
        if (quotedUserName == null)
            quotedUserName = "";
        
        boolean is65SP2 = false;
        IDfSession session = null;
        try
        {
        	session = this.getSession(m_docbaseName);
        	is65SP2 = WfUtil.isServer65SP2(session);
        }
        catch (DfException e)
        {
            ; // ignore
        }
        finally
        {
        	this.releaseSession(session);
        }
        
        if (is65SP2)
        {
            // only groups that are performers of active workitems are counted
        	
        	int filterType = getFilter()&0xF;
            if (filterType == SHOW_ALL_TASKS || filterType == SHOW_TASKS)
            {
            	// Must select the same groups as getGroupNamesClauseQuery so the count decides the
            	// clause form correctly. getGroupNamesCount reads the alias c.
            	return "SELECT COUNT(DISTINCT g.group_name) as c FROM dm_group g, dmi_workitem w WHERE w.r_runtime_state in (0, 3, 5) AND g.group_name = w.r_performer_name AND ANY i_all_users_names = " + quotedUserName;
            }
        }
        
        // 65SP1 or previous
        return "SELECT COUNT(DISTINCT group_name) as c FROM dm_group WHERE ANY i_all_users_names = " + quotedUserName;
    }

	
	/**
	 * Builds clause to filter by group name.
	 */
	protected String getGroupNamesClause(String quotedUserName) throws DfException
	{
        String query = getGroupNamesClauseQuery(quotedUserName);        
        String countQuery = getGroupNamesCountQuery(quotedUserName);        
        return this.getGroupNameClause( quotedUserName, query, countQuery );
	}   
    
	/**
	 * Returns the limit on the number of groups above which the group_name
	 * portion of the where clause uses a subquery instead of explicit names.
	 * By default the value is 250; it is read from INBOX_QUERY_GROUP_COUNT in the InboxResources bundle.
	 */
	private int getInboxQueryGroupCount()
	{
		// Used when the resource value is missing or not an integer.
		int defaultGroupCnt = 250;
		String groupCntStr =  InboxResources.getString (InboxResources.INBOX_QUERY_GROUP_COUNT);
		try
		{
		   // Integer.valueOf throws for null or non-numeric text, which keeps the default.
		   defaultGroupCnt = Integer.valueOf(groupCntStr); 
		}
		catch(Exception e)
		{
			// keep the default value if the property is not an integer
		}
		return defaultGroupCnt;
	}
		
    /**
     * Gets the count of the groups the user belongs to.
     * If the count is greater than the group count limit (250 by default),
     * the where clause uses the group query as a subquery. Otherwise the
     * where clause is built from a list of explicit group names.
     */
    public String getGroupNameClause(String quotedUserName,
			String query, String countQuery) throws DfException
	{
		int groupCountLimit =getInboxQueryGroupCount();
		int groupCount = getGroupNamesCount(countQuery);
		
		// build a simple where clause with a subquery
		if(groupCount > groupCountLimit)
		{
		   StringBuffer wrClause = new StringBuffer();
		   // The user's own name is always matched alongside the groups.
		   wrClause.append(" name = ").append(quotedUserName);
		   wrClause.append(" OR name in (").append(query).append(")");
		   return wrClause.toString();
		}
	    
		// create a complex where clause by building a list 
		// of explicit group names
		return getGroupNamesHelper(query, quotedUserName).toString();
	}
    
	/**
     * Runs the count query and returns the value of its "c" column,
     * the count of the groups the user belongs to.
     */
    private int getGroupNamesCount(String query) throws DfException
    {
        // Stays 0 when the count query returns no row.
        int groupCount = 0;
        IDfCollection iColl = WfUtil.runQuery(getSessionManager(), getDocbase(), getDocbase(), query);
        try
		{
            if(iColl.next())
			{
                groupCount = iColl.getInt("c");
			}
		}
		finally
		{
			WfUtil.closeCollection(iColl);
		}        
        return groupCount;
    }

	  
    
	/**
     * Builds a where clause consisting of lists of explicit
     * group names the user belongs to, each list holding at most 200 names.
     */
	public StringBuffer getGroupNamesHelper(String query, String quotedUserName)
			throws DfException {

        IDfCollection iColl = WfUtil.runQuery(getSessionManager(), getDocbase(), getDocbase(), query);
        List group_name_lists = new ArrayList();   
        StringBuffer group_names = new StringBuffer();
        
        StringBuffer sb = new StringBuffer();
        
		int cnt = 0;
		// The user name takes the first of the 200 slots in the first list.
		sb.append( quotedUserName );
		++cnt;
		try
		{
			while (iColl.next())
			{
				// break up the list in chunks of 200
				if(cnt < 200)
				{
					sb.append(",");
					sb.append(DfUtil.toQuotedString(iColl.getString("group_name")));
					++cnt;
				}
				else
				{
					group_name_lists.add(sb);
					sb = new StringBuffer();
					sb.append( DfUtil.toQuotedString( iColl.getString("group_name") ) );
					
					cnt = 1;
				}
			}
			
			// add the last group of names to the collection
			if(cnt <=200)
				group_name_lists.add(sb);
			
			group_names.append( " name IN (" );
			// The first list always holds at least the user name.
			group_names.append( group_name_lists.get(0).toString() );
			group_names.append( ") " );

			for(int i = 1; i < group_name_lists.size(); i++)
			{
		       sb = (StringBuffer)group_name_lists.get(i);
			   group_names.append( "OR name IN (" );
			   group_names.append( sb.toString() );
			   group_names.append( ") " );
			}
		}	
		finally
		{
			WfUtil.closeCollection(iColl);
		}	
		
		return group_names;
		
	}

	/**
	 * Builds query from current attributes (filter, sort, etc).
	 */
	protected String buildQuery() throws DfException
	{
		String quotedUserName = DfUtil.toQuotedString(getUserName());
		String cond = getFilterClause();
		String extraAttrs = getExtraAttrs();
	    String orderBy = getOrderByClause();
		String groups =	getGroupNamesClause(quotedUserName); 	
		
		StringBuffer sb = new StringBuffer(1024);
		// The fixed select list, extra attributes and UPPER columns must come in this order,
		// because ORDER BY uses column positions.
		sb.append(getQuerySelect());
		sb.append(extraAttrs);
		sb.append(Q_FROM);
		sb.append(" WHERE (");
		// Parentheses keep the ORs of the group clause from binding with the AND that follows.
		sb.append(groups);
		sb.append(") AND ");
		sb.append(cond);
		
		sb.append(' ');
		
		sb.append(orderBy);
		
		return sb.toString();
	}
	
	protected String getFilterClause()
	{
		StringBuffer sb = new StringBuffer(512);
		// the low four bits of the filter select notifications (1), queued items (2), tasks (4) and routers (8)
		switch (getFilter()&0xF)
		{
			case 1:
				sb.append(Q_COND_NOTIFICATIONS_ONLY);
				break;
			case 2:
				sb.append(Q_COND_QUEUED_ONLY);
				break;
			case 3:
				sb.append(Q_COND_NOTIFICATIONS_AND_QUEUED);
				break;
			case 4:
				sb.append(Q_COND_TASKS_ONLY);
				break;
			case 5:
				// Bits combine: 5 is tasks (4) plus notifications (1), and the other combined
				// cases follow the same pattern.
				sb.append('(').append('(').append(Q_COND_TASKS_ONLY).append(") OR (").append(Q_COND_NOTIFICATIONS_ONLY).append("))");
				break;
			case 6:
				sb.append('(').append('(').append(Q_COND_TASKS_ONLY).append(") OR (").append(Q_COND_QUEUED_ONLY).append("))");
				break;
			case 7:
				sb.append('(').append('(').append(Q_COND_TASKS_ONLY).append(") OR (").append(Q_COND_NOTIFICATIONS_AND_QUEUED).append("))");
				break;							
			case 8:
				sb.append(Q_COND_ROUTERS_ONLY);
				break;	
			case 9:
				sb.append('(').append('(').append(Q_COND_ROUTERS_ONLY).append(") OR (").append(Q_COND_NOTIFICATIONS_ONLY).append("))");
				break;
			case 10:
				sb.append('(').append('(').append(Q_COND_ROUTERS_ONLY).append(") OR (").append(Q_COND_QUEUED_ONLY).append("))");
				break;
			case 11:
				sb.append('(').append('(').append(Q_COND_ROUTERS_ONLY).append(") OR (").append(Q_COND_NOTIFICATIONS_AND_QUEUED).append("))");
				break;		
			case 12:
				sb.append(Q_COND_ROUTERS_AND_TASKS);
				break;
			case 13:
				sb.append('(').append('(').append(Q_COND_ROUTERS_AND_TASKS).append(") OR (").append(Q_COND_NOTIFICATIONS_ONLY).append("))");
				break;
			case 14:
				sb.append('(').append('(').append(Q_COND_ROUTERS_AND_TASKS).append(") OR (").append(Q_COND_QUEUED_ONLY).append("))");
				break;				
			case 15:
				sb.append(Q_COND_ALL);
				break;			
		}
		return sb.toString();
	}
	
	public final String getExtraAttrs()
	{
		StringBuffer sb = new StringBuffer();
		
		if (m_extraAttrs != null && m_extraAttrs.length() > 0)
		{
			List extraAttrList = getExtraAttrList();
			for (int i = 0; i < extraAttrList.size(); i++)
			{
				// Each extra attribute is prefixed with a comma because it follows the fixed
				// select list.
				sb.append(',').append((String)extraAttrList.get(i));
			}
		}
				
		// add upper(sort_attr1), upper(sort_attr2), ...
		if (m_sortAttrs != null && m_sortAttrs.length() > 0 && !m_bCaseSensitive)
		{
			initSortByAttrs();
		
			int len = m_sortByAttrList.size();
			for (int i = 0; i < len; i++)
			{
				// the result follows the select list, so it always starts with a comma
				if (i == 0)
				{
					sb.append(',');
				}
				String attrName = (String)m_sortByAttrList.get(i);
				// Example: sorting by "a desc, b" case-insensitively appends ",UPPER(a),UPPER(b)".
				sb.append("UPPER(").append(attrName).append(')');
				if (i<len-1)
				{
					sb.append(',');
				}
			}
		}
		
		return sb.toString();
	}

	public final String getOrderByClause()
	{
		if (m_sortAttrs == null || m_sortAttrs.length() == 0)
		{
			// An empty result means no ORDER BY clause.
			return "";
		}
		
		StringBuffer sb = new StringBuffer(" ORDER BY ");
		int start = sb.length();
			
		initSortByAttrs();
		
		int len = m_sortByAttrList.size();
		for (int i = 0; i < len; i++)
		{
			String attrName = (String)m_sortByAttrList.get(i);
			String suffix = (String)m_sortByAttrSuffix.get(i);
						
			int col = lookupSortByColumnIndex(attrName);
			// Attributes with no known column are dropped. If none remain, no ORDER BY is
			// produced.
			if (col != -1)
			{
				// add ','
				if (sb.length() > start)
				{
					sb.append(',');
				}
				
				// Sorts by column position. Example: case-sensitive "date_sent desc" gives " ORDER
				// BY 2 DESC".
				sb.append(Integer.toString(col));
				sb.append(suffix);
			}
		}

		if (sb.length() == start)
		{
			return "";	// nothing to sort by
		}
		
		return sb.toString();
	}
	
	private void initSortByAttrs()
	{
		if (m_sortByAttrList == null)
		{
			m_sortByAttrList = new ArrayList(16);
			m_sortByAttrSuffix = new ArrayList(16);
		}
		
		// Rebuilt only after setSortBy has changed the attributes.
		if (m_bSortAttrsChanged)
		{
			m_sortByAttrList.clear();
			m_sortByAttrSuffix.clear();
			
			List attrs = WfUtil.tokenizeCommaSeparatedString(m_sortAttrs);
			int len = attrs.size();
			for (int i = 0; i < len; i++)
			{
				String attr = (String)attrs.get(i);
				
				String attrName = null;
				String suffix = null;
				if (attr.endsWith(" desc"))
				{
					// Example: "date_sent desc" minus 4 characters is "date_sent ", which trim
					// turns into "date_sent".
					attrName = attr.substring(0, attr.length()-4);
					attrName = attrName.trim();
					suffix = " DESC";
				}
				else if (attr.endsWith(" asc"))
				{
					attrName = attr.substring(0, attr.length()-4);
					attrName = attrName.trim();
					suffix = " ASC";
				}
				else
				{
					attrName = attr.trim();
					suffix = "";
				}
				// Invalid names are dropped together with their suffix, which keeps the two lists
				// aligned.
				if (isAttrName(attrName))
				{
					m_sortByAttrSuffix.add(suffix);
					m_sortByAttrList.add(attrName);
				}
			}
			
			m_bSortAttrsChanged = false;
		}
	}
		
	protected final int lookupSortByColumnIndex(String attrName)
	{
		int col = -1;
		
		// Case-sensitive: default columns are searched first, then extra attributes. A name in
		// neither gives -1.
		if (m_bCaseSensitive)
		{
			Integer colObj;
			
			if ((colObj=(Integer)getMap().get(attrName)) != null)
			{
				col = colObj.intValue();
			}
			else
			{
				// search extra attributes
				initExtraAttrIndexLookup();
				
				if ((colObj=(Integer)m_extralAttrIndexLookup.get(attrName)) != null)
				{
					col = colObj.intValue();
				}
			}
		}
		else
		{
			// all search attributes are sorted case-insensitively
			col = m_sortByAttrList.indexOf(attrName);
			
			if (col != -1)
			{
				initExtraAttrIndexLookup();
				
				// The columns are the default attributes, followed by the extra attributes,
				// followed by UPPER(sort_attr1), UPPER(sort_attr2), ...
				col = col + 1 + getMap().size() + m_extralAttrIndexLookup.size(); 
			}
		}
		
		return col;
	}
	
	private void initExtraAttrIndexLookup()
	{
		if (m_extralAttrIndexLookup == null)
		{
			m_extralAttrIndexLookup = new HashMap();
		}
		
		if (m_bExtraAttrsChanged)
		{
			m_extralAttrIndexLookup.clear();
			
			List attrs = getExtraAttrList();
			int len = attrs.size();
			// Extras are numbered after the defaults, e.g. 18 and 19 with the 17-column map.
			int col = getMap().size();
			
			for (int i = 0; i < len; i++)
			{
				String attr = (String)attrs.get(i);
				m_extralAttrIndexLookup.put(attr, new Integer(++col));
			}
			
			m_bExtraAttrsChanged = false;
		}
	}

	private List getExtraAttrList()
	{
		List result = new ArrayList();
		if (m_extraAttrs == null)
		{
			return result;
		}
		List attrs = WfUtil.tokenizeCommaSeparatedString(m_extraAttrs);
		for (int i = 0; i < attrs.size(); i++)
		{
			String attr = ((String)attrs.get(i)).trim();
			// Names that don't match ATTR_NAME_PATTERN are left out of both the select list and
			// the column numbering.
			if (isAttrName(attr))
			{
				result.add(attr);
			}
		}
		return result;
	}

	private static boolean isAttrName(String attrName)
	{
		// Accepts a lowercase letter or underscore followed by lowercase letters, digits,
		// underscores or dots. The setters lowercase their input first.
		return attrName != null && ATTR_NAME_PATTERN.matcher(attrName).matches();
	}
	
	public String getQuerySelect() 
	{
		IDfSession session = null;
		try 
		{
			session = getSession(getDocbase());
			// Must make the same choice as getMap so column positions match. On DfException the
			// list without task_subject is used.
			if (WfUtil.isBPMSupported(session)) 
			{
				return Q_SELECT_NEW;
			}
			return Q_SELECT;
		}
		catch(DfException dfe) 
		{
			return Q_SELECT;
		} 
		finally 
		{
			if (session != null) 
			{
				this.releaseSession(session);
			}
		}
	}
	
	protected Map getMap()
	{
		IDfSession session = null;
		try 
		{
			// Each call opens and releases a session to repeat the BPM check made in
			// getQuerySelect.
			session = getSession(getDocbase());
			if (WfUtil.isBPMSupported(session)) 
			{
				return s_defaultAttrIndexLookupNew;
			}
			return s_defaultAttrIndexLookup;
		} 
		catch(DfException dfe) 
		{
			return s_defaultAttrIndexLookup;
		} 
		finally 
		{
			if (session != null) 
			{
				this.releaseSession(session);
			}
		}
	}
	
	protected IDfSessionManager getSessionManager()
	{
		return m_sMgr;
	}
	
	protected String getDocbase()
	{
		return m_docbaseName;
	}

	protected IDfSession getSession(String docbaseName) throws DfException
	{
		return this.getSessionManager().getSession(docbaseName);
	}
	
	protected void releaseSession(IDfSession session) 
	{
		if (session != null)
			this.getSessionManager().release(session);
	}

}
