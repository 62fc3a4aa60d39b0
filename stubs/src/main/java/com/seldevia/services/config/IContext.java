/*
 * Stand-in for the host application's configuration service: the context of a lookup (values by key).
 */
package com.seldevia.services.config;

public interface IContext
{
    /** The value of the key, or null. */
    String get(String key);
}
