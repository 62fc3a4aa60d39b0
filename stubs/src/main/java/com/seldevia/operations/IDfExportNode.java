/*
 * Stand-in for the platform's client library: an object added to an export: which content goes to which file.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;

public interface IDfExportNode extends IDfOperationNode
{
    /** The file to write (null: a file named after the object in the destination); after execute, the file written. */
    String getFilePath() throws DfException;

    void setFilePath(String filePath) throws DfException;

    /** The format to export (null or empty: the primary content's). */
    void setFormat(String format) throws DfException;

    void setContentPageNumber(int page) throws DfException;

    /** The page modifier of the rendition to export (null: none). */
    void setPageModifier(String pageModifier) throws DfException;
}
