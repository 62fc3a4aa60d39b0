/*
 * Exercises the subscription and sync-list services through newService, casting both the
 * ISubscriptions and ISyncList lookups to Subscriptions, so one class serves both interfaces. Each
 * test gets a new docbase in which setUp creates the user bob, the Projects cabinet and two
 * documents in it, all as alice. Tests call the services for one user and then check the
 * dm_relation and dm_relation_type rows with DQL through the rows helper, whose results come back
 * in row order. Sync-list tests first prepare the docbase with run, creating the sync relation
 * type and setting the offline sync level before the service is asked about it.
 */
package com.seldevia.services.subscriptions;

import static com.seldevia.services.Docbases.manager;
import static com.seldevia.services.Docbases.sysObject;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The subscriptions and sync-list jobs, reached through the registry as the host reaches them. */
public class SubscriptionsTest
{
    /**
     * Static counter that gives each test its own docbase, for example "subscriptions1".
     */
    private static int docbases;

    private String docbase;
    private IDfSession session;
    private String folderId;
    private String planId;
    private String budgetId;

    @Before
    public void setUp() throws DfException
    {
        docbase = "subscriptions" + (++docbases);
        session = manager("alice").getSession(docbase);
        // bob must exist as a user so that alice can subscribe on his behalf and his user id can
        // be compared with the relation's child_id.
        IDfPersistentObject bob = session.newObject("dm_user");
        bob.setString("user_name", "bob");
        bob.save();
        // The cabinet is created with a null folder argument, and both documents are then placed
        // in /Projects.
        folderId = sysObject(session, "dm_cabinet", "Projects", null);
        planId = sysObject(session, "dm_document", "Plan.doc", "/Projects");
        budgetId = sysObject(session, "dm_document", "Budget.xls", "/Projects");
    }

    /**
     * Both interface lookups are cast to the same Subscriptions class, so subscriptions(...) and
     * syncList(...) return the same kind of object.
     */
    private Subscriptions service(String user, Class<?> serviceInterface) throws DfException
    {
        return (Subscriptions) DfClient.getLocalClient().newService(serviceInterface.getName(), manager(user));
    }

    private ISubscriptions subscriptions(String user) throws DfException
    {
        return service(user, ISubscriptions.class);
    }

    private ISyncList syncList(String user) throws DfException
    {
        return service(user, ISyncList.class);
    }

