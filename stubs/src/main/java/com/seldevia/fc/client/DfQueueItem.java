/*
 * Stand-in for the platform's client library: a queue item.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfQueueItem extends DfPersistentObject implements IDfQueueItem
{
    public String getSourceDocbase() throws DfException { return getString("source_docbase"); }
}
