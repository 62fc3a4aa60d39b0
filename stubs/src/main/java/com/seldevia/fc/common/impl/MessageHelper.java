/*
 * Stand-in for the platform's client library: a message id with its arguments, and the bundle that gives the id its
 * text ({0}, {1}, ... the arguments). Without a bundle, or when the bundle lacks the id, the message is the id with
 * its arguments after it. DfException takes its message and message id from it.
 */
package com.seldevia.fc.common.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

public class MessageHelper
{
    private final String messageId;
    private final Object[] args;
    private final ResourceBundle bundle;

    public MessageHelper(String messageId, Object[] args)
    {
        this(messageId, args, null);
    }

    public MessageHelper(String messageId, Object[] args, ResourceBundle bundle)
    {
        this.messageId = messageId;
        this.args = args == null ? new Object[0] : args;
        this.bundle = bundle;
    }

    public String getMessageId()
    {
        return messageId;
    }

    public String getMessage()
    {
        if (bundle != null && messageId != null && bundle.containsKey(messageId))
            return messageId + ": " + MessageFormat.format(bundle.getString(messageId).replace("'", "''"), args);
        return args.length == 0 ? messageId : messageId + ": " + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new));
    }
}
