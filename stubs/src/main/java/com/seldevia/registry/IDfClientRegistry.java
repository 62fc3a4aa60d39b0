/*
 * Stand-in for the platform's client library: the local client's registry (the project only
 * hands it on).
 */
package com.seldevia.registry;

public interface IDfClientRegistry
{
}
