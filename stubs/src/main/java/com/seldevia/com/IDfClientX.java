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
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfFile;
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
}
