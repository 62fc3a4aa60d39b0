/*
 * Each test drives the topic and comment service of a fresh docbase, got from the local client as
 * `ICommentManager2` for a given user. `setUp` fills that docbase as dmadmin, opens sessions for
 * bob and alice, and creates Plan.doc with alice's session before building alice's service. The
 * tests then create topics on documents or in discussions and add comments through the helpers.
 * They check the results against the docbase: names, folders, unread state, comment queries, ACLs,
 * owner, copy and destroy behaviour, and link rules.
 */
package com.seldevia.services.collaboration.impl;

import static com.seldevia.services.Docbases.manager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.Docbases;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ICommentFilter;
import com.seldevia.services.collaboration.ICommentList;
import com.seldevia.services.collaboration.ICommentManager2;
import com.seldevia.services.collaboration.ICommentPermissions;
import com.seldevia.services.collaboration.ITopic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The topics-and-comments jobs, reached as the host reaches them: newService(ICommentManager2). Each
 * test has its own docbase with the collaboration types (collaboration.dql), /System/Topics, the
 * users alice and bob, the cabinet /Projects and alice's document Plan.doc in it.
 */
public class CommentManagerTest
{
    /**
     * Static so that it keeps counting across tests, since JUnit 4 makes a new test instance for
     * each test method.
     */
    private static int docbases;

    /**
     * Name of the current test's docbase, which is also passed to the service queries and to
     * `createDiscussion`.
     */
    private String docbase;
    private IDfSession alice;
    private ICommentManager2 comments;
    /**
     * Id of alice's Plan.doc, the object most topics are created on.
     */
    private IDfId plan;

    @Before
    public void setUp() throws DfException, IOException
    {
        // The prefix increment makes the first test use collaboration1, the second collaboration2,
        // and so on, so no test sees another's topics.
        docbase = "collaboration" + (++docbases);
        IDfSession admin = manager("dmadmin").getSession(docbase);
        // The collaboration types must exist before any topic or comment is created, so the DQL
        // file runs first.
        Docbases.runFile(admin, "/com/seldevia/services/collaboration/collaboration.dql");
        // The System cabinet has to exist before Topics can be linked into '/System'; topics are
        // expected to land in /System/Topics.
        Docbases.run(admin, "CREATE dm_cabinet OBJECT SET object_name = 'System'",
            "CREATE dm_folder OBJECT SET object_name = 'Topics', LINK '/System'",
            "CREATE dm_cabinet OBJECT SET object_name = 'Projects'");
        // Only opens a session as bob in the new docbase; the session itself is not kept.
        manager("bob").getSession(docbase);
        alice = manager("alice").getSession(docbase);
        // Needs `alice`, so it must come after the line above.
        plan = document("Plan.doc");
        comments = service("alice");
    }

    /**
     * Each call makes a new session manager and service for that user, so tests call it again to
     * read a topic afresh as that user.
     */
    private static ICommentManager2 service(String user) throws DfException
    {
        return (ICommentManager2) DfClient.getLocalClient().newService(ICommentManager2.class.getName(), manager(user));
    }

    private IDfId document(String name) throws DfException
    {
        // Created with alice's session and linked into /Projects, the cabinet made in `setUp`.
        IDfSysObject doc = (IDfSysObject) alice.newObject("dm_document");
        doc.setObjectName(name);
        doc.link("/Projects");
        doc.save();
        return doc.getObjectId();
    }

    /**
     * A null parent makes a top-level comment; otherwise the comment replies to the comment with
     * that id. The body is set before the save, so the saved comment carries its text.
     */
    private static IComment comment(ITopic topic, IDfId parent, String text) throws DfException
    {
        IComment comment = topic.createComment(parent);
        comment.getBody().setContentAsText(text);
        ((IDfSysObject) comment).save();
        return comment;
    }

