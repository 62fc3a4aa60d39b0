package com.seldevia.services.preset.impl;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.services.preset.PresetContext;

/**
 * Opens preset repository sessions as the configured service user, not as the end user.
 */
public class GlobalRepositoryService {

	/**
	 * Creates a GlobalRepositoryService instance.
	 * 
	 * @param context
	 *            The PresetContext.
	 * @throws DfException
	 */
	GlobalRepositoryService(PresetContext context) throws DfException {

		m_repository = context.getPresetRepository();
		m_userName = context.getPresetRepositoryUserName();
		m_userPassword = context.getPresetRepositoryUserPassword();
		m_domain = context.getPresetRepositoryUserDomain();

		// Create the Registry instance.
		if (m_registry == null) {
			// m_registry is an instance field, so each service instance builds its own Registry
			// bound to itself.
			m_registry = new Registry(this);
		}
	}

	/**
	 * Returns the Registry.
	 * 
	 * @return Registry
	 */
	public Registry getRegistry() {
		return m_registry;
	}

	/**
	 * Get a Global Repositor User's session.
	 * 
	 * @return An IDfSession for Global Repostiory User.
	 * @throws DfException
	 */
	IDfSession getSession() throws DfException {

		IDfSession idfSession = null;
		try {
			// Check if identity is already set for presetRepository.
			if (getSessionManager().getIdentity(m_repository) == null) {

				// Authenticate Global Service user
				IDfLoginInfo loginInfo = new DfLoginInfo();
				loginInfo.setUser(m_userName);
				loginInfo.setPassword(m_userPassword);
				loginInfo.setDomain(m_domain);

				getSessionManager().setIdentity(m_repository, loginInfo);
			}
			idfSession = getSessionManager().getSession(m_repository);
		} catch (DfException dfe) {
			throw dfe;
		}
		return idfSession;
	}

	/**
	 * Release DfSession.
	 * 
	 * @param idfSession
	 *            IDfSession.
	 */
	void releaseSession(IDfSession idfSession) {
		// Release failures are swallowed so this can run in finally blocks without hiding the
		// original error.
		if (idfSession != null) {
			try {
				getSessionManager().release(idfSession);
			} catch (DfException dfe) {
				// do nothing
			}
		}
	}

	/**
	 * Get IDfSessionManager.
	 * 
	 * @return IDfSessionManager.
	 */
	IDfSessionManager getSessionManager() throws DfException {
		// All instances share one session manager, created lazily on first use.
		if (s_sessionManager == null) {
			s_sessionManager = s_clientX.getLocalClient().newSessionManager();
		}
		return s_sessionManager;
	}

	// Global Registry Accessor object instance.
	private Registry m_registry = null;

	// Static session manager for all users.
	private static IDfSessionManager s_sessionManager = null;

	private final static IDfClientX s_clientX = new DfClientX();

	// Data members for the Preset Repository.
	private String m_repository = null;

	private String m_userName = null;

	private String m_userPassword = null;

	private String m_domain = null;
}