    /**
     * Collects one column as strings in the order the query returns the rows, and closes the
     * collection afterwards.
     */
    private List<String> rows(String dql, String column) throws DfException
    {
        List<String> values = new ArrayList<>();
        IDfCollection rows = new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY);
        while (rows.next())
            values.add(rows.getString(column));
        rows.close();
        return values;
    }

    /**
     * Runs DDL and UPDATE statements as well, closing the returned collection at once.
     */
    private void run(String dql) throws DfException
    {
        new DfQuery(dql).execute(session, DfQuery.DF_READ_QUERY).close();
    }

    @Test
    public void installCreatesTheRelationTypeOnceAndUninstallRemovesIt() throws DfException
    {
        ISubscriptions subscriptions = subscriptions("alice");
        assertFalse(subscriptions.isInstalled(docbase));
        // Installing three times, once from a fresh service, leaves exactly one dm_subscription
        // relation type, whose parent type is dm_sysobject.
        subscriptions.install(docbase);
        subscriptions.install(docbase);
        subscriptions("alice").install(docbase);
        assertEquals(List.of("dm_sysobject"),
            rows("select parent_type from dm_relation_type where relation_name = 'dm_subscription'", "parent_type"));
        assertTrue(subscriptions("alice").isInstalled(docbase));

        // After uninstall, no relation type of any name remains.
        subscriptions.uninstall(docbase);
        assertFalse(subscriptions("alice").isInstalled(docbase));
        assertEquals(List.of(), rows("select relation_name from dm_relation_type", "relation_name"));
    }

    @Test
    public void subscribeKeepsLocationAndCreatorUntilUnsubscribed() throws DfException
    {
        ISubscriptions subscriptions = subscriptions("alice");
        subscriptions.install(docbase);
        subscriptions.subscribeFromLocation(docbase, planId, "Projects.Plans");
        subscriptions.subscribe(docbase, budgetId);

        assertTrue(subscriptions.isSubscribed(docbase, planId));
        assertEquals("Projects.Plans", subscriptions.getSubscribedLocation(docbase, planId));
        assertEquals("alice", subscriptions.getSubscriptionCreatorName(docbase, planId));
        // A subscription made without a location has a null location.
        assertNull(subscriptions.getSubscribedLocation(docbase, budgetId));
        // The cabinet was not subscribed, so the lookup is false.
        assertFalse(subscriptions.isSubscribed(docbase, folderId));

        // A fresh service reads the same back from the docbase.
        ISubscriptions fresh = subscriptions("alice");
        assertEquals("Projects.Plans", fresh.getSubscribedLocation(docbase, planId));
        assertEquals("alice", fresh.getSubscriptionCreatorName(docbase, budgetId));

        subscriptions.unsubscribe(docbase, planId);
        assertFalse(subscriptions.isSubscribed(docbase, planId));
        // Only Budget.xls still has a relation after Plan.doc is unsubscribed.
        assertEquals(List.of(budgetId), rows("select parent_id from dm_relation", "parent_id"));
    }

    @Test
    public void clearCacheRereadsSubscriptionsMadeElsewhere() throws DfException
    {
        ISubscriptions first = subscriptions("alice");
        // This first call leaves `first` with a cached answer. A subscription made by another
        // service is not seen until clearCache, even though it is for the same user.
        assertFalse(first.isSubscribed(docbase, planId));
        subscriptions("alice").subscribe(docbase, planId);
        assertFalse(first.isSubscribed(docbase, planId));
        first.clearCache(docbase);
        assertTrue(first.isSubscribed(docbase, planId));
    }

    @Test
    public void subscribingOnBehalfOfAnotherUserRecordsTheCreator() throws DfException
    {
        ISubscriptions alice = subscriptions("alice");
        // Subscribing bob returns true the first time and false when he is already subscribed.
        // alice herself stays unsubscribed.
        assertTrue(alice.subscribeUserFromLocation("bob", docbase, planId, "Projects"));
        assertFalse(alice.subscribeUser("bob", docbase, planId));
        assertFalse(alice.isSubscribed(docbase, planId));

        ISubscriptions bob = subscriptions("bob");
        assertTrue(bob.isSubscribed(docbase, planId));
        assertEquals("Projects", bob.getSubscribedLocation(docbase, planId));
        assertEquals("alice", bob.getSubscriptionCreatorName(docbase, planId));
        IDfRelation relation = (IDfRelation) session.getObjectByQualification(
            "dm_relation where parent_id = '" + planId + "'");
        // An on-behalf relation stores location + "/" + creator in its description, and bob's user
        // object id as child_id.
        assertEquals("Projects/alice", relation.getDescription());
        assertEquals(session.getUser("bob").getObjectId(), relation.getId("child_id"));
    }

    @Test(timeout = 10000)
    public void longLocationsAreCutToTheDescriptionLength() throws DfException
    {
        ISubscriptions alice = subscriptions("alice");
        // The location is 308 characters long. The stored value is 254 x's with no "Cabinet."
        // segment.
        String dotted = "Cabinet." + "x".repeat(300);
        alice.subscribeFromLocation(docbase, planId, dotted);
        assertEquals("x".repeat(254), alice.getSubscribedLocation(docbase, planId));

        // 300 y's plus "/alice" exceed the limit, so the location is cut to 248 y's, which with
        // "/alice" makes 254 characters.
        alice.subscribeUserFromLocation("bob", docbase, budgetId, "y".repeat(300));
        String description = ((IDfRelation) session.getObjectByQualification(
            "dm_relation where parent_id = '" + budgetId + "'")).getDescription();
        assertEquals("y".repeat(248) + "/alice", description);
    }

    @Test
    public void subscribedObjectQueriesReturnTheSubscribedObjects() throws DfException
    {
        ISubscriptions alice = subscriptions("alice");
        alice.subscribe(docbase, folderId);
        alice.subscribe(docbase, planId);
        alice.subscribe(docbase, budgetId);
        // Plan.doc is also subscribed for bob. After setSubscriber("bob"), queries return only
        // that object.
        alice.subscribeUser("bob", docbase, planId);

        assertEquals(List.of("Budget.xls", "Plan.doc"),
            rows(alice.getSubscribedObjectsQuery("dm_document", new String[] {"title"}), "object_name"));
        // "pl" selects Plan.doc even though its name contains only a capital "Pl".
        assertEquals(List.of("Plan.doc"),
            rows(alice.getSubscribedObjectsLikeQuery("dm_document", null, "pl"), "object_name"));
        // The folder-included query lists the Projects cabinet before the documents.
        assertEquals(List.of("Projects", "Budget.xls", "Plan.doc"),
            rows(alice.getFolderIncludedSubscribedObjectsQuery(null, new String[] {"object_name"}), "object_name"));
        // The isfolder column is "1" for the cabinet and "0" for each document.
        assertEquals(List.of("1", "0", "0"),
            rows(alice.getFolderIncludedSubscribedObjectsQuery(null, null, true), "isfolder"));
        assertEquals(List.of("Projects"),
            rows(alice.getFolderIncludedSubscribedObjectsQuery("dm_folder", null, true), "object_name"));

        alice.setSubscriber("bob");
        // getSubscriber returns the name in single quotes, ready to be placed into DQL.
        assertEquals("'bob'", alice.getSubscriber());
        assertEquals(List.of(planId), rows(alice.getSubscribedObjectsQuery(null, null), "r_object_id"));
    }

    @Test
    public void syncListAddsRemovesAndQueriesObjects() throws DfException
    {
        // Creates the sync-list relation type and sets offline_sync_level to 2, for which the
        // service reports one-way sync.
        run("CREATE TYPE dm_sync_list_relation (available_offline boolean) WITH SUPERTYPE dm_relation");
        run("UPDATE dm_docbase_config OBJECTS SET offline_sync_level = 2");
        ISyncList sync = syncList("alice");
        ((ISubscriptions) sync).install(docbase);
        assertTrue(sync.isSyncSupported(docbase));
        assertEquals(ISyncList.SYNC_LEVEL_ONE_WAY, sync.getSupportedSyncLevel(docbase));

        ((ISubscriptions) sync).subscribe(docbase, planId);
        sync.addToSyncList(docbase, planId);
        sync.addToSyncList(docbase, folderId);
        assertTrue(sync.isInSyncList(docbase, planId));
        assertFalse(sync.isInSyncList(docbase, budgetId));
        // Three calls leave only two relation rows, both of the sync-list type, so Plan.doc's
        // subscription and its sync-list entry share one row.
        assertEquals(List.of("dm_sync_list_relation", "dm_sync_list_relation"),
            rows("select r_object_type from dm_relation", "r_object_type"));
        assertEquals(List.of("Plan.doc"),
            rows(sync.getSyncListObjectsQuery("dm_document", new String[] {"title"}), "object_name"));
        assertEquals(List.of("Plan.doc", "Projects"),
            rows(sync.getSyncListObjectsLikeQuery(null, null, "P"), "object_name"));
        assertEquals(List.of("Projects", "Plan.doc"),
            rows(sync.getFolderIncludedSyncListObjectsQuery(null, null), "object_name"));

        // Removing Plan.doc from the sync list keeps its subscription, and adding it again makes
        // it a sync-list entry once more.
        sync.removeFromSyncList(docbase, planId);
        assertFalse(sync.isInSyncList(docbase, planId));
        assertTrue(((ISubscriptions) sync).isSubscribed(docbase, planId));
        assertEquals(List.of("Projects"), rows(sync.getSyncListObjectsQuery(null, null), "object_name"));
        sync.addToSyncList(docbase, planId);
        assertTrue(sync.isInSyncList(docbase, planId));
    }

    @Test
    public void aDocbaseWithoutSyncListRelationsSupportsNoSync() throws DfException
    {
        // With level 3 set and no dm_sync_list_relation type created, the service reports that
        // sync is not supported.
        run("UPDATE dm_docbase_config OBJECTS SET offline_sync_level = 3");
        ISyncList sync = syncList("alice");
        ((ISubscriptions) sync).install(docbase);
        assertFalse(sync.isSyncSupported(docbase));
        assertEquals(ISyncList.SYNC_LEVEL_NOT_SUPPORTED, sync.getSupportedSyncLevel(docbase));
    }
}
