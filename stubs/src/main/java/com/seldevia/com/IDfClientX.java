/*
 * Stand-in for the platform's client library: the factory of client objects.
 */
package com.seldevia.com;

import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfFormatRecognizer;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.registry.IDfClientRegistry;

public interface IDfClientX
{
    IDfClient getLocalClient() throws DfException;

    /** The docbroker client: it names the docbase of an object id among the docbases loaded. */
    IDfDocbrokerClient getDocbrokerClient() throws DfException;

    IDfQuery getQuery();

    IDfLoginInfo getLoginInfo();

    IDfId getId(String id);

    IDfList getList();

    /** A time read from text in a pattern (the repository's or a java.text one). */
    IDfTime getTime(String time, String pattern);

    IDfFile getFile(String path) throws DfException;

    /** The formats of the session's docbase that suit the file (see DfFormatRecognizer). */
    IDfFormatRecognizer getFormatRecognizer(IDfSession session, String fileName, String formatHint) throws DfException;

    IDfClientRegistry getClientRegistry() throws DfException;

    /** A new copy operation (see DfCopyOperation). */
    IDfCopyOperation getCopyOperation() throws DfException;

    /** A new delete operation, with the delete populators of the registry (see DfDeleteOperation). */
    IDfDeleteOperation getDeleteOperation() throws DfException;

    /** A new checkin operation (see DfCheckinOperation). */
    IDfCheckinOperation getCheckinOperation() throws DfException;

    /** A new checkout operation (see DfCheckoutOperation). */
    IDfCheckoutOperation getCheckoutOperation() throws DfException;

    /** A new export operation (see DfExportOperation). */
    IDfExportOperation getExportOperation() throws DfException;

    /** A new import operation (see DfImportOperation). */
    IDfImportOperation getImportOperation() throws DfException;

    /** New XML utilities (see DfXMLUtils). */
    IDfXMLUtils getXMLUtils();
}
