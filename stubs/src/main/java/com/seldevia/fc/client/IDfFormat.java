/*
 * Stand-in for the platform's client library: a content format (a dm_format object).
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfFormat extends IDfPersistentObject
{
    String getName() throws DfException;

    String getMIMEType() throws DfException;

    /** The file extension of the format (dos_extension). */
    String getDOSExtension() throws DfException;
}
