/*
 * Holds static helpers for the inbox: two methods turn integer codes into constant names, and one
 * collects the performers that a workflow object records for a named activity.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;

class Util {
    /**
     * Any code other than 1, 2, 4 or 8, including a combination such as 3, maps to "DF_ALL".
     */
    static String inboxFilterTypeToStr(int type) {
        String ret;
        switch(type) {
            case 4:
                ret = "DF_WORKFLOWTASK";
                break;
            case 1:
                ret = "DF_NOTIFICATION";
                break;
            case 2:
                ret = "DF_QUEUED";
                break;
            case 8:
                ret = "DF_ROUTERTASK";
                break;
            default:
                ret = "DF_ALL";
                break;
        }
        return ret;
    }

    /**
     * Codes other than 1, 2 and 4 yield "UNKNOWN".
     */
    static String attachmentStatusToStr(int type) {
        String ret;
        switch(type) {
            case 1:
                ret = "DF_WF_ATTACHMENT_FULL";
                break;
            case 2:
                ret = "DF_WF_ATTACHMENT_ADDED";
                break;
            case 4:
                ret = "DF_WF_ATTACHMENT_EMPTY";
                break;
            default:
                ret = "UNKNOWN";
                break;
        }
        return ret;
    }

  static IDfList getWorkflowPerformers (IDfTypedObject wf, String act_name) throws DfException
  {
    // r_perf_act_name and r_performers are read as parallel repeating attributes, so index i of
    // one pairs with index i of the other.
    int count = wf.getValueCount("r_perf_act_name");
    IDfList performers = new DfList(2);

    for (int i = 0; i < count; i++)
    {
        String name = wf.getRepeatingString("r_perf_act_name", i);
        // act_name must not be null; duplicates are kept, so an activity listed twice for "alice"
        // yields "alice" twice, and no match yields an empty list.
        if (act_name.equals(name))
        {
            performers.appendString(wf.getRepeatingString("r_performers", i));
        }
    }
    return performers;
  }


}
