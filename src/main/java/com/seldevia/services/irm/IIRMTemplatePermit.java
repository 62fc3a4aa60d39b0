/*
 * Names an IRM policy template on a given server and converts the pair into a repository permit.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IIRMTemplatePermit
{
    public abstract IDfId getServerId();

    public abstract String getTemplateName();

    public abstract IDfPermit toDfPermit() throws DfException;
}
