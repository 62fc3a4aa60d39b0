package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.DfDocument;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.priv.ITopicInternal;
import com.seldevia.services.collaboration.shared.RichTextQueryResult;
import com.seldevia.services.richtext.IRichText;

/**
 * A comment (dmc_comment) in a topic. At its first save it gets its number in the topic
 * (comment_id, x_comment_id), its creator and creation date, and the topic's modification tag moves
 * on, which counts the comment and makes the topic unread. Destroying a comment destroys the replies
 * to it, unless m_destroyChildren was set false (as the topic does when it destroys all its comments).
 */
public class Comment extends DfDocument implements IComment
{
    /** Not an attribute: the flag a topic sets before destroying its comments one by one. */
    private static final String DESTROY_CHILDREN = "m_destroyChildren";

    /**
     * True by default, so destroying a single comment also destroys its replies.
     */
    private boolean m_destroyChildren = true;

    public IDfId getParentId() throws DfException
    {
        return getId("parent_id");
    }

    public void setParentId(IDfId parentId) throws DfException
    {
        setId("parent_id", parentId);
    }

    public IRichText getBody() throws DfException
    {
        return new RichTextQueryResult(null, getObjectId(), true, getSession());
    }

    protected void doSetString(String attrName, int index, String value, Object[] extendedArgs) throws DfException
    {
        // The flag arrives as a string, for example setString("m_destroyChildren", "false"), and
        // is parsed with DfUtil.toBoolean. It is never stored on the object.
        if (DESTROY_CHILDREN.equals(attrName))
            m_destroyChildren = DfUtil.toBoolean(value);
        else
            super.doSetString(attrName, index, value, extendedArgs);
    }

    protected void doSave(boolean saveLock, String versionLabels, Object[] extendedArgs) throws DfException
    {
        ITopicInternal topic = null;
        if (isNew())
        {
            // The topic is the comment's first folder. Its COMMENT_COUNT is read before the save,
            // so with 4 comments the new one gets number 5.
            topic = (ITopicInternal)getSession().getObject(getFolderId(0));
            int number = ((IDfSysObject)topic).getInt(Topic.COMMENT_COUNT) + 1;
            setInt("comment_id", number);
            setInt("x_comment_id", number);
            setString("comment_creator", getSession().getLoginUserName());
            setTime("comment_creation_date", new DfTime());
        }
        super.doSave(saveLock, versionLabels, extendedArgs);
        // The mod tag moves only after super.doSave returns, so a failed save does not count the
        // comment.
        if (topic != null)
            topic.incrementModTag();
    }

    protected void doDestroy(boolean force, Object[] extendedArgs) throws DfException
    {
        if (m_destroyChildren)
        {
            IDfQuery query = new DfQuery("select r_object_id from dmc_comment where parent_id = '"
                + getObjectId().getId() + "'");
            IDfCollection replies = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
            try
            {
                // Each reply's destroy runs this same method, so the whole reply tree is removed
                // before this comment.
                while (replies.next())
                    getSession().getObject(replies.getId("r_object_id")).destroy();
            }
            finally
            {
                replies.close();
            }
        }
        super.doDestroy(force, extendedArgs);
    }
}
