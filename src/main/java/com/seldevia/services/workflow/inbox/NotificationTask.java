package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * Represents a notification task.
 */
public class NotificationTask extends Task implements INotificationTask
{			
	/**
     * Constructs a presentation of a notification task.
     */
    public NotificationTask(IDfId taskId, IDfSessionManager sessionMgr, String docbaseName)
		throws DfException
    {
    	super(taskId, sessionMgr, docbaseName);
    	// Runs after the superclass constructor so that getType() reads the constructed task; any
    	// other type makes construction fail with a DfException.
    	assertCorrectTaskType();
    }

    /**
     * Constructs a notification task from an existing one. 
     */
    public NotificationTask(Task notification)
		throws DfException
    {
    	super(notification);
    	// Checked again because the source task can be of any type.
    	assertCorrectTaskType();
    }
    
    /**
     * Deletes the notification from the inbox by dequeuing its queue item.
     */
    public void deleteTask() throws DfException
	{
		IDfSession session = null;
		IDfSessionManager sessionMgr = getSessionManager();
		try
		{
			session = sessionMgr.getSession(getDocbaseName());
			session.dequeue(getObjectId());
		}
		finally
		{
			// Releases only a session that was actually obtained; if getSession throws, session
			// stays null and nothing is released.
			if (sessionMgr != null && session != null)
				 sessionMgr.release(session);
		}
	}
    
    public String getMessage() throws DfException
    {
    	return getString("message");
    }
    
	void assertCorrectTaskType() throws DfException
	{
		// type 1 is a notification
		if (getType() != 1)
		{
			String[] args = new String[]{"Operation cannot be performed on a task of type: "+Util.inboxFilterTypeToStr(getType())};
			throw new DfException("DM_DFC_E_TYPE_MISMATCH", args);
		}
	}
}
