/*
 * Builds and runs the inbox query for one user in one docbase, and turns task ids into task
 * objects. Settings made through the setters (filter bits, extra attributes, sort attributes, case
 * sensitivity, document info) are held in fields. writeExternal and readExternal save and restore
 * them, and every delegated call copies them into an InboxQuery. getItems calls buildQuery, which
 * resolves the user, validates attribute names, picks the select list and column map by server
 * version, and assembles a DQL UNION whose ORDER BY refers to columns by position. The sort and
 * extra-attribute caches are rebuilt lazily, only when the setters have set their change flags.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.common.WfUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains and manages Inbox items.
 *  
 */
public class Inbox extends DfService implements IInbox
{
    /** setQueryDocInfo() to true hint */
    private boolean m_bQueryDocInfo = false;
    
    /** inbox filter */
    private int m_filter                     = 65535;
    

    /**
     * Owner of the inbox. It stays null until setUserName is called or the first getUserName call
     * caches the session user's name.
     */
    private String m_userName                = null;
    
    /**
     * Comma-separated extra select columns, stored lowercased. They are appended after the base
     * columns, so they start at index base size + 1.
     */
    private String m_extraAttrs              = null;
    /**
     * Set by setAdditionalAttributes so that initExtraAttrIndexLookup rebuilds its name-to-column
     * map on next use. It is cleared after the rebuild.
     */
    private boolean m_bExtraAttrsChanged     = false;
    /**
     * Comma-separated sort entries, each optionally ending in " asc" or " desc", stored
     * lowercased.
     */
    private String m_sortAttrs               = null;
    /**
     * Set by setSortBy so that initSortByAttrs re-tokenizes m_sortAttrs on next use. It is cleared
     * after that.
     */
    private boolean m_bSortAttrsChanged      = false;
    /**
     * When false, sorting goes through extra UPPER(attr) columns appended to the select list
     * instead of the plain attribute columns.
     */
    private boolean m_bCaseSensitive         = true;


    /**
     * Docbase used for every session and query. It stays null until setDocbase or readExternal
     * sets it.
     */
    private String m_docbase;

    /** Builds the inbox query and resolves task types and names for this inbox. */
    private InboxQuery m_inboxQuery;

    
    //////////////////////////////////////////////////
    // IInbox Interface Implementation
    //////////////////////////////////////////////////
    
    /**
     * {@inheritDoc}
     */
    public boolean isCompatible(String version)
    {
        // Only an exact, case-sensitive match with getVersion counts. A null version is never
        // compatible.
        return (version != null && version.equals(getVersion()));
    }
    
    /**
     * {@inheritDoc}
     */
    public String getVendorString()
    {
        return "(c) Copyright Documentum, Inc. 2002. All Rights reserved";
    }

    /**
     * {@inheritDoc}
     */
    public String getVersion()
    {
        return "1.0";
    }

    /**
     * {@inheritDoc}
     */
    public void setQueryDocInfo(boolean bQueryDocInfo)
    {
        m_bQueryDocInfo = bQueryDocInfo;
    }

    /**
     * {@inheritDoc}
     */
    public void setFilter(int filter)
    {
        // getFilterClause reads only the low four bits. The default 65535 has all four set, which
        // selects every item kind.
        m_filter = filter;
    }
    
    /**
     * {@inheritDoc}
     */
    public int getFilter()
    {
       return(m_filter);
    }
        
