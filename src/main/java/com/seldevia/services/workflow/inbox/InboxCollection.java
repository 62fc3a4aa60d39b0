package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;

/**
 * Encapsulates IDfCollection in the Inbox context
 *
 */
public class InboxCollection extends InboxItem  implements IInboxCollection
{
    
    /**
     * Field initializers run after the super constructor returns, so this cast sees the typed
     * object passed up the chain, which is the collection returned by initialize.
     */
    private final IDfCollection m_collection  = (IDfCollection) m_typedObj;
    private IDfSession m_session;
    
    protected InboxCollection(String dql,
                              IDfSessionManager sessionManager, 
                              String docbase, 
                              boolean bQueryDocInfo) throws DfException  {
        // initialize is static because it has to produce the super constructor's first argument
        // before any instance state exists.
        super(initialize(dql, sessionManager, docbase),
              sessionManager, 
              docbase, 
              new Hashtable(),
              bQueryDocInfo);
        // The session is taken from the collection so that close releases the same session
        // initialize acquired.
        m_session = m_collection.getSession();
    }
       
    /**
     * Executes dql statement.
     * @param dql query string
     * @param sessionManager 
     * @param docbase docbase name instance
     * @throws DfException
     * @return typed object
     */
    private static IDfTypedObject initialize(String dql, 
                                             IDfSessionManager sessionManager,
                                             String docbase) throws DfException
    {
        // Client control begun here is ended only in close, so every collection built this way has
        // to be closed once.
        sessionManager.beginClientControl();
        IDfSession session = sessionManager.getSession(docbase);
        DfQuery query = new DfQuery();
        query.setDQL(dql);
        // 0: read query
        return query.execute(session, IDfQuery.DF_READ_QUERY);
    }
    
    /**
     * Closes collection and releases collection session to the pool.
     * @throws DfException
     */
    public void close() throws DfException
    {
        try
        {
            // The finally block releases the session and ends client control even when closing the
            // collection throws.
            m_collection.close();
        }
        finally
        {
            if ( m_session != null )
            {
                IDfSessionManager sessionManager = getSessionManager();
                sessionManager.release(m_session);
                sessionManager.endClientControl();
            }
        }
    }
    
    /**
     * Moves the collection to its next item and reinitializes this item from it.
     * @throws DfException
     * @return true when collection moved to the next item
     */
    public boolean next() throws DfException
    {
        boolean bNext = m_collection.next();
        if ( bNext )
        {
            //
            // reinitialize the super class
            //
            super.reInit();
        }
        return bNext;
    }
    
    
    // instead of the raw collection row an inbox item for it is returned.
    /**
     * Accesses collection typed object.
     * @see IInboxCollection
     */
    public IDfTypedObject getTypedObject() throws DfException
    {
        // Returns a new inbox item built from the current row, not the raw row object.
        return getInboxItem();
    }
    
    /**
     * Provides collection state.
     * @see IInboxCollection
     * @return state
     */
    public int getState() 
    {
        return m_collection.getState();
    }
    
    /**
     * Adheres demands of the interface
     * @param docbase
     * @param id
     * @param pageType
     * @param pageNum
     * @return byte buffer stream
     * @throws DfException
     */
    public ByteArrayInputStream getBytesBuffer(String docbase,
                                               String id,
                                               String pageType,
                                               int    pageNum) throws DfException
    {
        return m_collection.getBytesBuffer(docbase, id, pageType, pageNum);
    }
    
    /**
     * Provides a new inbox item for the current collection row
     * @see IInboxCollection
     * @return IInboxItem
     */
    public IInboxItem getInboxItem() throws DfException
    {
       // Each call builds a separate item from the current row without moving the cursor. The item
       // shares this collection's session manager, docbase name, invalid object types and doc-info
       // setting.
       IDfTypedObject obj = m_collection.getTypedObject();
       return new InboxItem(obj,
                            getSessionManager(), 
                            getDocbaseName(), 
                            m_invalidObjectTypes, 
                            m_bQueryDocInfo);
    }
}
