/*
 * Stand-in for the platform's client library: an activity of a process (dm_activity): its
 * performers, transition and ports with the packages they carry.
 */
package com.seldevia.fc.client;

public interface IDfActivity extends IDfSysObject
{
}
