/*
 * Stand-in for the platform's client library: a content format (a dm_format object).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public class DfFormat extends DfPersistentObject implements IDfFormat
{
    public String getName() throws DfException { return getString("name"); }

    public String getMIMEType() throws DfException { return getString("mime_type"); }

    public String getDOSExtension() throws DfException { return getString("dos_extension"); }
}
