package com.seldevia.services.preset.impl;

import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.definition.impl.DefinitionPackage;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.impl.InstancePackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * This class implements the loading- and storing- methods for the Preset Services model
 * using EMF.  Both PresetPackageDefinition and PresetPackage instances are persisted using
 * the same class.
 */
public class ResourceWrapper
{
	   /**
	    * Synchronized on the class so that concurrent first calls still create only one wrapper
	    * and one resource set.
	    */
	   public static synchronized ResourceWrapper getInstance()
	    {
	        if (s_instance == null)
	        {
	            s_instance = new ResourceWrapper();
	        }

	        return s_instance;
	    }

    /*
     * Private constructor; use getInstance().
     */
    private ResourceWrapper()
    {
        // Prepare the resource set ready to read and write instances.
        m_resourceSet = new ResourceSetImpl();

        // Use XMI for every file extension.
        m_resourceSet .getResourceFactoryRegistry().getExtensionToFactoryMap().put
        ("*", new XMIResourceFactoryImpl());  //$NON-NLS-1$

        // Register the package for the instance model
        m_resourceSet .getPackageRegistry().put
        ("http:///com/seldevia/services/preset/instance.ecore", InstancePackage.eINSTANCE); //$NON-NLS-1$

        // Use XMI for the "definition" extension.
        m_resourceSet .getResourceFactoryRegistry().getExtensionToFactoryMap().put
        ("definition", new XMIResourceFactoryImpl());  //$NON-NLS-1$

        // Register the package for the definition model
        m_resourceSet .getPackageRegistry().put
        ("http:///com/seldevia/services/preset/definition.ecore", DefinitionPackage.eINSTANCE); //$NON-NLS-1$
    }

    /**
     * Loads the given file in the resource set and returns the PresetPackageDefinition
     * instance of it.
     * The context class loader is switched to this class's loader while loading.
     *
     * @param fileName the name of the file to be loaded.
     * @return PresetPackageDefinition instance
     * @see PresetPackageDefinition
     * @exception IOException thrown when this resource can not be loaded
     */
    PresetPackageDefinition loadPackageDefinition(String fileName)
    throws IOException
    {
        return loadPackageDefinition(fileName, null);
    }

    /**
     * Loads the given filename using the given InputStream in the resource set and
     * returns the PresetPackageDefinition instance of it. When a stream is given,
     * the loaded resource is also saved to the file.
     * The context class loader is switched to this class's loader while loading.
     *
     * @param fileName the name of the file to be loaded.
     * @param input InputStream to be used to load contents
     * @return PresetPackageDefinition instance
     * @see PresetPackageDefinition
     * @exception IOException thrown when this resource can not be loaded
     */
    PresetPackageDefinition loadPackageDefinition(String fileName, InputStream input)
    throws IOException
    {
        PresetPackageDefinition presetDef = null;
        URI fileURI = URI.createFileURI(fileName);

        // getResource(fileURI, false) returns null when nothing is cached. The removal and the
        // re-creation in getResource take the lock separately.
        synchronized (lock) { m_resourceSet.getResources().remove(m_resourceSet.getResource(fileURI, false)); } // read the file again, not the cached resource
        // The XMIResource casts below rely on the constructor registering an XMI factory for every
        // extension.
        Resource definitionResource = this.getResource(fileURI);

        ((XMIResource) definitionResource).setEncoding("UTF-8"); //$NON-NLS-1$

        Map<Object, Object> options = new HashMap<Object, Object>();

        // EMF may resolve model classes through the thread context loader, so it is pointed at
        // this class's loader. The finally block restores it even when load or save throws.
        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try
        {
            if (input != null)
            {
                // The content from the stream is written back to the file at fileURI. A later call
                // without a stream then reads the same content. If the save fails, the IOException
                // propagates and no definition is returned.
                definitionResource.load(input, options);
                definitionResource.save( options);
            }
            else
            {
                definitionResource.load(options);
            }

            // Only the first root is used. An empty file throws IndexOutOfBoundsException, and a
            // root of another type throws ClassCastException.
            presetDef = (PresetPackageDefinition)definitionResource.getContents().get(0);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }
        return presetDef;
    }


    /**
     * Loads the given filename using the given InputStream in the resource set and
     * returns the PresetPackage instance of it.
     * The context class loader is switched to this class's loader while loading.
     *
     * @param fileName the name of the file to be loaded.
     * @param input InputStream to be used to load contents
     * @return PresetPackage instance
     * @see PresetPackage
     * @exception IOException thrown when this resource can not be loaded
     */
    PresetPackage loadPackage(String fileName, InputStream input)
    throws IOException
    {
        PresetPackage preset = null;
        URI fileURI = URI.createFileURI(fileName);

        synchronized (lock) { m_resourceSet.getResources().remove(m_resourceSet.getResource(fileURI, false)); } // read the file again, not the cached resource
        Resource resource = this.getResource(fileURI);

        ((XMIResource)resource).setEncoding("UTF-8"); //$NON-NLS-1$

        Map<Object, Object> options = new HashMap<Object, Object>();

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try
        {
            // Unlike loadPackageDefinition, content read from a stream is never saved to the file.
            if (input != null)
            {
                resource.load(input, options);
            }
            else
            {
                resource.load(options);
            }

            preset = (PresetPackage)resource.getContents().get(0);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }

        return preset;
    }

    /**
     * Serializes the given PresetPackage, using the resource for the given localPath.
     * The context class loader is switched to this class's loader while saving.
     *
     * @param preset the preset package to be saved.
     * @param localPath the local path of the resource
     * @return ByteArrayOutputStream instance of the preset package
     * @see PresetPackage
     * @exception IOException thrown when this resource can not be saved
     */
    ByteArrayOutputStream savePackage(PresetPackage preset, String localPath)
    throws IOException
    {
    	  // The cached resource for localPath is reused, so it keeps any UTF-8 encoding set by an
    	  // earlier load. Otherwise the XMI default applies.
    	  URI fileURI = URI.createFileURI(localPath);

        Resource resource = this.getResource(fileURI);

        resource.getContents().clear(); // one root per file
        // Adding the package to these contents moves it out of any resource that held it before.
        resource.getContents().add((EObject) preset);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        ClassLoader savedClassloader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

        try
        {
            // Only the in-memory stream is written. The file at localPath is left untouched.
            resource.save(outStream, Collections.EMPTY_MAP);
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(savedClassloader);
        }

        return outStream;
    }

    /**
     * Gets the resource for the fileURI, creating it if it is not in the resource set.
     * @param fileURI
     * @return the resource for the fileURI
     */
    private Resource getResource(URI fileURI)
    {
        Resource resource;
        // The check and the create happen under one lock, so two threads cannot create two
        // resources for the same URI.
        synchronized (lock) {   //lock to synchronize access to the ResourceSet
            resource = m_resourceSet.getResource(fileURI, false);
            if (resource == null) {
                resource = m_resourceSet.createResource(fileURI);
            }
        }
        return resource;
    }

    /*
     * The ResourceSet instance to be used for loading and storing data for this resource set.
     */
    private ResourceSet m_resourceSet = null;

	private static ResourceWrapper s_instance;
    /**
     * One static lock guards every access to the resource set. The singleton field is guarded by
     * the class monitor instead.
     */
    private static Object lock = new Object();
}
