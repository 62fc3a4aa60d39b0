package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.ClientCapability;

import java.text.MessageFormat;

/**
 * The AuthenticationUserSession represents the data needed for the Preset Service framework to authenticate with a repository when communicating with it.
 */
public class AuthenticationUserSession {

	/**
	 * Reads the login user name once, here. If no session can be opened for the repository,
	 * construction fails with PresetServiceException.
	 */
	AuthenticationUserSession(IDfSessionManager sessionManager, String repositoryName, NlsResources nlsResources) throws PresetServiceException {

		m_sessionManager = sessionManager;
		m_authRepository = repositoryName;
		m_nlsResources = nlsResources;

		// Initialize the user name
		IDfSession session = null;
		try {
			session = getDfSession();
			m_authUserName = session.getLoginUserName();
		} catch (DfException dfe) {
			String msg = getNlsResources().getProperty("ERROR_GETTING_AUTHORIZED_USER_NAME");
			String formattedMsg = MessageFormat.format(msg, repositoryName);
			throw new PresetServiceException(formattedMsg, dfe);
		} finally {
			if (session != null) {
				releaseDfSession(session);
			}
		}
	}

	/**
	 * Get the authenticated repository.
	 */
	public String getAuthenticationRepository() {
		return m_authRepository;
	}

	/**
	 * Get the authenticated user name.
	 */
	public String getAuthenticationUserName() {
		return m_authUserName;
	}

	/**
	 * Checks if the authenticated user is a Coordinator. Must be a Coordinator or higher (
	 * Ex. Superuser ) to manage Preset Packages. The result of this method is cached, ie. The
	 * second call would not have a need to re-check the Repository to verify the Coordinator
	 * capability setting.
	 * 
	 * @return bool Returns true is a user is a Coordinator.
	 * @throws PresetServiceException
	 */
	public boolean isUserAPresetCoordinator() throws PresetServiceException {

		// Only the first successful call asks the repository. A failure leaves the cache null, so
		// the next call tries again.
		if (m_isAuthUserCoordinator == null) {
			IDfSession session = null;
			try {
				session = getDfSession();
				// The user is looked up by the login name captured at construction, not by the
				// current session's user.
				IDfUser user = session.getUser(m_authUserName);
				int capability = user.getClientCapability();
				// 4 is the Coordinator client capability
				m_isAuthUserCoordinator = new Boolean(capability >= 4);
			} catch (DfException dfe) {
				String msg = getNlsResources().getProperty("VERIFY_COORDINATOR_CAPABILITY_ERROR");
				throw new PresetServiceException(msg, dfe);
			} finally {
				if (session != null) {
					releaseDfSession(session);
				}
			}
		}

		return m_isAuthUserCoordinator.booleanValue();
	}

	/**
	 * Returns the authenticated user's client capability value.
	 * 
	 * @return the user's client capability, or -1 if it was not read.
	 */
	public int getUserClientCapability() throws PresetServiceException {

		// Nothing here stores the value, so each call reads the capability from the repository
		// again. A read failure throws rather than returning -1.
		int userCapability = -1;

		if (m_authUserCapability == null) {
			IDfSession session = null;
			try {
				session = getDfSession();
				IDfUser user = session.getUser(m_authUserName);
				userCapability = user.getClientCapability();
			} catch (DfException dfe) {
				String msg = getNlsResources().getProperty("GET_CLIENT_CAPABILITY_ERROR");
				throw new PresetServiceException(msg, dfe);
			} finally {
				if (session != null) {
					releaseDfSession(session);
				}
			}
		}

		return userCapability;
	}

	/**
	 * Get a repository session for the authenticated repository
	 */
	public IDfSession getDfSession() throws PresetServiceException {

		IDfSession session = null;

		IDfSessionManager sessionManager = getSessionManager();
		// With no session manager or no repository name, no session is requested, and the null
		// check below throws.
		if (sessionManager != null && m_authRepository != null) {
			try {
				// Get a session for authorizing user using m_authRepository.
				session = sessionManager.getSession(m_authRepository);
			} catch (DfException dfe) {
				String msg = getNlsResources().getProperty("SESSION_ACCESS_ERROR_2");
				String formattedMsg = MessageFormat.format(msg, m_authRepository);
				throw new PresetServiceException(formattedMsg, dfe);
			}
		}

		// Unable to obtain a session.
		if (session == null) {
			String msg = getNlsResources().getProperty("SESSION_ACCESS_ERROR_2");
			String formattedMsg = MessageFormat.format(msg, m_authRepository);
			throw new PresetServiceException(formattedMsg);
		}

		return session;
	}

	/**
	 * Return the localized resources.
	 */
	public NlsResources getNlsResources() {
		return m_nlsResources;
	}

	/**
	 * Get the session manager locale.
	 */
	public String getLocale() {
		// Throws NullPointerException if this object was built with a null session manager.
		return getSessionManager().getLocale();
	}

	/**
	 * Release an IDfSession.
	 */
	public void releaseDfSession(IDfSession session) {
		// A null manager or null session makes this a no-op, so callers can release from finally
		// blocks without checking.
		IDfSessionManager sessionManager = getSessionManager();
		if (sessionManager != null && session != null) {
			sessionManager.release(session);
		}
	}

	// Private attributes

	private String m_authRepository = null;

	private String m_authUserName = null;

	private Boolean m_isAuthUserCoordinator = null;

	private ClientCapability m_authUserCapability = null;

	private IDfSessionManager m_sessionManager = null;

	private NlsResources m_nlsResources = null;

	// Private methods

	private IDfSessionManager getSessionManager() {
		return m_sessionManager;
	}

}
