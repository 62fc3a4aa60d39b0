/*
 * Stand-in for the platform's client library: a file of the local file system (the project only
 * hands it on).
 */
package com.seldevia.operations;

public interface IDfFile
{
}
