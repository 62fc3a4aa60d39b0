/*
 * Stand-in for the platform's client library: what an indexing agent hands an object that exports
 * its own text for the full-text index (the stand-in has no indexing agent).
 */
package com.seldevia.fc.client.fulltext.internal;

import org.w3c.dom.Document;

public interface IDfFtExportContext
{
    /** The document the object adds its text to. */
    Document getDocument();
}
