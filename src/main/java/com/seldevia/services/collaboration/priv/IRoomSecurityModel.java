/*
 * Security hooks a room type supplies, each given the room and an ACL: one for creation, one for
 * copy, and reset and update variants that also save.
 */
package com.seldevia.services.collaboration.priv;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

public interface IRoomSecurityModel {

	void applySecurityOnCreate(IDfSysObject room, IDfACL newAcl) throws DfException;

	void applySecurityOnCopy(IDfSysObject room, IDfACL newAcl)  throws DfException;

	void resetSecurityAndSave(IDfSysObject room, IDfACL inMemAcl) throws DfException;

	void updateSecurityAndSave(IDfSysObject room, IDfACL inMemAcl) throws DfException;

}
