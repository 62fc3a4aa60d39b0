package com.seldevia.services.resourceagentsregistry;

import com.seldevia.fc.client.IDfService;

import java.util.ArrayList;

/**
 * The registry of resource agents (name, description, URL, heartbeat interval), kept in the preset
 * package "ResourceAgentsRegistry".
 */
public interface IResourceAgentsRegistryService extends IDfService
{
    /**
     * Agents are identified by name. The write methods return false instead of throwing when the
     * registry cannot be changed.
     */
    public boolean isResourceAgentExist(String name);

    public ResourceAgent getResourceAgent(String name);

    public ArrayList getResourceAgentsList();

    public boolean addResourceAgent(ResourceAgent agent);

    public boolean updateResourceAgent(ResourceAgent agent);

    public boolean deleteResourceAgent(String name);
}
