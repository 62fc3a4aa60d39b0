/*
 * Stand-in for the platform's client library: XML applications of a docbase: folders below /System/Applications
 * whose "Application Support Documents" folder holds their DTDs and templates (see DfXMLUtils).
 */
package com.seldevia.operations;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfXMLUtils
{
    /** The session of the docbase whose applications are read. */
    void setSession(IDfSession session) throws DfException;

    /** The ids (IDfId) of the applications of that name. */
    IDfList getApplicationList(String applicationName) throws DfException;

    /** The applications of the document type, each as the text "<id>,<name>". */
    IDfList getApplicationList(IDfXMLDocType docType) throws DfException;

    /** The document type of the XML file (its root element and DTD). */
    IDfXMLDocType getXMLDoctypeFromFile(String path) throws DfException;
}
