/*
 * Restricts a notification task to queued tasks (type 2), which both constructors check right
 * after the base object is built. It also fetches the queued object named by the task's item_id.
 * Callers may ask for extra attributes, but each comma-separated name must look like an identifier
 * before it goes into the query.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class QueuedTask extends NotificationTask implements IQueuedTask {

  //////////// constructors /////////////

  protected QueuedTask(IDfId wfObjId, IDfSessionManager smgr, String docbaseName) throws DfException {
    super(wfObjId, smgr, docbaseName);
    // Runs after super so getType reads the constructed task; any other type makes construction
    // fail with code 544.
    assertCorrectTaskType();
  }

  protected QueuedTask(Task task) throws DfException {
    super(task);
    assertCorrectTaskType();
  }

  //////////// public methods /////////////

  public IDfTypedObject getQueuedObject(String extraAttrs) throws DfException {
    IDfSession session = null;
    IDfSessionManager smgr = getSessionManager();
    IDfTypedObject queuedObj = null;
    try {
      session = smgr.getSession(getDocbaseName());
      // The task's item_id attribute is matched against r_object_id.
      String itemId = getString("item_id");
      String queryAttrs = "r_object_id,object_name";
      // For null or empty input only the two default columns are selected.
      if (extraAttrs != null && extraAttrs.length() > 0) {
        assertAttributeNames(extraAttrs);
        // For example, "title, owner_name" gives "r_object_id,object_name,title, owner_name".
        queryAttrs = new StringBuffer(queryAttrs).append(',').append(extraAttrs).toString();
      }

      IDfCollection coll = null;
      try {
        StringBuffer query = new StringBuffer(128);
        query.append("SELECT ").append(queryAttrs).append(" FROM dm_sysobject(all)").
          append(" WHERE ").append("r_object_id").append("='").
          append(itemId).append("'");
        DfQuery dfQuery = new DfQuery();
        dfQuery.setDQL(query.toString());

        coll = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);

        // Only the first row is used; with no match the method returns null.
        if (coll.next()) {
          queuedObj = coll.getTypedObject();
        }
      } finally {
        if (coll != null) {
          try { coll.close(); } catch (DfException ex) { }
        }
      }
    } finally {
      if (smgr != null && session != null) {
        smgr.release(session);
      }
    }
    return queuedObj;
  }

  //////////// private methods /////////////

  private static void assertAttributeNames(String attrs) throws DfException {
    // The limit -1 keeps trailing empty pieces, so "title," yields an empty name that fails the
    // pattern and throws.
    String[] names = attrs.split(",", -1);
    for (int i = 0; i < names.length; i++) {
      String name = names[i].trim();
      // Each trimmed name must start with a letter or underscore and then use only letters, digits
      // and underscores.
      if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
        throw new DfException(255,
                new StringBuffer().append("Invalid attribute name: ").append(name).toString());
      }
    }
  }

  //////////// protected methods /////////////

  void assertCorrectTaskType() throws DfException {
    // queued tasks are of type 2
    if (getType() != 2) {
      throw new DfException(544,
                            new StringBuffer().append("Operation cannot be performed on a task of type: ")
                            .append(Util.inboxFilterTypeToStr(getType())).toString());
    }
  }
}
