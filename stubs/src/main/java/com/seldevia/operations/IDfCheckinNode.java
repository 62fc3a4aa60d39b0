/*
 * Stand-in for the platform's client library: an object added to a checkin: its new content and new version.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfCheckinNode extends IDfOperationNode
{
    /** The local file that becomes the new version's primary content (null: the content the object holds). */
    void setFilePath(String filePath) throws DfException;

    /** Whether the local file stays after checkin (see DfCheckinOperation). */
    void setKeepLocalFile(boolean keepLocalFile) throws DfException;

    /** The new version's id after execute; the null id before. */
    IDfId getNewObjectId() throws DfException;
}
