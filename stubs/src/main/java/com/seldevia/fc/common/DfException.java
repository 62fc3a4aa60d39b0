/*
 * Stand-in for the platform's client library: the checked exception of the client and
 * the repository. A message takes MessageFormat-style arguments ({0}, {1}, ...), or, when it
 * is a bare message id, has them after it; an apostrophe in it is plain text, unless the message holds ''
 * (then it is a MessageFormat pattern as it stands: ''{0}'' gives '<value>'). Its message id is the leading
 * upper-case word of the message (or the error code). A bare message id that a registered bundle holds gets the
 * bundle's text after it ({0}, {1}, ... the arguments). setMessage replaces the message (and so the
 * message id); getProperties holds named values that go with the exception. A MessageHelper gives its message and id.
 */
package com.seldevia.fc.common;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

public class DfException extends Exception
{
    private static final List<ResourceBundle> BUNDLES = new CopyOnWriteArrayList<>();

    private String messageId;
    private String message;
    private IDfProperties properties;

    public DfException()
    {
        this((String) null);
    }

    public DfException(String message)
    {
        this(message, (Object[]) null);
    }

    public DfException(String message, Object[] args)
    {
        super(format(message, args));
        this.messageId = idOf(message);
    }

    public DfException(String message, Object[] args, Throwable cause)
    {
        super(format(message, args), cause);
        this.messageId = idOf(message);
    }

    public DfException(String message, Throwable cause)
    {
        super(message, cause);
        this.messageId = idOf(message);
    }

    public DfException(Throwable cause)
    {
        this(cause == null ? null : cause.getMessage(), cause);
    }

    public DfException(com.seldevia.fc.common.impl.MessageHelper message)
    {
        this(message, null);
    }

    public DfException(com.seldevia.fc.common.impl.MessageHelper message, Throwable cause)
    {
        super(message.getMessage(), cause);
        this.messageId = message.getMessageId();
    }

    public DfException(int errorCode, Object... args)
    {
        super("[" + errorCode + "]" + (args.length == 0 ? "" : " " + Arrays.toString(args)));
        this.messageId = String.valueOf(errorCode);
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getMessage()
    {
        return message != null ? message : super.getMessage();
    }

    public void setMessage(String message)
    {
        this.message = message;
        this.messageId = idOf(message);
    }

    /** The named values of the exception (made at first need). */
    public IDfProperties getProperties()
    {
        if (properties == null)
            properties = new DfProperties();
        return properties;
    }

    /** Gives the message ids (keys) of the bundle their texts. */
    public static void registerMessages(ResourceBundle bundle)
    {
        if (!BUNDLES.contains(bundle))
            BUNDLES.add(bundle);
    }

    private static String format(String message, Object[] args)
    {
        if (message != null && !message.contains("{"))
            for (ResourceBundle bundle : BUNDLES)
                if (bundle.containsKey(message))
                    return message + ": " + MessageFormat.format(bundle.getString(message).replace("'", "''"),
                                                                 args == null ? new Object[0] : args);
        if (message == null || args == null || args.length == 0)
            return message;
        // a bare message id (no {n} in it) carries its arguments after it
        if (!message.contains("{"))
            return message + ": " + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new));
        // a message holding '' is a MessageFormat pattern as it stands; in others an apostrophe is plain text
        return MessageFormat.format(message.contains("''") ? message : message.replace("'", "''"), args);
    }

    private static String idOf(String message)
    {
        if (message == null)
            return null;
        String word = message.split("[:\\s]", 2)[0];
        return word.matches("[A-Z][A-Z0-9_]+") ? word : message;
    }
}
