/*
 * Stand-in for the platform's client library: the formats that suit a file.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfFormatRecognizer
{
    /** The name of the format suggested for the file; null when none suits it. */
    String getDefaultSuggestedFileFormat() throws DfException;
}
