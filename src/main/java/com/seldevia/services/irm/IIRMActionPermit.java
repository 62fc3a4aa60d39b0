/*
 * Defines the IRM action codes and a permit that reports its action codes and watermark and can be
 * turned into a permit string.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.common.DfException;

public interface IIRMActionPermit
{
    /**
     * Codes run from 0 through 7 in steps of one, and 0 stands for no specified action.
     */
    public static final int IRM_ACTION_UNSPECIFIED = 0;

    public static final int IRM_ACTION_PRINT = 1;

    public static final int IRM_ACTION_COPY = 2;

    public static final int IRM_ACTION_TAKE_OFFLINE = 3;

    public static final int IRM_ACTION_VIEW_ACTIVITY = 4;

    public static final int IRM_ACTION_EDIT = 5;

    public static final int IRM_ACTION_VIEW = 6;

    public static final int IRM_ACTION_WATERMARK = 7;

    public abstract int[] getActions();

    public abstract String getWatermark();

    public abstract String toPermitString() throws DfException;
}
