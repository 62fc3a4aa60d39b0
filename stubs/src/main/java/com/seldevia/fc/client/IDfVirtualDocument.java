/*
 * Stand-in for the platform's client library: a virtual document opened on a sysobject (see
 * com.seldevia.operations.DfVirtualDocument); the export operation takes it.
 */
package com.seldevia.fc.client;

public interface IDfVirtualDocument
{
}
