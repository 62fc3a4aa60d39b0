package com.seldevia.services.collaboration.shared;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * An object found once by a qualification and then read by its id, through the session's object
 * cache with the given currency check (in seconds).
 */
public class Cached<T extends IDfPersistentObject>
{
    private final int m_currencySeconds;
    private IDfId m_id = null;

    public Cached(int currencySeconds)
    {
        m_currencySeconds = currencySeconds;
    }

    /** The object of the remembered id, or else the one the qualification finds (null if none). */
    @SuppressWarnings("unchecked")
    public T getByQualification(IDfSession session, String qualification) throws DfException
    {
        // Once an id is remembered the qualification is never run again, so later changes to what
        // it would match go unseen until setId replaces the id.
        if (m_id != null)
            return (T)session.getObjectWithCaching(m_id, null, null, String.valueOf(m_currencySeconds), false, false);
        // A null result leaves the id unset, so the next call runs the qualification again.
        T object = (T)session.getObjectByQualification(qualification);
        if (object != null)
            m_id = object.getObjectId();
        return object;
    }

    public void setId(IDfId id)
    {
        m_id = id;
    }
}