    /**
     * The container is the object whose topics' comments are wanted; `theCommentQueryOfAContainer`
     * shows that `DF_NULLID` matches comments of every container. Ordering by comment_id gives the
     * lists that test compares.
     */
    private static ICommentFilter filter(IDfId container, String qualification)
    {
        return new ICommentFilter() {
            public IDfId getContainer() { return container; }
            public String[] getAttributes() { return new String[] {"object_name", "comment_id"}; }
            public String getQualification() { return qualification; }
            public String getOrderBy() { return "comment_id"; }
            public int getTopCommentCount() { return -1; }
        };
    }

    /**
     * Reads the comment_id of every row, then closes the list; a list with no rows gives an empty
     * result.
     */
    private static List<Integer> commentIds(ICommentList list) throws DfException
    {
        List<Integer> ids = new ArrayList<>();
        while (list.next())
            ids.add(list.getTypedObject().getInt("comment_id"));
        list.close();
        return ids;
    }

    @Test
    public void topicsOnAnObject() throws DfException
    {
        ITopic topic = comments.createTopic("review", plan, true);
        IDfSysObject topicObject = (IDfSysObject) topic;
        // On a plain object the topic's name is the given name plus an underscore and more text.
        assertTrue(topicObject.getObjectName().startsWith("review_"));
        assertEquals("/System/Topics", ((IDfSysObject) alice.getObject(topicObject.getFolderId(0))).getString("r_folder_path"));
        assertTrue(topic.isTopicContinous());
        assertTrue(comments.hasTopic("review", plan));
        assertFalse(comments.hasTopic("other", plan));
        assertEquals(topicObject.getObjectId(), ((IDfSysObject) comments.getTopic("review", plan)).getObjectId());
        assertEquals(1, comments.getTopics(plan).getCount());
        // Index 0 means the topic aspect is the first entry of the document's r_aspect_name.
        assertEquals(0, ((IDfSysObject) alice.getObject(plan)).findString("r_aspect_name", "dmc_topic_aspect"));

        // Passing false gives a topic that is no longer continuous.
        ITopic reset = comments.resetTopic("review", plan, false);
        assertFalse(reset.isTopicContinous());
        IDfId other = document("Budget.xls");
        comments.moveTopic("review", plan, other);
        assertFalse(comments.hasTopic("review", plan));
        assertTrue(comments.hasTopic("review", other));
        comments.deleteTopic("review", other);
        assertFalse(comments.hasTopic("review", other));
        comments.createTopic("notes", plan, false);
        // This overload takes the object itself instead of its id.
        comments.deleteTopic("notes", (IDfSysObject) alice.getObject(plan));
        assertEquals(0, comments.getTopics(plan).getCount());
    }

    @Test
    public void topicsWhoseNamesShareAPrefix() throws DfException
    {
        // "review_notes" starts with "review_", which is also how the review topic's own name
        // begins. The test checks that looking up or deleting "review" touches only the review
        // topic.
        IDfId notes = ((IDfSysObject) comments.createTopic("review_notes", plan, true)).getObjectId();
        IDfId review = ((IDfSysObject) comments.createTopic("review", plan, true)).getObjectId();
        assertEquals(review, ((IDfSysObject) comments.getTopic("review", plan)).getObjectId());
        comments.deleteTopic("review", plan);
        assertEquals(notes, ((IDfSysObject) comments.getTopic("review_notes", plan)).getObjectId());
    }

    @Test
    public void commentsAndTheirUnreadState() throws DfException
    {
        ITopic topic = comments.createTopic("review", plan, true);
        // A topic bob has not yet read counts as unread for him.
        ITopic bobsView = service("bob").getTopic("review", plan);
        assertTrue(bobsView.isUnread());
        bobsView.markTopicRead();
        assertFalse(bobsView.isUnread());

        IComment first = comment(topic, null, "Looks good");
        // A reply: its parent is the first comment.
        IComment reply = comment(topic, ((IDfSysObject) first).getObjectId(), "Thanks <b>bob</b>");
        // The count is read from a fresh copy of the topic and counts the reply as well as the
        // top-level comment.
        assertEquals(2, ((IDfSysObject) comments.getTopic("review", plan)).getInt(Topic.COMMENT_COUNT));
        assertEquals(((IDfSysObject) first).getObjectId(), reply.getParentId());
        // A comment is named after the document its topic is on, not after its text.
        assertEquals("Plan.doc", ((IDfSysObject) first).getObjectName());
        assertEquals("Looks good", topic.getComment(((IDfSysObject) first).getObjectId()).getBody().getContentAsText());
        assertEquals(2, topic.getComments("r_object_id", null, null).getCount());
        // New comments make the topic unread for bob again, though he marked it read before they
        // were added.
        assertTrue(service("bob").getTopic("review", plan).isUnread());
        bobsView = service("bob").getTopic("review", plan);
        bobsView.markTopicRead();
        assertFalse(bobsView.isUnread());
        bobsView.markTopicUnRead();
        assertTrue(bobsView.isUnread());

        topic.setIsDisabled(true);
        assertTrue(topic.getIsDisabled());
        // After deleting only the first comment, none are left, so its reply goes with it.
        topic.deleteComment(((IDfSysObject) first).getObjectId());
        assertEquals(0, topic.getComments("r_object_id", null, null).getCount());
    }

