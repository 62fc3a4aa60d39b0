/*
 * Stand-in for the platform's client library: the factory of client objects.
 */
package com.seldevia.com;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfFormatRecognizer;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfDocbrokerClient;
import com.seldevia.fc.client.IDfFormatRecognizer;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.DfCheckinOperation;
import com.seldevia.operations.DfCheckoutOperation;
import com.seldevia.operations.DfCopyOperation;
import com.seldevia.operations.DfDeleteOperation;
import com.seldevia.operations.DfExportOperation;
import com.seldevia.operations.DfFile;
import com.seldevia.operations.DfImportOperation;
import com.seldevia.operations.DfXMLUtils;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfCopyOperation;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.registry.DfClientRegistry;
import com.seldevia.registry.IDfClientRegistry;

public class DfClientX implements IDfClientX
{
    public IDfClient getLocalClient() throws DfException { return DfClient.getLocalClient(); }

    public IDfDocbrokerClient getDocbrokerClient() throws DfException
    {
        return ((DfClient) DfClient.getLocalClient()).getDocbrokerClient();
    }

    public IDfQuery getQuery() { return new DfQuery(); }

    public IDfLoginInfo getLoginInfo() { return new DfLoginInfo(); }

    public IDfId getId(String id) { return new DfId(id); }

    public IDfList getList() { return new DfList(); }

    public IDfTime getTime(String time, String pattern) { return new DfTime(time, pattern); }

    public IDfFile getFile(String path) throws DfException
    {
        if (path == null)
            throw new DfException("DM_API_E_BADARG: no file path");
        return new DfFile(path);
    }

    public IDfFormatRecognizer getFormatRecognizer(IDfSession session, String fileName, String formatHint)
    {
        return new DfFormatRecognizer(session, fileName, formatHint);
    }

    public IDfClientRegistry getClientRegistry() { return DfClientRegistry.getLocalRegistry(); }

    public IDfCopyOperation getCopyOperation() throws DfException { return new DfCopyOperation(); }

    public IDfDeleteOperation getDeleteOperation() throws DfException { return new DfDeleteOperation(); }

    public IDfCheckinOperation getCheckinOperation() throws DfException { return new DfCheckinOperation(); }

    public IDfCheckoutOperation getCheckoutOperation() throws DfException { return new DfCheckoutOperation(); }

    public IDfExportOperation getExportOperation() throws DfException { return new DfExportOperation(); }

    public IDfImportOperation getImportOperation() throws DfException { return new DfImportOperation(); }

    public IDfXMLUtils getXMLUtils() { return new DfXMLUtils(); }
}