    /**
     * The text is lowercased so that the " asc" / " desc" suffix tests in initSortByAttrs and the
     * lowercase keys of the column maps match whatever case the caller used. Null disables
     * sorting, and getOrderByClause then returns an empty string.
     */
    public void setSortBy(String attrs, boolean bCaseSensitive)
    {
        m_sortAttrs = attrs;
        m_bCaseSensitive = bCaseSensitive;
        m_bSortAttrsChanged = true;
        if (m_sortAttrs != null)
        {
            m_sortAttrs = m_sortAttrs.toLowerCase();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public IInboxCollection getItems() throws DfException
    {
        // The query text is fixed here, so settings changed later do not affect the returned
        // collection. The collection executes the DQL at construction and keeps its session until
        // close is called.
        String dql = buildQuery();
        return new InboxCollection(dql, 
                                   getSessionManager(),
                                   getDocbase(),
                                   m_bQueryDocInfo);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isQueryDocInfo()
    {
        return m_bQueryDocInfo;
    }
    
    /**
     * Accesses user name of the owner of the inbox.
     * @throws DfException
     * @return user name
     * @see IInbox
     */
    public String getUserName()throws DfException
    {
        // The name is resolved only once. A null name asks the session for its current user
        // (getUser(null)), and the result is cached so later calls need no session.
        if ( m_userName == null )
        {
            IDfSession session = null;
            try
            {
                session = getSession(getDocbase());
                IDfUser user = session.getUser(null);
                m_userName = user.getUserName();
            }
            finally
            {
                // Releases the session even when the user lookup throws.
                if ( session != null )
                    releaseSession(session);
            }
        }
        return m_userName;
    }

    /**
     * {@inheritDoc}
     */
    public void setAdditionalAttributes(String extraAttrs)
    {
        m_extraAttrs = extraAttrs;
        m_bExtraAttrsChanged = true;
        if (m_extraAttrs != null)
        {
            m_extraAttrs = m_extraAttrs.toLowerCase();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setUserName(String userName)
    {
        // Overrides the cached owner. A null value makes getUserName resolve the session user
        // again.
        m_userName = userName;
    }
    
   /**
    * {@inheritDoc}
     */   
    public ITask getTask(IDfId id, boolean bQueryDocInfo) throws DfException
    {
        IDfSession session = null;
       
        try
        {
            // A session is held while the task's type is read and is released in the finally
            // block, whether or not the type is known.
            session = getSessionManager().getSession(getDocbase());
            Task task = new Task(id, getSessionManager(), getDocbase());
            
            ITask ret = null;
            int type = task.getType();
            // The numeric type picks the concrete ITask class; for example, type 4 wraps the task
            // as a WorkflowTask. Notification and queued tasks ignore bQueryDocInfo.
            switch (type)
            {
            case 8: // router task
                ret = new RouterTask(task, bQueryDocInfo);
                break;
            case 4: // workflow task
                ret = new WorkflowTask(task, bQueryDocInfo);
                break;
            case 1: // notification
                ret = new NotificationTask(task);
                break;
            case 2: // queued item
                ret = new QueuedTask(task);
                break;
            default:
                // Any other type value fails with error code 513, with the type in the message.
                throw new DfException(513,
                		new StringBuffer("Unknown task type: ").append(type).toString());
            }
            return ret;
        }
        finally
        {
            if (session != null)
            {
                getSessionManager().release(session);
            }
        }    
   }
   
   
    /**
     * {@inheritDoc}
     */
    public IWorkflowTask getWorkflowTask(IDfId id, boolean bQueryDocInfo) throws DfException
    {
        // Builds the workflow task directly from the id, without reading or checking its type
        // first.
        return new WorkflowTask(id, getSessionManager(), getDocbase(), bQueryDocInfo);
    }

    /**
     * {@inheritDoc}
     */
    public String getInboxQuery() throws DfException
    {
        return getInboxQueryObject().getInboxQuery();
    }

    /**
     * Like getInboxQuery, each of these delegating methods refreshes the InboxQuery with the
     * current settings before forwarding the call.
     */
    public int getTaskType(String performerName, String processName, String activityName, String taskState)
        throws DfException
    {
        return getInboxQueryObject().getTaskType(performerName, processName, activityName, taskState);
    }

    public int getTaskType(String performerName, String processName, String activityName) throws DfException
    {
        return getInboxQueryObject().getTaskType(performerName, processName, activityName);
    }

    public String getTaskName(String processName, String activityName, String activityInstallOwner,
                              String taskName, String workitemId)
    {
        return getInboxQueryObject().getTaskName(processName, activityName, activityInstallOwner, taskName, workitemId);
    }

    public String getTaskName(int taskType, String processName, String activityName, String activityInstallOwner,
                              String taskName, String workitemId)
    {
        return getInboxQueryObject().getTaskName(taskType, processName, activityName, activityInstallOwner,
                                                 taskName, workitemId);
    }

    /**
     * The query object of this inbox, carrying its current settings.
     */
    private InboxQuery getInboxQueryObject()
    {
        // The InboxQuery is created once, but every setting is copied onto it on each call. This
        // way, changes made through the setters since the last call are never missed.
        if (m_inboxQuery == null)
        {
            m_inboxQuery = new InboxQuery(getSessionManager(), getDocbase());
        }
        m_inboxQuery.setDocbase(getDocbase());
        m_inboxQuery.setUserName(m_userName);
        m_inboxQuery.setFilter(m_filter);
        m_inboxQuery.setAdditionalAttributes(m_extraAttrs);
        m_inboxQuery.setSortBy(m_sortAttrs, m_bCaseSensitive);
        m_inboxQuery.setQueryDocInfo(m_bQueryDocInfo);
        return m_inboxQuery;
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
        // The field order here is the stream format. readExternal must read the same seven values
        // in the same order.
        out.writeObject(m_docbase);
        out.writeObject(m_userName);
        out.writeInt(m_filter);
        out.writeObject(m_extraAttrs);
        out.writeObject(m_sortAttrs);
        out.writeBoolean(m_bCaseSensitive);
        out.writeBoolean(m_bQueryDocInfo);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        m_docbase = (String) in.readObject();
        m_userName = (String) in.readObject();
        m_filter = in.readInt();
        // Goes through the setters rather than assigning the fields, so values are lowercased
        // again and both change flags are set. This forces the cached sort and column lookups to
        // be rebuilt for the restored settings.
        setAdditionalAttributes((String) in.readObject());
        // Read into a local first so the sort text is consumed before the case flag, matching the
        // write order.
        String sortAttrs = (String) in.readObject();
        setSortBy(sortAttrs, in.readBoolean());
        m_bQueryDocInfo = in.readBoolean();
    }

   /**
    * {@inheritDoc}
     */   
    public void setDocbase(String docbaseName) throws DfException
    {
        m_docbase = docbaseName;
    }
   
    
    //////////////////////////////////////////////////////////////////
    // Protected area
    //////////////////////////////////////////////////////////////////

    /**
     * Provides docbase name of the inbox.
     * @return docbase name
     */
    protected String getDocbase()
    {
        return m_docbase;
    }
    
    /**
     * Builds DQL expression set from inbox filter.
     * @throws DfException
     * @return dql statement string
     */
    protected String buildQuery() throws DfException
    {
    
        // May open a session to resolve the owner name. The quoted form is embedded in both halves
        // of the UNION.
        String userName = getUserName();
        String userNameQuoted = DfUtil.toQuotedString(userName);
        
        boolean bDisableWorkflowUser = false;
        {
            IDfSession session = null;
            try
            {
                // A second session looks up the owner's user record only to read whether workflow
                // is disabled for that user.
                session = getSession(getDocbase());
                IDfUser user = session.getUser(userName);
                bDisableWorkflowUser = user.isWorkflowDisabled();
            }
            finally
            {
                if (session != null)
                {
                    getSessionManager().release(session);
                }
            }
            
        }
        
        int filter = getFilter();
            
        // Clearing bit 4 drops workflow tasks from the filter clause; for example, 15 & ~4 = 11
        // selects routers plus notifications and queued items. The changed value stays in m_filter
        // only while the query is being built.
        if (bDisableWorkflowUser)
        { // exclude workflow tasks from the result
            // has effect on filtering part only, not on sorting
            setFilter(filter & ~4);
        }
        String filterClause = getFilterClause();
        // The clause is empty when the low four bits of the filter are 0. "1=0" keeps the WHERE
        // clause valid while returning nothing.
        if (filterClause.length() == 0)
        {
            // no item kinds selected: match no items
            filterClause = "1=0";
        }
        // Validation has to run before getExtraAttrs and getOrderByClause, because the attribute
        // names are pasted into the DQL text unquoted.
        checkAttributeNames();
        String extraAttrs = getExtraAttrs();
        String orderBy = getOrderByClause();
        StringBuffer out = new StringBuffer(1024);
        // query statement
        
        out.append(getQuerySelect());
        out.append(extraAttrs);
        // First half of the union: items queued directly to the owner by name.
        out.append(" FROM dmi_queue_item");
        out.append(" WHERE name=").append(userNameQuoted).append(" AND ");
        out.append(filterClause);
        
        out.append(" UNION ALL ");
        
        out.append(getQuerySelect());
        out.append(extraAttrs);
        out.append(" FROM dmi_queue_item");
        // Second half: items queued to any group whose i_all_users_names contains the owner. Both
        // halves share the select list, extra columns and filter, so their columns line up for
        // UNION ALL.
        out.append(" WHERE name IN (SELECT ALL group_name FROM dm_group WHERE ANY i_all_users_names = ");
        out.append(userNameQuoted).append(") AND ");
        out.append(filterClause);
        // A single ORDER BY after the second half sorts the whole union. It uses column positions,
        // which are the same in both halves.
        out.append(' ').append(orderBy);
        
        // Puts back the caller's filter, so getFilter again reports the value that was set.
        if (bDisableWorkflowUser)
        {
            // restore original filter
            setFilter(filter);
        }
        return out.toString();
    }
    
    /**
     * Builds DQL expression of the inbox filter.
     * @return DQL filter string
     */
    protected String getFilterClause()
    {
        StringBuffer out = new StringBuffer(512);
        String filter = null;
        
        // the low four bits of the filter select the item kinds
        switch (getFilter() & 0xf)
        {
        // Bit 1 selects notifications, bit 2 queued items, bit 4 workflow tasks and bit 8 router
        // tasks. Combined values OR the matching conditions; for example, 6 gives tasks OR queued.
        case 1:
            out.append(Q_COND_NOTIFICATIONS_ONLY);
            break;
        case 2:
            out.append(Q_COND_QUEUED_ONLY);
            break;
        case 3:
            out.append(Q_COND_NOTIFICATIONS_AND_QUEUED);
            break;
        case 4:
            out.append(Q_COND_TASKS_ONLY);
            break;
        case 5:
            out.append("((").
                append(Q_COND_TASKS_ONLY).append(") OR (").
                append(Q_COND_NOTIFICATIONS_ONLY).append("))");
            break;
        case 6:
            out.append("((").
                append(Q_COND_TASKS_ONLY).append(") OR (").
                append(Q_COND_QUEUED_ONLY).append("))"); 
           break;
        case 7:
            out.append("((").
                append(Q_COND_TASKS_ONLY).append(") OR (").
                append(Q_COND_NOTIFICATIONS_AND_QUEUED).append("))");
            break;
        case 8:
            out.append(Q_COND_ROUTERS_ONLY);
            break;
        case 9:
            filter = Q_COND_ROUTERS_ONLY;
            out.append("((").append(filter).append(") OR (").
                append(Q_COND_NOTIFICATIONS_ONLY).append("))");
            break;
        case 10:
            filter = Q_COND_ROUTERS_ONLY;
            out.append("((").append(filter).append(") OR (").
                append(Q_COND_QUEUED_ONLY).append("))");
            break;
        case 11:
            filter = Q_COND_ROUTERS_ONLY;
            out.append("((").append(filter).append(") OR (").
                append(Q_COND_NOTIFICATIONS_AND_QUEUED).append("))");
            break;
        case 12:
            // Routers and tasks together use one combined condition rather than an OR of the two
            // single conditions.
            out.append(Q_COND_ROUTERS_AND_TASKS);
            break;
        case 13:
            out.append("((").
                append(Q_COND_ROUTERS_AND_TASKS).append(") OR (").
                append(Q_COND_NOTIFICATIONS_ONLY).append("))");
            break;
        case 14:
            out.append("((").
                append(Q_COND_ROUTERS_AND_TASKS).append(") OR (").
                append(Q_COND_QUEUED_ONLY).append("))");
            break;
        case 15:
            // All four bits set, as with the default 65535, use Q_COND_ALL.
            out.append(Q_COND_ALL);
            break;
        // Only a value of 0 reaches this branch, which leaves the clause empty for buildQuery to
        // replace.
        default:
            break;
        }
            
        return out.toString();
    }
    
    /**
     * builds additional attributes to query.
     */
    protected final String getExtraAttrs()
    {
       // The result begins with a comma when it is non-empty, so it can follow the base select
       // list directly. Example: extras "owner" with case-insensitive sort "date_sent
       // desc,priority" give ",owner,UPPER(date_sent),UPPER(priority)".
       StringBuffer out = new StringBuffer();
        if (m_extraAttrs != null && m_extraAttrs.length() > 0)
        {
            out.append(',').append(m_extraAttrs);
        }
        // UPPER columns are added only for case-insensitive sorting. lookupSortByColumnIndex
        // relies on them sitting right after the extra attributes, in sort-list order.
        if (m_sortAttrs != null && m_sortAttrs.length() > 0 && !m_bCaseSensitive)
        {
            initSortByAttrs();
            int count = m_sortByAttrList.size();
            for (int i = 0; i < count; ++i)
            {
                if (i == 0)
                    out.append(',');
                String attr = (String) m_sortByAttrList.get(i);
                out.append("UPPER(").append(attr).append(')');
                if (i < count - 1)
                {
                    out.append(',');
                }
            }           
        }
        return out.toString();
    }
     
    /**
     * constructs order by clause.
     */
    protected final String getOrderByClause()
    {
        // With no sort text there is no ORDER BY at all.
        if (m_sortAttrs == null || m_sortAttrs.length() == 0)
            return "";
        
        StringBuffer out = new StringBuffer("ORDER BY ");
        // Length of the bare prefix. It is used both to decide when a comma is needed and to
        // detect that no column was resolved.
        int len  = out.length();        
        
        initSortByAttrs();
        int count = m_sortByAttrList.size();
        for (int i = 0; i < count; i++)
        {
            String attr = (String) m_sortByAttrList.get(i);
            String suffix = (String) m_sortByAttrSuffix.get(i);
            
            // Example, case-sensitive on the older select: "date_sent desc" resolves to column 2,
            // giving "ORDER BY 2 DESC".
            int colIndex = lookupSortByColumnIndex(attr);
            if (colIndex == -1)
            {
                // Names that match no selected column are skipped silently rather than failing the
                // query.
                continue;
            }
            if (out.length() > len)
            {
                out.append(',');
            }
            out.append( Integer.toString(colIndex) );
            out.append(suffix);
        }
        // If every name was skipped, the bare prefix would be invalid DQL, so nothing is returned.
        if (out.length() == len)
        {
            return "";
        }
        return out.toString();
    }
    
    private void checkAttributeNames() throws DfException
    {
        // Collects only the names that end up in the DQL text: the extra attributes and, for
        // case-insensitive sorting, the sort names inside UPPER(). Case-sensitive sort names
        // become column numbers, so they are not checked.
        List attrs = new ArrayList();
        if (m_extraAttrs != null && m_extraAttrs.length() > 0)
        {
            attrs.addAll(WfUtil.tokenizeCommaSeparatedString(m_extraAttrs));
        }
        if (m_sortAttrs != null && m_sortAttrs.length() > 0 && !m_bCaseSensitive)
        {
            initSortByAttrs();
            attrs.addAll(m_sortByAttrList);
        }
        for (int i = 0; i < attrs.size(); i++)
        {
            String attr = ((String) attrs.get(i)).trim();
            for (int j = 0; j < attr.length(); j++)
            {
                char c = attr.charAt(j);
                // Each trimmed name may hold only letters, digits and underscores. For example,
                // "owner name" fails on the space with error 513.
                if (!Character.isLetterOrDigit(c) && c != '_')
                {
                    throw new DfException(513,
                        new StringBuffer("Invalid attribute name: ").append(attr).toString());
                }
            }
        }
    }

    private void initSortByAttrs()
    {
        // Both lists are created once and reused on later rebuilds.
        if (m_sortByAttrList == null)
        {
            m_sortByAttrList = new ArrayList(16);
            m_sortByAttrSuffix = new ArrayList(16);
        }
        // Re-tokenizes only after setSortBy has run; otherwise the cached lists stand.
        if (m_bSortAttrsChanged)
        {
            m_sortByAttrList.clear();
            m_sortByAttrSuffix.clear();
            List attrList = WfUtil.tokenizeCommaSeparatedString(m_sortAttrs);
            int count = attrList.size();
            for (int i = 0; i < count; i++)
            {
                String attr = (String) attrList.get(i);
                String value = null;
                // setSortBy has lowercased the text, so "Date_Sent DESC" arrives as "date_sent
                // desc". Cutting 4 characters leaves "date_sent ", and trim yields "date_sent"
                // with suffix " DESC". For " asc", the 4 characters removed include the space.
                if (attr.endsWith(" desc"))
                {
                    value = attr.substring(0, attr.length() - 4).trim();
                    m_sortByAttrSuffix.add(" DESC");
                }
                else if (attr.endsWith(" asc"))
                {
                    value = attr.substring(0, attr.length() - 4).trim();
                    m_sortByAttrSuffix.add(" ASC");
                }
                else
                {
                    // No suffix leaves the direction to the server's default.
                    value = attr.trim();
                    m_sortByAttrSuffix.add("");
                }
                
                // The two lists stay index-aligned: entry i of the suffix list belongs to entry i
                // of the name list.
                m_sortByAttrList.add(value);
            }
            m_bSortAttrsChanged = false;
        }

    }

    protected final int lookupSortByColumnIndex(String attr)
    {
        int ret = -1;
        // Case-sensitive sorting refers to the plain columns, looking first at the base select
        // columns and then at the extra attributes.
        if (m_bCaseSensitive)
        {
            Integer i = (Integer) getMap().get(attr);
            if (i != null)
            {
                ret = i.intValue();
            }
            else
            {
                initExtraAttrIndexLookup();
                i = (Integer) m_extralAttrIndexLookup.get(attr);
                if (i != null)
                {
                    ret = i.intValue();
                }
            }
        }
        else
        {
            // Case-insensitive sorting refers to the UPPER columns that follow the base and extra
            // columns. Example: with the older select (15 columns), extras "owner" and sort
            // "date_sent,priority", priority is at list index 1, so 1 + 1 + 15 + 1 = 18, the
            // column holding UPPER(priority).
            ret = m_sortByAttrList.indexOf(attr);
            if (ret != -1)
            {
                initExtraAttrIndexLookup();
                ret = ret + 1 + getMap().size() + m_extralAttrIndexLookup.size();
            }
        }
        return ret;
    }
    
    /**
     * Additional attributes might come along with query. Probably, query 
     * will have its column indexes changed. We need to re-build index map 
     * when additional attributes supplied or changed.
     */
    private void initExtraAttrIndexLookup()
    {
        if (m_extralAttrIndexLookup == null)
        {
            m_extralAttrIndexLookup = new HashMap();
        }
        if (m_bExtraAttrsChanged)
        {
            m_extralAttrIndexLookup.clear();
            List extraAttrList = WfUtil.tokenizeCommaSeparatedString(m_extraAttrs);
            int count = extraAttrList.size();
            // Extra attributes are numbered right after the base columns. Example: with the BPM
            // select (16 columns) and extras "owner,title", owner maps to 17 and title to 18.
            int baseOffset = getMap().size();
            for (int i = 0; i < count; i++)
            {
                String attr = (String) extraAttrList.get(i);
                m_extralAttrIndexLookup.put(attr, new Integer(baseOffset + 1 + i));
            }
            m_bExtraAttrsChanged = false;
        }                     
    }

    /**
     * Checks minimal acceptable server version 
     * @return true when the server supports BPM
     */
    public boolean isServerSupportBPM()
    {
        // Opens and releases a session on every call. Any exception, including failure to get a
        // session, makes the result false, so the older select list and column map are used.
        boolean bret = false;
        try
        {
            IDfSession session = getSession(getDocbase());
            try
            {
                bret = WfUtil.isBPMSupported(session);
            }
            finally
            {
                releaseSession(session);
            }
        }
        catch (Exception e) {
        }
        return bret;
    }
    
    /**
     * Returns query statement suitable for current server
     * @return query string
     */
    protected String getQuerySelect()
    {
        // getQuerySelect and getMap must make the same choice, because each map's positions are
        // correct only for its own select list.
        return isServerSupportBPM() ? Q_SELECT_NEW : Q_SELECT;
    }
    
    /**
     * Provides column index-attribute map according to server version
     * @return Map
     */
    protected Map getMap()
    {
        return isServerSupportBPM() ? s_defaultAttrIndexLookupNew: s_defaultAttrIndexLookup;
    }
    
    //////////////////////////////////////////////////////////////
    //  private stuff                                            
    /////////////////////////////////////////////////////////////
    
    /**
     * Basic select to query for inbox contents
     * */
    private final static String Q_SELECT = 
        "SELECT content_type,date_sent,dependency_type,due_date,event,item_id,item_name,item_type,priority,r_object_id,router_id,sent_by,task_name,task_number,task_state";     
    
    /**
     * Basic select to query for inbox contents when the server supports BPM (starting from 5.2.5)
     * */
    private final static String Q_SELECT_NEW = 
        "SELECT content_type,date_sent,dependency_type,due_date,event,item_id,item_name,item_type,priority,r_object_id,router_id,sent_by,task_name,task_subject,task_number,task_state";     

    /**
     * Must match Q_SELECT contents to be accurate
     * */
    private final static Map s_defaultAttrIndexLookup;
    /**
     * Must match Q_SELECT_NEW contents to be accurate
     * */
    private final static Map s_defaultAttrIndexLookupNew;
    
    
    static {
        Map lookup = new HashMap();

        // Positions start at 1 and follow the Q_SELECT column order. Inserting or reordering a
        // column there needs the same change here.
        int ix = 1;
        lookup.put("content_type",     new Integer(ix++));
        lookup.put("date_sent",        new Integer(ix++));
        lookup.put("dependency_type",  new Integer(ix++));
        lookup.put("due_date",         new Integer(ix++));
        lookup.put("event",            new Integer(ix++));
        lookup.put("item_id",          new Integer(ix++));
        
        lookup.put("item_name",        new Integer(ix++));
        lookup.put("item_type",        new Integer(ix++));

        lookup.put("priority",         new Integer(ix++));
        lookup.put("r_object_id",      new Integer(ix++));
        lookup.put("router_id",        new Integer(ix++));
        lookup.put("sent_by",          new Integer(ix++));
 
        lookup.put("task_name",        new Integer(ix++));
        lookup.put("task_number",      new Integer(ix++));
        lookup.put("task_state",       new Integer(ix++));
        
        // Wrapped read-only so the shared static map cannot be changed through getMap.
        s_defaultAttrIndexLookup = Collections.unmodifiableMap(lookup); 
    
        Map lookupNew = new HashMap();

        // Same numbering for Q_SELECT_NEW, where task_subject takes position 14 and shifts
        // task_number and task_state to 15 and 16.
        ix = 1;
        lookupNew.put("content_type",     new Integer(ix++));
        lookupNew.put("date_sent",        new Integer(ix++));
        lookupNew.put("dependency_type",  new Integer(ix++));
        lookupNew.put("due_date",         new Integer(ix++));
        lookupNew.put("event",            new Integer(ix++));
        lookupNew.put("item_id",          new Integer(ix++));
        
        lookupNew.put("item_name",        new Integer(ix++));
        lookupNew.put("item_type",        new Integer(ix++));

        lookupNew.put("priority",         new Integer(ix++));
        lookupNew.put("r_object_id",      new Integer(ix++));
        lookupNew.put("router_id",        new Integer(ix++));
        lookupNew.put("sent_by",          new Integer(ix++));
 
        lookupNew.put("task_name",        new Integer(ix++));
        lookupNew.put("task_subject",     new Integer(ix++));
        lookupNew.put("task_number",      new Integer(ix++));
        lookupNew.put("task_state",       new Integer(ix++));
        
        s_defaultAttrIndexLookupNew = Collections.unmodifiableMap(lookupNew);      
    }

    /**
     * when m_sortAttrs is non-null attr list will be built by tokenize m_sortAttrs by comma.
     */
     private Map m_extralAttrIndexLookup = null;
    /**
     * Sort attribute names without their direction suffix, filled by initSortByAttrs.
     */
    private List m_sortByAttrList = null;
    /**
     * Direction suffix for each entry of m_sortByAttrList: " DESC", " ASC" or empty.
     */
    private List m_sortByAttrSuffix = null;

    
    private final static String Q_FROM = " FROM dmi_queue_item";


    /**
     * Every condition requires delete_flag=0. This one admits routers and tasks in an active state
     * with a set router_id, excluding queue operations.
     */
    private final static String Q_COND_ROUTERS_AND_TASKS = 
        "delete_flag=0 AND " +
        "(task_state = 'dormant' OR task_state = 'acquired' OR " +
            "task_state = 'paused' OR " +
            "task_state = 'ready') AND " +
        "(router_id != '0000000000000000' AND " +
        "router_id IS NOT NULLSTRING AND " +
        "NOT (a_operations = 'queue'))";                     
    
    /**
     * Tasks and routers are told apart by the leading characters of router_id, here and in
     * Q_COND_ROUTERS_ONLY.
     */
    private final static String Q_COND_TASKS_ONLY = 
        "delete_flag=0 AND a_operations != 'queue' AND router_id LIKE '4d%'";                     
    
    private final static String Q_COND_ROUTERS_ONLY = 
        "delete_flag=0 AND a_operations != 'queue' AND " +
        "task_state IS NOT NULLSTRING AND router_id LIKE '18%'";          
    

    /**
     * Matches items with no task number or router, or placed by a queue operation. The two
     * conditions below split this set by item_type.
     */
    private final static String Q_COND_NOTIFICATIONS_AND_QUEUED = 
        "delete_flag=0 AND " +
        "(task_number = ' ' OR " +
            "router_id = '0000000000000000' OR " +
            "router_id = ' ' OR " +
            "a_operations = 'queue')";
    

    /**
     * Queued items are those whose item_type is a registered type other than dm_sysobject.
     */
    private final static String Q_COND_QUEUED_ONLY = 
        "delete_flag=0 AND " +
        "(task_number = ' ' OR " +
            "router_id = '0000000000000000' OR " +
            "router_id = ' ' OR " +
            "a_operations = 'queue') AND " +
        "(item_type != 'dm_sysobject' AND " +
        "item_type IN (select name from dm_type))";
    
    
    /**
     * Notifications are the complement within the same set: item_type is dm_sysobject or not a
     * registered type.
     */
    private final static String Q_COND_NOTIFICATIONS_ONLY = 
        "delete_flag=0 AND " +
        "(task_number = ' ' OR " +
            "router_id = '0000000000000000' OR " +
            "router_id = ' ' OR " +
            "a_operations = 'queue') AND " +
        "(item_type='dm_sysobject' OR " +
        "item_type NOT IN (select name from dm_type))";
    
    
    /**
     * Either an active task state or the notification-and-queued test, without the router_id
     * checks used by the task and router conditions.
     */
    private final static String Q_COND_ALL = 
        "delete_flag=0 AND " +
        "((task_state = 'dormant' OR task_state = 'acquired' OR " +
            "task_state = 'paused' OR " +
            "task_state = 'ready') OR " +
        "(task_number = ' ' OR " +
            "router_id = '0000000000000000' OR " +
            "router_id = ' ' OR " +
            "a_operations = 'queue'))";


}
