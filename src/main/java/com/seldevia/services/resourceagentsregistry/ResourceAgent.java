/*
 * Holds a registry entry's name, description, URL and heartbeat interval, each set without checks.
 */
package com.seldevia.services.resourceagentsregistry;

/**
 * A resource agent of the registry.
 */
public class ResourceAgent
{
    private String m_name;
    private String m_description;
    private String m_url;
    /**
     * Stays 0 until setHeartbeatInterval is called; the strings stay null until set.
     */
    private int m_heartbeatInterval;

    public String getName() { return m_name; }

    public void setName(String name) { m_name = name; }

    public String getDescription() { return m_description; }

    public void setDescription(String description) { m_description = description; }

    public String getURL() { return m_url; }

    public void setURL(String url) { m_url = url; }

    public int getHeartbeatInterval() { return m_heartbeatInterval; }

    public void setHeartbeatInterval(int heartbeatInterval) { m_heartbeatInterval = heartbeatInterval; }
}
