/*
 * Declares the subscription contract: installing and uninstalling definitions given as XML paths,
 * subscribing and unsubscribing users on object ids, checking subscription state and creator, and
 * producing query strings for subscribed objects filtered by type arrays, a name pattern or a
 * folder location.
 */
package com.seldevia.services.subscriptions;

import com.seldevia.fc.common.DfException;

public interface ISubscriptions {

    void install(String pathToXML);

    void uninstall(String pathToXML);

    boolean isInstalled(String fileName);

    void subscribe(String objectId, String user);

    void subscribeFromLocation(String objectId, String user, String fromLocation);

    /**
     * Unlike subscribe, this variant takes a second user, returns a boolean result and can throw
     * DfException.
     */
    boolean subscribeUser(String objectId, String user, String user2) throws DfException;

    boolean subscribeUserFromLocation(String objectId, String user, String user2, String fromLocation) throws DfException;

    void unsubscribe(String objectId, String user);

    void setSubscriber(String subscriber);

    String getSubscriber();

    String getSubscribedObjectsQuery(String objectIds, String types[]);

    String getSubscribedObjectsLikeQuery(String objectIds, String types[], String nameLike);

    String getFolderIncludedSubscribedObjectsQuery(String location, String types[]);

    /**
     * Overload that adds an includeSubFolders flag; the two-argument form leaves that choice to
     * the implementation.
     */
    String getFolderIncludedSubscribedObjectsQuery(String location, String types[], boolean includeSubFolders);

    boolean isSubscribed(String objectId, String user);

    String getSubscribedLocation(String objectId, String user);

    String getSubscriptionCreatorName(String objectId, String subscriber);

    void clearCache(String user);
}
