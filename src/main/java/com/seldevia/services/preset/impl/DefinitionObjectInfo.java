/*
 * Holds one repository object's id, version stamp and version labels, all set by the constructor
 * and exposed only through getters. It is Serializable with a fixed serialVersionUID, so instances
 * can be written out and read back.
 */
package com.seldevia.services.preset.impl;

import java.io.Serializable;
import java.util.List;

class DefinitionObjectInfo implements Serializable {

	private static final long serialVersionUID = -143886183932741693L;

	DefinitionObjectInfo(String objectId, int vStamp, List<String> versionLabels) {
		m_objectId = objectId;
		m_vStamp = vStamp;
		m_versionLabels = versionLabels;
	}

	String getObjectId() {
		return m_objectId;
	}

	int getVStamp() {
		return m_vStamp;
	}

	List<String> getVersionLabels() {
		return m_versionLabels;
	}

	private String m_objectId = null;
	
	/**
	 * The -1 default is never seen by callers, because the only constructor overwrites it.
	 */
	private int m_vStamp = -1;

	private List<String> m_versionLabels = null;
}
