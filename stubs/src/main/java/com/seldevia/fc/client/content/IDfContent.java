/*
 * Stand-in for the platform's client library: a content object (dmr_content): the objects it is
 * a content of (its parents) and its page in each.
 */
package com.seldevia.fc.client.content;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfContent extends IDfPersistentObject
{
    int getParentCount() throws DfException;

    IDfId getParentId(int index) throws DfException;

    /** The content's page in the parent at that index. */
    int getPage(int index) throws DfException;
}
