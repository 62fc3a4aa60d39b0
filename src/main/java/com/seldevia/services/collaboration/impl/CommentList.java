/*
 * Wraps a query collection as a list of comments and passes next, getTypedObject and close
 * straight through to it. Callers call next before reading each row, and close the collection when
 * they are done.
 */
package com.seldevia.services.collaboration.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.collaboration.ICommentList;

/**
 * The comments a comment query found, over the query's collection.
 */
public class CommentList implements ICommentList
{
    /**
     * This list owns the collection, since close closes it.
     */
    private final IDfCollection m_collection;

    public CommentList(IDfCollection collection)
    {
        m_collection = collection;
    }

    public boolean next() throws DfException
    {
        return m_collection.next();
    }

    public IDfTypedObject getTypedObject() throws DfException
    {
        return m_collection.getTypedObject();
    }

    public void close() throws DfException
    {
        m_collection.close();
    }
}
