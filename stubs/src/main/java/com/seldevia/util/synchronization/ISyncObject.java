/*
 * Stand-in for the platform's sync library: a repository object mirrored by the sync service.
 */
package com.seldevia.util.synchronization;

public interface ISyncObject
{
    /** The repository object's id. */
    String getId();
}
