/*
 * Stand-in for the platform's client library: the mark of a module created for a docbase.
 */
package com.seldevia.fc.client;

public interface IDfModule
{
}