    @Test
    public void discussionsHoldNamedTopics() throws DfException
    {
        // Creates the discussion "Team" in /Projects and returns its id.
        IDfId discussion = comments.createDiscussion("Team", "/Projects", docbase);
        ITopic agenda = comments.createTopic("agenda", discussion, false);
        // In a discussion the topic keeps its exact name and sits in the discussion folder itself.
        assertEquals("agenda", ((IDfSysObject) agenda).getObjectName());
        assertEquals(discussion, ((IDfSysObject) agenda).getFolderId(0));
        assertTrue(comments.hasTopic("agenda", discussion));
        comment(agenda, null, "First point");
        // The discussion's one topic holds one comment, numbered 1.
        assertEquals(List.of(1), commentIds(comments.getComments(filter(discussion, null), docbase)));
        try {
            // A second topic of the same name in the discussion fails with a `DfException` whose
            // message starts with the error code below.
            comments.createTopic("agenda", discussion, false);
            fail("topic names are unique in a discussion");
        } catch (DfException e) {
            assertTrue(e.getMessage().startsWith("DMC_TOPIC_E_MUST_HAVE_UNIQUE_NAME"));
        }
        try {
            comments.createTopic(null, discussion, false);
            fail("a discussion's topic has a name");
        } catch (DfException e) {
            assertTrue(e.getMessage().contains("must have a name"));
        }
    }

    @Test
    public void theCommentQueryOfAContainer() throws DfException
    {
        ITopic review = comments.createTopic("review", plan, true);
        ITopic notes = comments.createTopic("notes", plan, true);
        comment(review, null, "one");
        comment(notes, null, "two");
        comment(notes, null, "three");
        // Traced: review gets id 1, notes gets 1 and 2, the Budget.xls topic gets 1, so comment_id
        // counts from 1 within each topic.
        comment(comments.createTopic("elsewhere", document("Budget.xls"), true), null, "four");
        // Plan's two topics give 1 (one), 1 (two), 2 (three), ordered by comment_id.
        assertEquals(List.of(1, 1, 2), commentIds(comments.getComments(filter(plan, null), docbase)));
        assertEquals(List.of(2), commentIds(comments.getComments(filter(plan, "comment_id > 1"), docbase)));
        // With `DF_NULLID`, the Budget.xls comment is included too: 1, 1, 1, 2.
        assertEquals(List.of(1, 1, 1, 2), commentIds(comments.getComments(filter(DfId.DF_NULLID, null), docbase)));
        // A document without topics gives no rows.
        assertEquals(List.of(), commentIds(comments.getComments(filter(document("Minutes.doc"), null), docbase)));
        // The DQL lists the filter's attributes plus comment_creator and comment_creation_date.
        // The second argument goes in parentheses, the filter's qualification is ANDed after it,
        // and ORDER BY follows.
        assertEquals("SELECT object_name,comment_id,comment_creator,comment_creation_date FROM dmc_comment"
            + " WHERE (A OR B) AND q ORDER BY comment_id", comments.getDql(filter(plan, "q"), "A OR B"));
    }

