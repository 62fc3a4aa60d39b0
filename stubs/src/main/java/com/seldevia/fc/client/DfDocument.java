/*
 * Stand-in for the platform's client library: a document.
 */
package com.seldevia.fc.client;

public class DfDocument extends DfSysObject implements IDfDocument
{
}
