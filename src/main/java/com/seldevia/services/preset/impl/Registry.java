package com.seldevia.services.preset.impl;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.preset.PresetContext;
import com.seldevia.services.preset.instance.PresetPackage;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class implements methods for finding, saving, deleting, locking and unlocking
 * presets in the repository registry for Preset Services.
 */
public class Registry
{

    public PresetPackage findResource(String strFullPath, String localPath)
    throws DfException
    {
        PresetPackage preset = null;

        String strSubPath = null;
        // With no namespace registered, this returns null and touches no repository.
        if (m_ns != null)
        {
            // The namespace id is read as a regular expression, and only its first match in the
            // path is removed, wherever it occurs.
            strSubPath = strFullPath.replaceFirst(m_ns.getId(), "");   //$NON-NLS-1$
            // Each operation re-checks the folder chain first, which opens and releases its own
            // session.
            verifyRepositoryPath(m_ns);
            preset = m_ns.findResource(getRepositoryService(), strSubPath, localPath);
        }

        return preset;
    }

    public IDfId saveResource(String strFullPath, String localPath, PresetPackage preset,
                              List<String> deleteList, PresetContext presetContext)
    throws IOException, DfException
    {
        IDfId id = null;

        String strSubPath = null;
        if (m_ns != null)
        {
            strSubPath = strFullPath.replaceFirst(m_ns.getId(), "");   //$NON-NLS-1$
            verifyRepositoryPath(m_ns);
            id = m_ns.saveResource(getRepositoryService(), strSubPath, localPath, preset, deleteList,
                                    presetContext);
        }
        return id;
    }

    public void deleteResource(String strFullPath)
    throws DfException
    {
        String strSubPath = null;
        if (m_ns != null)
        {
            strSubPath = strFullPath.replaceFirst(m_ns.getId(), "");   //$NON-NLS-1$
            verifyRepositoryPath(m_ns);
            m_ns.deleteResource(getRepositoryService(), strSubPath);
        }
    }

    public boolean lockResource(String strFullPath, String userName)
    throws DfException
    {
        boolean isLocked = false;

        String strSubPath = null;
        if (m_ns != null)
        {
            strSubPath = strFullPath.replaceFirst(m_ns.getId(), "");   //$NON-NLS-1$
            verifyRepositoryPath(m_ns);
            isLocked = m_ns.lockResource(getRepositoryService(), strSubPath, userName);
        }

        return isLocked;
    }

    public boolean unlockResource(String strFullPath, String userName, boolean force)
    throws DfException
    {
        boolean isUnlocked = false;

        String strSubPath = null;
        if (m_ns != null)
        {
            strSubPath = strFullPath.replaceFirst(m_ns.getId(), "");    //$NON-NLS-1$
            verifyRepositoryPath(m_ns);
            isUnlocked = m_ns.unlockResource(getRepositoryService(), strSubPath, userName, force);
        }

        return isUnlocked;
    }

    /**
     * Package-private; a Registry is created for a GlobalRepositoryService.
     */
    Registry(GlobalRepositoryService repositoryService)
    {
        m_repositoryService = repositoryService;
    }

    /**
     * Registers a namespace. Does nothing if the path or the class name is empty.
     *
     * @param strNamespaceId        the id to be assigned to this namespace
     * @param strPath               the name path associated with this namespace
     * @param strClass              the full class name of the class that will
     *                              process repository requests for this namespace
     * @exception InstantiationException
     * @exception IllegalAccessException
     * @exception ClassNotFoundException
     * @exception DfException
     */
    public void registerNamespace(   String strNamespaceId, String strPath, String strClass)
    throws InstantiationException,
    IllegalAccessException,
    ClassNotFoundException,
    DfException
    {
        // An empty path or class name returns before m_ns changes, so an earlier registration
        // stays in place.
        if ((strPath == null) || (strPath.length() <= 0))
        {
            return;
        }
        if ((strClass == null) || (strClass.length() <= 0))
        {
            return;
        }

        // register the namespace class
        m_ns = createNamespaceObject(strClass);
        // Gives exactly one leading slash and drops one trailing slash: "presets/" becomes
        // "/presets", "a//" becomes "/a/", "/" becomes "".
        strPath = strPath.startsWith("/") ? strPath : "/" + strPath;    //$NON-NLS-1$   //$NON-NLS-2$
        strPath = strPath.endsWith("/") ? strPath.substring(0, strPath.length() - 1) : strPath;   //$NON-NLS-1$
        m_ns.setPath(strPath);
        m_ns.setName(strNamespaceId);
        // The folder chain is created at registration, so later calls mostly find it in place.
        verifyRepositoryPath(m_ns);
    }

    /*
     * Verify that the repository path exists, creating missing cabinets and folders.
     */
    private void verifyRepositoryPath(Namespace namespace)
    throws DfException
    {
        // Holds the parent's path; it stays empty for the first segment, so the top-level object
        // is never linked.
        String strCurrentToken = ""; //$NON-NLS-1$
        String strCurrentNamespace = strCurrentToken;
        IDfSession idfSession = null;

        try
        {
            idfSession = getRepositoryService().getSession();

            int i = 0;
            // StringTokenizer skips empty segments, so repeated slashes add no extra levels.
            StringTokenizer tokens = new StringTokenizer(namespace.getFullRepositoryPath(), "/");   //$NON-NLS-1$

            // tokenize the path for this resource and create in the repository
            while (tokens.hasMoreTokens())
            {
                // parse the path for the next token
                String strToken = tokens.nextToken();

                // set the current search path
                strCurrentNamespace = strCurrentNamespace + "/" + strToken; //$NON-NLS-1$

                // get the next folder in the chain
                IDfFolder idfFolder =
                    (IDfFolder)idfSession.getObjectByPath(strCurrentNamespace);
                // if the folder does not exist, create it
                if (idfFolder == null)
                {
                    // Only the first segment becomes a cabinet; every deeper missing segment
                    // becomes a folder.
                    if (i == 0)
                    {
                        idfFolder = (IDfFolder) idfSession.newObject("dm_cabinet"); //$NON-NLS-1$
                    }
                    else
                    {
                        idfFolder = (IDfFolder) idfSession.newObject("dm_folder"); //$NON-NLS-1$
                    }

                    // set the properties and save
                    idfFolder.setObjectName(strToken);
                    if (strCurrentToken.length() > 0)
                    {
                        idfFolder.link(strCurrentToken);
                    }
                    idfFolder.save();
                }

                // go through the loop again
                strCurrentToken = strCurrentNamespace;
                i++;
            }
        }
        catch(DfException e)
        {
            throw e;
        }
        finally
        {
            // Runs even if getSession threw, in which case idfSession is still null.
            getRepositoryService().releaseSession(idfSession);
        }
    }

    /*
     * Creates the Namespace object.
     */
    private Namespace createNamespaceObject(String strClass)
    throws InstantiationException,
    IllegalAccessException,
    ClassNotFoundException
    {
        Namespace ns = null;
        // Throws ClassNotFoundException for an unknown name, so it returns no null.
        Class<?> c = Class.forName( strClass);

        if (c != null)
        {
            // The class needs an accessible no-argument constructor and must be a Namespace, or
            // the cast fails.
            ns = (Namespace) c.newInstance();
        }

        return ns;
    }

    /*
     * Returns the associated repository service.
     */
    private GlobalRepositoryService getRepositoryService()
    {
        return m_repositoryService;
    }

    /*
     * Private variables
     */
    private Namespace m_ns = null;
    private GlobalRepositoryService m_repositoryService = null;

}
