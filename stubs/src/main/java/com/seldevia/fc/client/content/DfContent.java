/*
 * Stand-in for the platform's client library: a content object (dmr_content), read from the
 * repository's view of its parents' contents.
 */
package com.seldevia.fc.client.content;

import com.seldevia.fc.client.DfPersistentObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public class DfContent extends DfPersistentObject implements IDfContent
{
    public int getParentCount() throws DfException { return getValueCount("parent_id"); }

    public IDfId getParentId(int index) throws DfException { return getRepeatingId("parent_id", index); }

    public int getPage(int index) throws DfException { return getRepeatingInt("page", index); }
}
