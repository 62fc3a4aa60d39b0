package com.seldevia.services.config.qualifiers;

import com.seldevia.fc.client.DfService;
import com.seldevia.services.config.IConfigElement;
import com.seldevia.services.config.IConfigRefreshListener;
import com.seldevia.services.config.IConfigService;
import com.seldevia.services.config.IConfigServiceConsumer;
import com.seldevia.services.config.IContext;
import com.seldevia.services.config.IQualifier;
import com.seldevia.services.config.common.Context;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A qualifier for dealing with version support in an application, which is
 * based on the 'preferredVersion' property in the IContext context. If
 * 'preferredVersion' contains no value or the value of 'latest', the version
 * qualifier will return the "latest" scope name. Otherwise, it returns
 * 'fixed_{preferredVersion}'. The parent of a 'fixed_' scope is 'latest',
 * and the parent of any other version is the next older supported version.
 */
public final class VersionQualifier extends DfService implements IQualifier,
                                                                 IConfigRefreshListener,
																 IConfigServiceConsumer
{


    /**
     * Context property passed in by the caller containing the Version
     */
    public static final String PREFERRED_VERSION = "preferredVersion";

    /**
     * The name of the property that an application has defined to list the
     * versions that it supports. This property is expected to have multiple
     * child elements of type "version", that each list a supported version
     */
    private static final String SUPPORTED_VERSIONS_CONFIG_PATH =
            "application.supported_versions";

    private static final String VERSION_ELEMENT = "version";

    public VersionQualifier()
    {}

    private static final String[] CONTEXT_NAMES = {PREFERRED_VERSION};

    /**
     * see IQualifier#getContextNames
     */
    public String[] getContextNames()
    {
        return CONTEXT_NAMES;
    }

    /**
     * see IQualifier#getScopeName
     */
    public String getScopeName()
    {
        return "version";
    }

    /**
     * see IQualifier#getScopeValue
     */
    public String getScopeValue(IContext ctx)
    {
        String version = ctx.get(PREFERRED_VERSION);
        // Examples: null, "" or "latest" give "latest"; "2.0" gives "fixed_2.0".
        return ((version==null)||(version.length()<=0)||version.equals("latest"))
                ? "latest"
                : "fixed_" + version;
    }

    /**
     * If the given version is 'fixed_{version}' then 'latest' is returned.
     * Otherwise, the version immediately older than the given version is
     * returned.
     */
    public String getParentScopeValue(String scopeValue)
    {
        String parentVersion = null;

        // scopeValue must not be null. Any "fixed_" value goes straight to "latest" without
        // consulting the version map.
        if(scopeValue.startsWith("fixed_"))
            parentVersion = "latest";
        else
        {
            parentVersion = getOlderVersion(scopeValue);
        }

        return parentVersion;
    }

    /**
     * see IQualifier#getAliasScopeValues
     * Aliases are not yet supported by the version qualifier
     */
    public String[] getAliasScopeValues(String scopeValue)
    {
        return null;
    }

    /**
     * see IConfigServiceConsumer#setConfigService
     */
    public void setConfigService(IConfigService configService)
    {
        m_configService = configService;
    }

    private IConfigService m_configService;
    /**
     * @return the version immediately older than the given version, or null if
     * no older version is found.
     */
    private String getOlderVersion(String scopeValue)
    {
        // The map is built lazily on first use and again after each refresh clears it.
        if(s_olderVersionMap == null)
        {
            // initVersionMap returns true when it is called recursively while
            // the map is still being built.
            if(initVersionMap() == true)
                return null; // To gracefully handle the case where
                             // getOlderVersion is called during the
                             // initialization phase of VersionQualifier
        }
        // The key is the scope value itself, so "latest" returns the first listed version.
        return (String)s_olderVersionMap.get(scopeValue);
    }

    /**
     * Unregisters itself as a RefreshListener and clears the version map so
     * that it is rebuilt on next use.
     */
    public synchronized void onPostRefresh()
    {
        m_configService.removeRefreshListener((IConfigRefreshListener)this);
        s_olderVersionMap = null;
    }

    private synchronized boolean initVersionMap()
    {
        // To properly handle the case where this is a recursive call to
        // initVersionMap, return true. In the outer call, the return value is
        // unimportant. More importantly, s_olderVersionMap must be null in
        // order for the call to the member function in this class to make the
        // actual call properly (see getOlderVersion).
        if(s_fIsInitilizing)
            return true;

        if(s_olderVersionMap == null)
        {
            // Reset in finally, so a thrown exception does not leave every later call returning
            // null.
            s_fIsInitilizing = true;
            try
            {
                Map olderVersionMap = null;

                String defaultVersion = "latest";

                // An empty Context is used so this lookup is not qualified by any caller's
                // preferred version.
                IConfigElement elem =
                        m_configService.getConfigLookup().
                                lookupElement(SUPPORTED_VERSIONS_CONFIG_PATH,
                                              new Context());

                if(elem != null) // its ok for this value to be null
                {
                    // Iterate over every version value that is listed in the
                    // config tree and create a map between any two adjacent
                    // versions in the list
                    Iterator versions = elem.getChildElements(VERSION_ELEMENT);

                    olderVersionMap = new Hashtable();

                    // Each version is mapped from the entry before it, starting at "latest".
                    // Example: listed "2.0", "1.0" gives latest→2.0 and 2.0→1.0, so the last
                    // listed version has no parent. A version element without a value makes
                    // Hashtable.put throw.
                    String olderVersion = defaultVersion;
                    while(versions.hasNext())
                    {
                        String version = ((IConfigElement)versions.next()).getValue();
                        olderVersionMap.put(olderVersion, version);
                        olderVersion = version;
                    }

                    // An element with no "version" children leaves the map unset, which leads to
                    // the exception below.
                    if(!olderVersionMap.isEmpty())
                    {
                        s_olderVersionMap = olderVersionMap;

                        // Get a callback from the ConfigService when the next
                        // onRefresh event occurs
                        m_configService.addRefreshListener(
                                        (IConfigRefreshListener)this);
                    }
                }

                // Reached with a null map when the element is missing or empty, so every first use
                // fails until the configuration lists at least one version.
                if(s_olderVersionMap == null)
                {
                    // If none of these properties are set up, throw an
                    // exception. Without any version properties at all, there
                    // is no reason to even use the version qualifier
                    throw new IllegalStateException("Missing " +
                                                 SUPPORTED_VERSIONS_CONFIG_PATH +
                                                 " or " +
                                                 SUPPORTED_VERSIONS_CONFIG_PATH +
                                                 "." +
                                                 VERSION_ELEMENT +
                                                 " element in app.xml");
                }
            }
            finally
            {
                // The refresh listener is registered only when a map was installed.
                s_fIsInitilizing = false;
            }
        }

        return false;
    }

    // Maps a version to the next older version
    private static Map s_olderVersionMap = null;
    // Used to know whether or not this class is being initialized
    private static boolean s_fIsInitilizing = false;
}
