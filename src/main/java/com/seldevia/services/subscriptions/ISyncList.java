/*
 * Declares per-user sync-list membership operations and query builders, plus a per-type support
 * check expressed through level constants.
 */
package com.seldevia.services.subscriptions;

public interface ISyncList {

    /**
     * The level constants run from 0 to 3, so levels compare as plain ints.
     */
    int SYNC_LEVEL_NOT_SUPPORTED = 0;

    int SYNC_LEVEL_NONE = 1;

    int SYNC_LEVEL_ONE_WAY = 2;

    int SYNC_LEVEL_TWO_WAY = 3;

    boolean isSyncSupported(String type);

    int getSupportedSyncLevel(String type);

    void addToSyncList(String objectId, String user);

    void removeFromSyncList(String objectId, String user);

    boolean isInSyncList(String objectId, String user);

    String getSyncListObjectsQuery(String user, String types[]);

    String getSyncListObjectsLikeQuery(String user, String types[], String nameLike);

    String getFolderIncludedSyncListObjectsQuery(String user, String types[]);
}
