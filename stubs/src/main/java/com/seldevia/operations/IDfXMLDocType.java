/*
 * Stand-in for the platform's client library: the document type of an XML file (its root element and DTD), as
 * IDfXMLUtils reads it; the project only hands it back to IDfXMLUtils.
 */
package com.seldevia.operations;

public interface IDfXMLDocType
{
}
