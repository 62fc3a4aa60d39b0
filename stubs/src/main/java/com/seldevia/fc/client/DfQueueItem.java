/*
 * Stand-in for the platform's client library: a queue item.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class DfQueueItem extends DfPersistentObject implements IDfQueueItem
{
    public String getSourceDocbase() throws DfException { return getString("source_docbase"); }

    public IDfId getItemId() throws DfException { return getId("item_id"); }

    public String getItemName() throws DfException { return getString("item_name"); }

    public String getItemType() throws DfException { return getString("item_type"); }

    public String getContentType() throws DfException { return getString("content_type"); }

    public String getEvent() throws DfException { return getString("event"); }

    public String getMessage() throws DfException { return getString("message"); }

    public int getPriority() throws DfException { return getInt("priority"); }

    public String getSentBy() throws DfException { return getString("sent_by"); }

    public IDfTime getDateSent() throws DfException { return getTime("date_sent"); }

    public String getSignOffUser() throws DfException { return getString("sign_off_user"); }
}
