/*
 * Wraps an inbox task that must be a notification (type 1), and rejects any other type when it is
 * constructed. Deleting it dequeues the task's object from the docbase through a session taken
 * from the session manager and released afterwards. Its message is read from the task's "message"
 * attribute.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class NotificationTask extends Task implements INotificationTask {

  //////////// constructors /////////////

  protected NotificationTask(IDfId wfObjId, IDfSessionManager smgr, String docbaseName) throws DfException {
    super(wfObjId, smgr, docbaseName);
    // A non-notification task makes the constructor throw, so no instance of this class wraps
    // another task type.
    assertCorrectTaskType();
  }

  protected NotificationTask(Task task) throws DfException {
    super(task);
    assertCorrectTaskType();
  }

  //////////// public methods /////////////

  public void deleteTask() throws DfException {
    IDfSession session = null;
    IDfSessionManager smgr = getSessionManager();
    try {
      session = smgr.getSession(getDocbaseName());
      session.dequeue(getObjectId());
    } finally {
      // The session is still null if getSession threw, so only a session that was actually
      // obtained gets released.
      if (smgr != null && session != null) {
        smgr.release(session);
      }
    }
  }

  public String getMessage() throws DfException {
    return getString("message");
  }

  //////////// protected methods /////////////

  void assertCorrectTaskType() throws DfException {
    // notification tasks are of type 1
    if (getType() != 1) {
      throw new DfException(544,
                            new StringBuffer().append("Operation cannot be performed on a task of type: ")
                            .append(Util.inboxFilterTypeToStr(getType())).toString());
    }
  }
}
