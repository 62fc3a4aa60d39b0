/*
 * Declares a work queue category that is at once a business object, a folder and a module. It
 * offers a destroy check and subscribe, unsubscribe and subscription-test calls.
 */
package com.seldevia.services.workqueue;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.subscriptions.ISubscriptions;

public interface IWorkQueueCategory
    extends IDfBusinessObject, IDfFolder, IDfModule
{

    public abstract IDfList canDestroy()
        throws DfException;

    /**
     * Each subscription call takes both a session manager and a subscriptions service as
     * arguments, and none of them reads these from the category.
     */
    public abstract void subscribe(IDfSessionManager sessionManager, ISubscriptions subscriptions)
        throws DfException;

    public abstract void unsubscribe(IDfSessionManager sessionManager, ISubscriptions subscriptions)
        throws DfException;

    public abstract boolean isSubscribed(IDfSessionManager sessionManager, ISubscriptions subscriptions)
        throws DfException;
}
