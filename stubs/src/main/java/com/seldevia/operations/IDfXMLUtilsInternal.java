/*
 * Stand-in for the platform's client library: the XML utilities' download of an application's support documents.
 */
package com.seldevia.operations;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

import java.io.File;

public interface IDfXMLUtilsInternal
{
    /**
     * Writes the application's support documents to the folder; the files (IDfFile), the DTD of the system id
     * first.
     */
    IDfList downloadXMLApplicationSupportDocuments(String applicationName, String systemId, File folder)
        throws DfException;
}
