/*
 * Checked exception for mail message operations.
 */
package com.seldevia.msgdata;

public class MailMessageException extends Exception
{
    public MailMessageException()
    {
        super();
    }

    public MailMessageException(Throwable e)
    {
        super(e);
    }

    public MailMessageException(String error)
    {
        super(error);
    }

    public MailMessageException(String error, Throwable e)
    {
        super(error, e);
    }

    /**
     * Returns just getMessage(), so the class name is dropped and the no-argument form yields
     * null.
     */
    public String toString()
    {
        return getMessage();
    }
}