    @Test
    public void topicAclsFollowTheControllingObject() throws DfException
    {
        ITopic topic = comments.createTopic("review", plan, true);
        IComment first = comment(topic, null, "one");
        // Read from a fresh fetch of the topic, to compare after the document's ACL changes.
        String topicAcl = ((IDfSysObject) alice.getObject(((IDfSysObject) topic).getObjectId())).getACLName();

        IDfSysObject doc = (IDfSysObject) alice.getObject(plan);
        // Granting bob a permit and saving the document is expected to give the topic a different
        // ACL.
        doc.grant("bob", 6, null);
        doc.save();
        IDfSysObject topicNow = (IDfSysObject) alice.getObject(((IDfSysObject) topic).getObjectId());
        assertNotEquals(topicAcl, topicNow.getACLName());
        IDfACL acl = ((IDfSysObject) alice.getObject(plan)).getACL();
        ((ICommentPermissions) service("alice")).syncTopicAcl(acl);
        assertTrue(((IDfSysObject) alice.getObject(((IDfSysObject) first).getObjectId())).getACL().getPermissions()
            .getCount() > 0);
    }

    @Test
    public void theTopicAspectCarriesOwnerCopiesAndDestruction() throws DfException
    {
        ITopic topic = comments.createTopic("review", plan, true);
        comment(topic, null, "one");
        IDfId topicId = ((IDfSysObject) topic).getObjectId();
        IDfSysObject doc = (IDfSysObject) alice.getObject(plan);
        doc.setOwnerName("bob");
        doc.save();
        // Changing the document's owner carries over to its topic.
        assertEquals("bob", ((IDfSysObject) alice.getObject(topicId)).getOwnerName());

        // Saving the document as a new object copies the topic, as a new object holding the one
        // comment.
        IDfId copy = ((IDfSysObject) alice.getObject(plan)).saveAsNew(false);
        IDfId copiedTopic = comments.getTopics(copy).getId(0);
        assertNotEquals(topicId, copiedTopic);
        assertEquals(1, ((ITopic) alice.getObject(copiedTopic)).getComments("r_object_id", null, null).getCount());

        alice.getObject(plan).destroy();
        // A null id means no topic with the old id is left after the document is destroyed.
        assertTrue(alice.getIdByQualification("dmc_topic where r_object_id = '" + topicId + "'").isNull());
        // `folder(id(...))` finds comments still linked into the destroyed topic; none are
        // expected.
        IDfCollection left = new DfQuery("select r_object_id from dmc_comment where folder(id('" + topicId + "'))")
            .execute(alice, DfQuery.DF_READ_QUERY);
        assertFalse(left.next());
        left.close();
        // The copy's topic is untouched by destroying the original.
        assertTrue(comments.hasTopic("review", copy));
    }

    @Test
    public void topicLinkRules() throws DfException
    {
        ITopic topic = comments.createTopic("review", plan, true);
        IDfSysObject stray = (IDfSysObject) alice.newObject("dm_document");
        stray.setObjectName("stray");
        try {
            // Only comments may be linked into a topic; on failure the document stays unlinked, as
            // the folder count of 0 below checks.
            stray.link(((IDfSysObject) topic).getObjectId().getId());
            fail("only comments go into a topic");
        } catch (DfException e) {
            assertTrue(e.getMessage().startsWith("DMC_TOPIC_E_LINK_NOT_ALLOWED"));
            assertEquals(0, stray.getFolderIdCount());
        }
        IDfSysObject topicObject = (IDfSysObject) alice.getObject(((IDfSysObject) topic).getObjectId());
        try {
            // A topic already placed cannot be linked into another folder.
            topicObject.link("/Projects");
            fail("a topic stays in /System/Topics or a discussion");
        } catch (DfException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("DMC_TOPIC_E_CANNOT_BE_LINKED"));
        }
        try {
            // A second "review" topic on the same plain object fails with an
            // `IllegalArgumentException` without a message, unlike the `DfException` for the
            // duplicate in a discussion.
            comments.createTopic("review", plan, true);
            fail("one topic of a name on an object");
        } catch (IllegalArgumentException e) {
            assertNull(e.getMessage());
        }
    }
}
