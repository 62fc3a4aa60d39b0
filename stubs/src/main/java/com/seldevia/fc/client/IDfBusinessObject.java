/*
 * Stand-in for the platform's client library: the mark of a business object (the project's work-queue
 * interfaces extend it).
 */
package com.seldevia.fc.client;

public interface IDfBusinessObject
{
}
