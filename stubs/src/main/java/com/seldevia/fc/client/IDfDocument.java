/*
 * Stand-in for the platform's client library: a document.
 */
package com.seldevia.fc.client;

public interface IDfDocument extends IDfSysObject
{
}
