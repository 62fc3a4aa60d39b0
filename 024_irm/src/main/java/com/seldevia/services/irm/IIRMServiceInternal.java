/*
 * Declares internal IRM operations that take an IIRMServer together with a document id string,
 * inspect a protected file on disk by its path, and attach permit strings, templates and server
 * ids to ACLs and objects. It also computes a user's permissions from an ACL or from an object.
 * Permits convert between an action array plus a watermark and a string form. The nested
 * IIRMPermissions collects integer actions, watermarks and a single template name.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.irm.impl.irmserver.IRMDecryptorProxy;

import java.util.Collection;
import java.util.List;

public abstract interface IIRMServiceInternal
{
	public abstract void copyPolicy(IIRMServer server, String docId)
			throws DfException;

	public abstract void addIRMVersion(IIRMServer server,
			String docId) throws DfException;

	public abstract void destroyDocument(IIRMServer server,
			String docId) throws DfException;

	public abstract boolean isDocumentFileProtected(String filePath)
			throws DfException;

	public abstract byte[] getProtectedDocumentId(String filePath)
			throws DfException;

	public abstract Collection getMatchingProtectedDocIds(
			IIRMServer server, String docId) throws DfException;

	public abstract void prepareForACLSave(IDfSession session);

	public abstract void cleanupAfterACLSave(IDfSession session);

	/**
	 * Unlike the public protectDocument, this one returns a ProtectedDocInfo and takes flags for
	 * replacing content and disabling old versions.
	 */
	public abstract ProtectedDocInfo protectDocument(
			IDfSysObject document, String filePath,
			IDfSysObject profile, boolean replaceContent,
			boolean disableOldVersions) throws DfException;

	/**
	 * Takes the protected id as raw bytes, the same form that getProtectedDocumentId returns,
	 * alongside the string document id.
	 */
	public abstract void updateDocumentId(IIRMServer server,
			byte[] irmDocId, String docId) throws DfException;

	public abstract void verifyServer(IIRMServer server)
			throws DfException;

	public abstract void addACLIRMActions(IDfACL acl,
			String accessorName, boolean isGroup, int[] actions,
			String watermark) throws DfException;

	/**
	 * Parses a permit string into an IIRMActionPermit, while getIRMPermitString below builds such
	 * a string from an action array and a watermark.
	 */
	public abstract IIRMActionPermit getIRMPermitFromString(
			String permitString) throws DfException;

	public abstract String getIRMPermitString(int[] actions,
			String watermark) throws DfException;

	public abstract void removeACLIRMTemplate(IDfACL acl,
			IDfId serverId) throws DfException;

	public abstract void setACLIRMTemplate(IDfACL acl,
			IDfId serverId, String templateName) throws DfException;

	public abstract void setObjectIRMTemplate(IDfSysObject sysObject,
			IDfId serverId, String templateName) throws DfException;

	public abstract IIRMTemplatePermit getACLIRMTemplate(IDfACL acl)
			throws DfException;

	public abstract IIRMTemplatePermit getObjectIRMTemplate(
			IDfSysObject sysObject) throws DfException;

	public abstract void removeObjectIRMTemplate(
			IDfSysObject sysObject, IDfId serverId)
			throws DfException;

	public abstract void saveACL(IDfACL acl) throws DfException;

	public abstract IIRMPermissions computeIRMPermissions(IDfACL acl,
			IDfUser user) throws DfException;

	public abstract IIRMPermissions computeIRMPermissions(
			IDfSysObject sysObject, IDfUser user)
			throws DfException;

	/**
	 * Adds a useObjectTemplate flag to the two-argument object overload, whereas the ACL overload
	 * offers no such choice.
	 */
	public abstract IIRMPermissions computeIRMPermissions(
			IDfSysObject sysObject, IDfUser user,
			boolean useObjectTemplate) throws DfException;

	public abstract Collection getIRMTemplates(IDfSession session,
			IDfId serverId) throws DfException;

	public abstract Collection getIRMWatermarks(IDfSession session,
			IDfId serverId) throws DfException;

	/**
	 * Unlike the other methods, this one also throws IRMDecryptorProxy.IRMDecryptorException and
	 * reports its result as a boolean, and it takes separate source and target paths.
	 */
	public abstract boolean DecryptIRMDocument(IDfSession session,
			IDfId objectId, String sourcePath, String targetPath)
			throws DfException, IRMDecryptorProxy.IRMDecryptorException;

	/**
	 * Actions are plain ints, the same type used by hasIRMAction and by the int[] action arrays
	 * above, and getActions returns them boxed in a List<Integer>.
	 */
	public static abstract interface IIRMPermissions
	{
		public abstract boolean hasAction(int action);

		public abstract void addAction(int action);

		public abstract List<Integer> getActions();

		public abstract String getTemplateName();

		public abstract void setTemplateName(String templateName);

		public abstract List<String> getWatermarks();

		public abstract void addWatermark(String watermark);
	}
}
