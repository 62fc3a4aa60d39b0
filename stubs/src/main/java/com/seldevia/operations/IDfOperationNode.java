/*
 * Stand-in for the platform's client library: an object added to an operation.
 */
package com.seldevia.operations;

public interface IDfOperationNode
{
}
