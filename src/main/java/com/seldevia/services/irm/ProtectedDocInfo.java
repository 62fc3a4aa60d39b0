/*
 * Links one document's IRM-side identifier, kept as raw bytes, to its repository object ID, with a
 * flag telling whether the document was protected before. The constructor sets all three values
 * and the setters can replace them. The byte array is stored and returned by reference.
 */
package com.seldevia.services.irm;

import com.seldevia.fc.common.IDfId;

public class ProtectedDocInfo
{
	private byte[] m_irmDocId;
	private IDfId m_documentumDocId;
	private boolean m_wasProtected;

	public byte[] getIRMDocId()
	{
		return this.m_irmDocId;
	}

	public void setIRMDocId(byte[] irmDocid)
	{
		this.m_irmDocId = irmDocid;
	}

	public IDfId getDocumentumDocId()
	{
		return this.m_documentumDocId;
	}

	public void setDocumentumDocId(IDfId docId)
	{
		this.m_documentumDocId = docId;
	}

	public boolean getWasPreviouslyProtected()
	{
		return this.m_wasProtected;
	}

	public void setWasPreviouslyProtected(boolean wasProtected)
	{
		this.m_wasProtected = wasProtected;
	}

	public ProtectedDocInfo(byte[] irmDocId, IDfId documentumDocId,
			boolean wasProtected)
	{
		this.m_irmDocId = irmDocId;
		this.m_documentumDocId = documentumDocId;
		this.m_wasProtected = wasProtected;
	}
}
