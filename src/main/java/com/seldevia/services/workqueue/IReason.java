/*
 * Declares a reason as an int code plus a counted, indexed series of untyped detail objects, with
 * eight int code constants.
 */
package com.seldevia.services.workqueue;

public interface IReason
{

    /**
     * Unlike most accessors in this package, these three declare no checked DfException.
     */
    public abstract int getCode();

    public abstract int getDetailsCount();

    public abstract Object getDetails(int index);

    /**
     * The constants run from 1 to 8 with no gaps, so none of them is zero.
     */
    public static final int DESTROY_REASON_NO_PERMISSION = 1;
    public static final int DESTROY_REASON_QUEUE_PROCESSOR = 2;
    public static final int DESTROY_REASON_QUEUE_MANAGER = 3;
    public static final int DESTROY_REASON_USED_IN_WORKQUEUE = 4;
    public static final int DESTROY_REASON_USED_IN_WORKQUEUE_CATEGORY = 5;
    public static final int DESTROY_REASON_USED_IN_WORKITEM = 6;
    public static final int DESTROY_REASON_USED_IN_DOC_PROFILE = 7;
    public static final int DESTROY_REASON_USED_IN_WORKQUEUE_USER_SKILL = 8;
}
