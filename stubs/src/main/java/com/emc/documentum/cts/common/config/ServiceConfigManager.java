/*
 * Stand-in for the platform's CTS client configuration. It is read from system properties, anew at each
 * getInstance():
 *   cts.lb.type       the load balancer: "local" (default, in this process) or "remote"
 *   cts.lb.url        the remote load balancer's URL (a URL of this machine)
 *   cts.send.mode     "local" (default) or "remote"
 *   cts.cache.dir     the folder for result files (default: none, the client's dfc.cache.dir is used)
 *   cts.repositories  the repositories the load balancer logs in to by itself, comma-separated; the
 *                     properties of repository X are the cts.repository.X.* ones without that prefix
 *                     (user: the login user; the stand-in has no password check)
 */
package com.emc.documentum.cts.common.config;

import java.util.HashMap;
import java.util.Properties;

public class ServiceConfigManager
{
    private final Properties settings;

    private ServiceConfigManager(Properties settings)
    {
        this.settings = settings;
    }

    public static ServiceConfigManager getInstance()
    {
        Properties copy = new Properties();
        for (String name : System.getProperties().stringPropertyNames())
            if (name.startsWith("cts."))
                copy.setProperty(name, System.getProperty(name));
        return new ServiceConfigManager(copy);
    }

    public String getLBType()
    {
        return settings.getProperty("cts.lb.type", "local");
    }

    public String getLBURL()
    {
        return settings.getProperty("cts.lb.url");
    }

    public String getSendMode()
    {
        return settings.getProperty("cts.send.mode", "local");
    }

    public String getCache()
    {
        String cache = settings.getProperty("cts.cache.dir");
        return cache == null || cache.trim().isEmpty() ? null : cache.trim();
    }

    public HashMap<String, Properties> getConfiguredRepos()
    {
        HashMap<String, Properties> repos = new HashMap<>();
        for (String name : settings.getProperty("cts.repositories", "").split(",")) {
            name = name.trim();
            if (name.isEmpty())
                continue;
            Properties p = new Properties();
            String prefix = "cts.repository." + name + ".";
            for (String key : settings.stringPropertyNames())
                if (key.startsWith(prefix))
                    p.setProperty(key.substring(prefix.length()), settings.getProperty(key));
            repos.put(name, p);
        }
        return repos;
    }
}
