/*
 * Stand-in for the platform's client library: a content format (a dm_format object).
 */
package com.seldevia.fc.client;

public class DfFormat extends DfPersistentObject implements IDfFormat
{
}
