/*
 * Merges IDfCollection with IInboxItem's accessors and adds getInboxItem, which returns an
 * IInboxItem.
 */
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.common.DfException;

public interface IInboxCollection extends IInboxItem, IDfCollection {
    public IInboxItem getInboxItem() throws DfException;
}
