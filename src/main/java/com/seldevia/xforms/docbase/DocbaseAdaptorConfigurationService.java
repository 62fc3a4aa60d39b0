/*
 * Supplies adaptor configurations for one docbase from two sources: adaptor objects of type
 * IDctmAdaptor.OBJECT_TYPE, queried with DQL and cached per object version in
 * DocbaseAdaptorConfigurationCache, and a fallback XML file in /System/Forms that is parsed and,
 * when needed, fixed or migrated. Public adaptors are loaded once into publicAdaptors. Private
 * adaptors of a form template are held in privateAdaptors together with the template id and
 * relation flag they were loaded for. The getAdaptorsConfiguration overloads merge both sets into
 * a new container. Each session taken from the session manager is released in a finally block, and
 * most public methods are synchronized because they share these cached fields.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.adaptor.AdaptorException;
import com.seldevia.tools.adaptor.AdaptorUtility;
import com.seldevia.tools.adaptor.configuration.AdaptorConfiguration;
import com.seldevia.tools.adaptor.configuration.AdaptorsConfiguration;
import com.seldevia.tools.adaptor.configuration.AdaptorsConfigurationXMLUtility;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService;
import com.seldevia.tools.adaptor.configuration.IDctmAdaptorConfiguration;
import com.seldevia.tools.util.DOMUtility;
import com.seldevia.tools.util.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;

public class DocbaseAdaptorConfigurationService implements IAdaptorConfigurationService
{

    /**
     * Folder searched by getConfigObjectId, which looks for adaptor_config.xml first and for
     * datasource.xml only when that is absent.
     */
    private static final String CONFIG_LOCATION = "/System/Forms";
    private static final String DATASOURCE_CONFIG_NAME =    "datasource.xml";
    private static final String ADAPTOR_CONFIG_NAME =       "adaptor_config.xml";


    public static final String PROPERTIES_ADAPTOR_TYPE = "adaptor_type";
    public static final String PROPERTIES_I_VSTAMP = "i_vstamp";

    private IDfSessionManager sessionManager = null;
    private String docbaseName = null;
    /**
     * Version stamp of the XML configuration object, -1 until getAdaptorConfigurationXML reads it;
     * getAdaptorConfiguration copies it onto each parsed public adaptor.
     */
    private int configurationTimeStamp = -1;

    /**
     * Loaded once and then reused by every getter, since nothing in this class sets it back to
     * null; the add, remove and modify methods change this object in place.
     */
    private AdaptorsConfiguration publicAdaptors = null;
    /**
     * Loaded for the template in formTemplateId, with or without relations as
     * privateIncludeRelated records; the two-argument getAdaptorsConfiguration reloads it only
     * when either key changes.
     */
    private AdaptorsConfiguration privateAdaptors = null;  //form template relative
    private String formTemplateId = null;
    private boolean privateIncludeRelated = false;
    
    private static Logger logger = Logger.getLogger(DocbaseAdaptorConfigurationService.class);
    
    /**
     * A null session manager or docbase name is only logged, and the values are stored as given;
     * setSessionManager and setDocbaseName can supply them later.
     */
    public DocbaseAdaptorConfigurationService(IDfSessionManager sm, String docbaseName)
    {
        
    	if (sm == null || docbaseName ==null)
        {
    		logger.error("DocbaseAdaptorConfigurationService is not available because docbase " +docbaseName + " is not connected!");
        }
    	sessionManager = sm;
    	this.docbaseName = docbaseName;

    }

    /**
     * Returns the XML configuration content, or null when neither config file exists in
     * /System/Forms. Content from datasource.xml, or content that makes parseConfigurationXML
     * throw, is passed through doMigrationOrErrorFix, while a parseable adaptor_config.xml is
     * returned as read. The stream is rewound before it is returned, so this relies on a content
     * stream that supports reset.
     */
    public synchronized InputStream getAdaptorConfigurationXML() throws AdaptorException
	{
	    IDfSession session = null;
		boolean xmlValid = false;
		
		try 
		{
			session = getSession();

			IDfId configObjectId = getConfigObjectId(session);
			InputStream result = null;

			if (configObjectId!=null && !configObjectId.isNull())
			{
				// convert to IdfSysObject and use the existing if there is one
				IDfSysObject doc = (IDfSysObject)session.getObject(configObjectId);
				// getAdaptorConfigurationStamp opens its own session and looks up the config
				// object again to read i_vstamp; doMigrationOrErrorFix may overwrite this value
				// after it saves.
				configurationTimeStamp=getAdaptorConfigurationStamp();
				result = doc.getContent();
					
				// check if this is a configuration in using DataSource.xml 
				String name = doc.getObjectName();
				// The xmlValid flag is set when the content must go through doMigrationOrErrorFix:
				// always for datasource.xml, and for adaptor_config.xml only when parsing throws.
				if(name.equals(DATASOURCE_CONFIG_NAME))
				{
					xmlValid = true;	
				}						
				
				if (!xmlValid) 
				{ 
					try
					{
						AdaptorsConfigurationXMLUtility.parseConfigurationXML(result);							
					}
					catch(Exception ex)
					{
					   xmlValid = true;	
					}
				}			
				
				if (xmlValid)
				{
				 	// The parse attempt may have consumed the stream, so it is rewound before the
				 	// fixer reads it.
				 	result.reset();
					
					result = doMigrationOrErrorFix(result, doc);
					
				} // Migration
				
				// Rewinds again so the caller reads from the start, whether the stream came
				// straight from the docbase or from the fixer.
				result.reset();
			}


		   return result;
        }
        catch(Exception e)
        {
            throw new AdaptorException(e);
        }
        finally
		{
			if (session != null)
			{
				sessionManager.release(session);
			}
		}
   }


   /**
    * Runs the content through fixErrorInAdaptorConfiguration and returns the fixed XML as an
    * in-memory stream. When the current user has at least write permission, the fixed XML is also
    * stored on the same object and the object is renamed to adaptor_config.xml, so
    * getConfigObjectId finds it first next time. The returned stream and configurationTimeStamp
    * are then read from the object. Without that permission the docbase is not written and the
    * stamp keeps the value read before the fix.
    */
   private synchronized InputStream doMigrationOrErrorFix(InputStream result, IDfSysObject doc) throws Exception
   {
       // This configuration is out of date or incorrect
   		 InputStream newContent = null;

	   
		// Fix errors in the configuration
		ByteArrayOutputStream resultByteStream = DOMUtility.getByteArrayOutputStream(AdaptorsConfigurationXMLUtility.fixErrorInAdaptorConfiguration(result));    
		newContent = new ByteArrayInputStream(resultByteStream.toByteArray());

		// Do this only if the user has at least permission "write" (6)
		// (read or open permission are not sufficient)
		if (doc!=null && doc.getPermit() >= 6)
		{

			// Changes have been made. We must write the adaptor_config.xml to the docbase so
			// it is updated.

			try
			{

				logger.warn("The " + ADAPTOR_CONFIG_NAME + " is malformed, needs to be updated. " +
				"Backup is copied here: \n" + resultByteStream.toString());

				doc.setContent(resultByteStream);
				doc.setString("object_name", ADAPTOR_CONFIG_NAME);
				doc.save();	
			}
			catch (Exception e)
			{
				// A failed save is only logged; the content and stamp below are still read from
				// the object.
				logger.warn("Unable to save the original " + ADAPTOR_CONFIG_NAME + " due to an exception. ", e);
			}

			InputStream contentSync = doc.getContent();
			newContent = contentSync;
			configurationTimeStamp=doc.getInt(PROPERTIES_I_VSTAMP);
		}

			
	return newContent;
}


    /**
     * Parses the XML configuration once and caches it in publicAdaptors; when no configuration
     * object exists it returns null, and the next call tries again.
     */
    public synchronized AdaptorsConfiguration getAdaptorConfiguration() throws AdaptorException
	{
		if (publicAdaptors == null)
		{
            try 
			{

				//get the InputStream for adaptor configuration
				InputStream adaptorConfigInputStream = getAdaptorConfigurationXML();

				if (adaptorConfigInputStream!=null)
				{
					// parse the InputStream adaptor configuration
					publicAdaptors = AdaptorsConfigurationXMLUtility.parse(adaptorConfigInputStream);

					if (publicAdaptors != null)
					{

						// set up the configuration time stamp for all public adaptors
											
                        String[] types = new String[]{ 
                                "doc_processor",
                                "doc_validator",
                                "item_initializer",
                                "item_validator",
                                "item_datasource"
                                };
                        
                          // Each adaptor of the five listed types gets the XML object's single
                          // version stamp, not a stamp of its own.
                          for (Iterator iterator = publicAdaptors.getAdaptorConfigurations(types).values().iterator(); iterator.hasNext();) {
                              IAdaptorConfiguration adaptorConfig = (IAdaptorConfiguration)iterator.next();
                              adaptorConfig.setVStamp(this.configurationTimeStamp);
                          }
					}
                    
                        
                    
				}		



            } 
			catch(AdaptorException e) 
			{
                throw e;
            } 
			catch (Exception e) 
			{
                throw new AdaptorException(e);
            } 
        }
     return publicAdaptors;
    }


    /**
    *       Gets the public adaptors configuration.
    */

    public synchronized AdaptorsConfiguration getAdaptorsConfiguration() throws AdaptorException
	{

        // getPublicAdaptorsConfiguration returns null only when the adaptor object type is
        // missing, so a docbase that has the type but no public adaptors gives an empty
        // configuration, not the XML one.
        if(publicAdaptors == null)
		{
           publicAdaptors = this.getPublicAdaptorsConfiguration();
		}

		if(publicAdaptors == null)
		{
			// The adaptor object type is not available in the docbase,
			// so fall back to the configuration XML file.

			publicAdaptors = this.getAdaptorConfiguration();
		}
		
        return publicAdaptors;

    }

    /**
     * Merges the private adaptors of formTemplateId with the public ones into a new
     * AdaptorsConfiguration, adding the private ones first. A null template id returns only the
     * public configuration. For example, two calls with the same id and includeRelated reuse
     * privateAdaptors, while switching includeRelated from true to false reloads them from the
     * template's Adaptors folders.
     */
    public synchronized AdaptorsConfiguration getAdaptorsConfiguration (String formTemplateId, boolean includeRelated) throws AdaptorException
	{

        if (formTemplateId == null)
		{
            return this.getAdaptorsConfiguration();
        }

        if(publicAdaptors == null)
        {
           publicAdaptors = this.getAdaptorsConfiguration();
         }

            // privateAdaptors is reloaded only when the template id or includeRelated differs from
            // what it was last loaded for.
            if (this.formTemplateId == null || !formTemplateId.equals(this.formTemplateId) || includeRelated != privateIncludeRelated)
			{

                this.formTemplateId = formTemplateId;
                this.privateIncludeRelated = includeRelated;
                if (includeRelated)
                {
                    privateAdaptors = this.getPrivateAdaptorsConfigurationWithRelations(formTemplateId);
            }
            else
            {
                    privateAdaptors = this.getPrivateAdaptorsConfiguration(formTemplateId);
                }
            }

            // The loaders return null when the adaptor object type does not exist; in that case
            // loading is attempted once more here.
            if (privateAdaptors == null )
			{

                if (includeRelated)
                {
                    privateAdaptors = this.getPrivateAdaptorsConfigurationWithRelations(formTemplateId);
            }
            else
            {
                    privateAdaptors = this.getPrivateAdaptorsConfiguration(formTemplateId);
                }
            }

        AdaptorsConfiguration allAdaptors = new AdaptorsConfiguration();
        allAdaptors.addAdaptorsConfiguration(privateAdaptors);
        allAdaptors.addAdaptorsConfiguration(publicAdaptors);
        return allAdaptors;

    }



    /**
     * Always reloads the template's private adaptors, including those related to the template or
     * its schema, and records the id with includeRelated set to true. A following two-argument
     * call with the same id and true then reuses them.
     */
    public synchronized AdaptorsConfiguration getAdaptorsConfiguration (String formTemplateId) throws AdaptorException
	{
        if (formTemplateId == null)
		{
            return this.getAdaptorsConfiguration();
        }

        publicAdaptors = this.getAdaptorsConfiguration();
        this.formTemplateId = formTemplateId;
        this.privateIncludeRelated = true;
        privateAdaptors = this.getPrivateAdaptorsConfigurationWithRelations(formTemplateId);
        AdaptorsConfiguration allAdaptors = new AdaptorsConfiguration();
        allAdaptors.addAdaptorsConfiguration(privateAdaptors);
        allAdaptors.addAdaptorsConfiguration(publicAdaptors);
        return allAdaptors;

    }

    /**
    *       Gets all the public adaptors stored in the docbase.
    */
    protected AdaptorsConfiguration getPublicAdaptorsConfiguration () throws AdaptorException
	{
        AdaptorsConfiguration adaptors = null;
        IDfSession session = null;
        try
		{
            session = getSession();
            IDfType type_obj = session.getType(IDctmAdaptor.OBJECT_TYPE);

            // Returns null rather than an empty configuration when the type is missing;
            // getAdaptorsConfiguration relies on this to fall back to the XML file.
            if (type_obj != null )
			{
                // Selects the three columns that queryAdaptorConfigurations reads by name.
                String DQL = "select r_object_id,i_vstamp,adaptor_type  from "+ IDctmAdaptor.OBJECT_TYPE+" where is_public=true";
                adaptors = new AdaptorsConfiguration();
                this.queryAdaptorConfigurations(session,DQL,adaptors);
            }
        }
        catch (DfException e)
		{
             throw new AdaptorException(e);
        }
        finally
		{
            if (session != null)
			{
                sessionManager.release(session);
            }
        }

        return adaptors;
    }

    /**
    *       Gets all the private adaptors stored in the Adaptors folders of the form template.
    *
    *       @param   formTemplateId
    */
    protected AdaptorsConfiguration getPrivateAdaptorsConfiguration (String formTemplateId) throws AdaptorException
	{
        AdaptorsConfiguration adaptors = null;
        IDfSession session = null;
        try
		{
            session = getSession();
            IDfType type_obj = session.getType(IDctmAdaptor.OBJECT_TYPE);
            if (type_obj != null )
			{
                // Folder paths come from the schema objects related to the template; with no
                // related schema the list is empty and an empty configuration is returned.
                // getFormFolderPaths takes and releases its own session while this one is held.
                List formFolderPaths = getFormFolderPaths(formTemplateId);
                adaptors = new AdaptorsConfiguration();
                for(Iterator folderPaths=formFolderPaths.iterator();folderPaths.hasNext();)
				{
                    String folderPath =(String)folderPaths.next();
                    // For example, a schema stored in /Templates/Order is searched for adaptors in
                    // /Templates/Order/Adaptors, and the results from all folders go into one
                    // configuration.
                    String adoptersFolderPath = folderPath+"/Adaptors";
                    String DQL = "select r_object_id ,i_vstamp" + "," + "adaptor_type from "+IDctmAdaptor.OBJECT_TYPE + " where folder('" + DfUtil.escapeQuotedString(adoptersFolderPath) + "')";
                    queryAdaptorConfigurations(session,DQL,adaptors);
                }

            }
        }
        catch (DfException e)
		{
             throw new AdaptorException(e);
        }
        finally
		{
             if (session != null)
			{
                sessionManager.release(session);
            }
        }
        return adaptors;
    }

    /**
    *       Gets all the private adaptors related to the form template or its schema.
    *
    *       @param   formTemplateId
    *
    */

    protected AdaptorsConfiguration getPrivateAdaptorsConfigurationWithRelations(String formTemplateId) throws AdaptorException
	{
        AdaptorsConfiguration adaptors = null;
        IDfSession session = null;
        try
		{

			session = getSession();
            IDfType type_obj = session.getType(IDctmAdaptor.OBJECT_TYPE);
            if (type_obj != null )
			{
                // Loads the template object to read its schema id, so the query can match adaptors
                // related either to the template or to that schema.
                IDctmForm form = (IDctmForm)session.getObject(new DfId(formTemplateId));
                IDfId schemaId = form.getSchemaId();

                adaptors = new AdaptorsConfiguration();
                // In each relation the adaptor is the parent and the template or schema is the
                // child; both ids are escaped before they are placed in the DQL string.
                String DQL="select c.r_object_id,c.i_vstamp,c.adaptor_type "+
                           "  from "+IDctmAdaptor.OBJECT_TYPE+" c, dm_relation r"+
                           " where ((r.relation_name='"+IDctmAdaptorService.DMC_XFM_ADAPTOR_FORM+"' and r.parent_id=c.r_object_id and r.child_id='"+DfUtil.escapeQuotedString(formTemplateId)+"')"+
                          " or (r.relation_name='"+IDctmAdaptorService.DMC_XFM_ADAPTOR_SCHEMA+"' and r.parent_id=c.r_object_id and r.child_id='"+DfUtil.escapeQuotedString(schemaId.getId())+"'))";
                queryAdaptorConfigurations(session,DQL,adaptors);

            }
        }
        catch (DfException e)
		{
             throw new AdaptorException(e);
        }
        finally
		{
             if (session != null)
			{
                sessionManager.release(session);
            }
        }
        return adaptors;
    }

    
    /**
     * Fills adaptors from the rows of a read query whose DQL must select r_object_id, i_vstamp and
     * adaptor_type. Each row is first looked up in the shared cache by object id, version stamp
     * and docbase name. On a miss the adaptor object is loaded, converted and put into the cache.
     * The collection is closed even when a row fails.
     */
    private void queryAdaptorConfigurations(IDfSession session, String DQL, AdaptorsConfiguration adaptors) throws DfException
	{
        IDfCollection colls = null;
        try
		{
            IDfClientX clientx = (IDfClientX)new DfClientX();
            IDfQuery query = clientx.getQuery();
            query.setDQL(DQL);
            colls = query.execute(session, IDfQuery.DF_READ_QUERY);
            while( colls != null && colls.next())
			{
                String rObjectId = colls.getString("r_object_id");
                int vstamp = colls.getInt("i_vstamp");
                String adaptorType = colls.getString("adaptor_type");

                // use the cached configuration if its version stamp is still current
                IAdaptorConfiguration adaptor = DocbaseAdaptorConfigurationCache.getInstance().getAdaptorConfiguration(rObjectId,vstamp,docbaseName);
                if (adaptor!=null)
				{
                    adaptors.addAdaptorConfiguration(adaptorType,adaptor);
                }
                else
				{
                    IDctmAdaptor sysObject = (IDctmAdaptor) session.getObject(new DfId(rObjectId));
                    // A row whose object cannot be loaded is skipped.
                    if( sysObject==null) {continue;}
                    
					IAdaptorConfiguration adaptorPOJO = 
					AdaptorConfigurationUtility.loadAdaptorConfiguration(sysObject);
					adaptors.addAdaptorConfiguration(adaptorType,adaptorPOJO);
                    DocbaseAdaptorConfigurationCache.getInstance().putAdaptorConfiguration(adaptorPOJO,docbaseName);
                }
            }
        }
        finally
		{
                if(colls!=null){colls.close();}
        }
    }





	/**
     * Converts a docbase adaptor configuration into an adaptor configuration.
     */
    public static IAdaptorConfiguration convert(IDctmAdaptorConfiguration config)
    {
		// Stays null when config is null, so a null input gives a null result.
		AdaptorConfiguration adaptor = null;

		if (config != null)
		{


			String outputType = config.getOutputType();
			ElementDecl outputElementDefinition = null;
			// A null or empty output type leaves the output element definition null.
			if (outputType != null && outputType.length() > 0)
			{
				// Get the system schema corresponding to this output type
				if (AdaptorConfigurationUtility.isComplexOutputType(outputType))
				{
					org.exolab.castor.xml.schema.Schema outputSchema = config.getOutputSchema();
					ElementDecl elementDeclaration = outputSchema.getElementDecl(outputType);
					// If the output schema has no declaration with this name, the definition stays
					// null.
					if (elementDeclaration != null)
					{
						// a new ElementDecl need to be constructed here because an Element Declaration can only belong to one Schema
						XMLType elementType = elementDeclaration.getType();
						outputElementDefinition = new ElementDecl(elementType.getSchema(), outputType);
						outputElementDefinition.setType(elementType);
					}
				}
				else
				{
					// Built-in simple types get an element named after the type plus the suffix
					// type; for example, output type string gives the element stringtype.
					String elementName = outputType + "type";
					SimpleType simpleType = AdaptorUtility.getBuiltInSimpleType(outputType);
					outputElementDefinition = new ElementDecl(simpleType.getSchema(), elementName);
					outputElementDefinition.setType(simpleType);
				}
			}
			String adaptorId;
			// Private adaptors get a leading dot on their name, so lookup becomes .lookup, while
			// public ones keep the plain name.
			if (config.isPublic())
			{
				adaptorId = config.getName();
			}
			else
			{
				adaptorId = "." + config.getName();
			}
			adaptor = new AdaptorConfiguration(
                    config.getObjectId(),
					config.isPublic(),
					adaptorId,
					config.getImplType(),
					config.getDescription(),
					config.getImplementation(),
					config.getInitParams(),
					AdaptorConfigurationUtility.getInputParameters(config.getInputParams()),
					outputElementDefinition,
					config.getVStamp());
		}
		return adaptor;
	}

    /**
     * Each call opens a session that the caller must release through sessionManager; this fails
     * once destroy or deactivate has cleared the session manager.
     */
    private IDfSession getSession() throws DfException
	{
        return sessionManager.getSession(docbaseName);
    }



    /**
     * If neither file exists, the result is null or a null id, which callers check with isNull or
     * isObjectId.
     */
    private static IDfId getConfigObjectId(IDfSession session) throws DfException {
        IDfId result = null;

        try {

            String sysObjectQuery = "dm_sysobject where folder ('"+CONFIG_LOCATION+"') and object_name = '" +ADAPTOR_CONFIG_NAME+ "'";

            result = session.getIdByQualification(sysObjectQuery);

            if (result == null || result.isNull()) {
                sysObjectQuery = "dm_sysobject where folder ('"+CONFIG_LOCATION+"') and object_name = '" +DATASOURCE_CONFIG_NAME+ "'";
                IDfId id = session.getIdByQualification(sysObjectQuery);
                if (id != null && !id.isNull()) {
                    result = id;
                }
            }

            return result;

        } catch (DfException e) {
            throw e;
        }
    }

	/**
	*       Saves the adaptor configuration InputStream in the data source to the to docbase persistently.
	*/
    public void saveAdaptorConfiguration (InputStream dataSource) throws AdaptorException
	{
		try
		{
			// just want to make sure we can parse this
			AdaptorsConfigurationXMLUtility.parse(dataSource);
		}
		catch (AdaptorException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AdaptorException(e);
		}


		IDfSession session = null;
		try
		{
            // The validating parse consumed the stream, so it must support reset before its
            // content is written over the existing configuration object. The cached publicAdaptors
            // and configurationTimeStamp are not updated here.
            dataSource.reset();
			session = getSession();
			IDfId configObjectId = getConfigObjectId(session);
			IDfSysObject doc = (IDfSysObject)session.getObject(configObjectId);
			setContent(dataSource, doc);
			doc.save();
	   }
	   catch (Exception e)
	   {
			throw new AdaptorException(e);
	   }
	   finally
	   {
			if (session != null)
			{

				sessionManager.release(session);
			}
	   }
	}

	/**
	*       Sets the content for a docbase object.
	*/
	private static void setContent(InputStream dataSource, IDfSysObject doc) throws IOException,DfException
	{
        // Reads the whole stream into memory first, because setContent is given a byte array
        // output stream.
        ByteArrayOutputStream outputStream = StringUtility.getOutputStream(dataSource);
        doc.setContent(outputStream);
	}

	/**
	 * Cleanup the instance variables
	 * @see com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService#destroy()
	 */
	public void destroy() throws AdaptorException
	{
		// Clears the same fields as deactivate; the cached configurations are kept.
		sessionManager = null;	
		docbaseName = null;
	}

	/**
	 * Returns the config object's i_vstamp, read through a separate session, or -1 when no
	 * configuration object is found.
	 */
	public int getAdaptorConfigurationStamp() throws AdaptorException
	{
         IDfSession session = null;
         int versionStamp = -1;
         try
		 {
            session = getSession();
            IDfId configObjectId = getConfigObjectId(session);
            if (configObjectId!=null && configObjectId.isObjectId())
			{
                IDfSysObject doc = (IDfSysObject)session.getObject(configObjectId);
                versionStamp =  doc.getInt(PROPERTIES_I_VSTAMP);
            }
         }
         catch (Exception e)
		 {
              throw new AdaptorException(e);
         }
         finally
		 {
            if (session != null)
			{
                sessionManager.release(session);
            }
        }

        return versionStamp;
	}

	

	/**
	 * @see com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService#removeAdapatorConfiguration(java.lang.String, java.lang.String)
	 */
	public synchronized void removeAdapatorConfiguration(String adaptorType,
			String adaptorId) {

        // Private changes go to privateAdaptors, which only a template-specific
        // getAdaptorsConfiguration call fills, so that call must come first.
        if (AdaptorsConfiguration.isPrivateAdaptor(adaptorId)) {
            privateAdaptors.removeAdaptorConfiguration(adaptorType, adaptorId);
        }
        else
        {
            // For public adaptors, the docbase objects are loaded first if nothing is cached; if
            // that load fails, the error is logged and the removal is dropped.
            reInitPublicAdaptors();
            if (this.publicAdaptors != null)
            {
                publicAdaptors.removeAdaptorConfiguration(adaptorType,adaptorId);
            }
         }

		
	}

	/**
	 * @see com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService#addAdaptorConfiguration(java.lang.String, com.seldevia.tools.adaptor.IAdaptorConfiguration)
	 */
	public synchronized void addAdaptorConfiguration(String adaptorType,
			IAdaptorConfiguration adaptorConfiguration) {

        // Chooses private or public storage by the new configuration's id, in the same way as
        // removeAdapatorConfiguration.
        if (AdaptorsConfiguration.isPrivateAdaptor(adaptorConfiguration.getId())) {
            privateAdaptors.addAdaptorConfiguration(adaptorType, adaptorConfiguration);
        }
        else
        {
            reInitPublicAdaptors();
            if (this.publicAdaptors != null)
            {
                publicAdaptors.addAdaptorConfiguration(adaptorType,adaptorConfiguration);
            }
         }

	}

	/**
	 * @see com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService#modifyAdaptorConfiguration(java.lang.String, java.lang.String, com.seldevia.tools.adaptor.IAdaptorConfiguration)
	 */
	public synchronized void modifyAdaptorConfiguration(String origAdaptorType,
			String origAdaptorID, IAdaptorConfiguration modifiedAdaptorConfig) {

        // The target set is chosen by the modified configuration's id, not by origAdaptorID.
        if (AdaptorsConfiguration.isPrivateAdaptor(modifiedAdaptorConfig.getId())) {
            privateAdaptors.modifyAdaptorConfiguration(origAdaptorType, origAdaptorID, modifiedAdaptorConfig);
        }
        else
        {
            reInitPublicAdaptors();
            if (this.publicAdaptors != null) {
                    publicAdaptors.modifyAdaptorConfiguration(origAdaptorType, origAdaptorID, modifiedAdaptorConfig);
            }
        }
	}

	/**
	 * Loads only the docbase adaptor objects, with no fallback to the XML file, and logs errors
	 * instead of throwing; publicAdaptors stays null if the type is missing or the load fails.
	 */
	private void reInitPublicAdaptors() {
		if (publicAdaptors == null) {

			try {
				publicAdaptors = this.getPublicAdaptorsConfiguration();
			} catch (AdaptorException e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Releases the session manager and the docbase name.
	 */
	public synchronized void deactivate() {
        sessionManager = null;
        docbaseName = null;
    }

	public synchronized void setSessionManager(IDfSessionManager sm) {
        sessionManager =sm;
    }

	public synchronized void setDocbaseName(String docbaseName) {
        this.docbaseName = docbaseName;
 
    }

    /**
     * Returns the folder paths of the schema objects related to the template through
     * dm_xfm_form_schema, across all versions of those objects. ENABLE(ROW_BASED) returns one row
     * per value of the repeating r_folder_path, so an object linked into several folders adds
     * several paths.
     */
    private List<String> getFormFolderPaths(String formTemplateId) throws DfException
    {
        IDfSession session = null;
        IDfCollection colls = null;
        List<String> folderPaths = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        sb.append("select f.r_folder_path,f.r_object_id from dm_relation r, dm_sysobject (all) s, dm_folder f where r.relation_name='dm_xfm_form_schema");
        sb.append("' and r.parent_id='").append(DfUtil.escapeQuotedString(formTemplateId)).append("' and s.r_object_id=r.child_id and s.i_folder_id=f.r_object_id and f.r_folder_path is not nullstring ENABLE(ROW_BASED)");
        try
        {
            session = this.getSession();
            IDfQuery dqlQuery = new DfQuery(sb.toString());
            colls = dqlQuery.execute(session, IDfQuery.DF_READ_QUERY);
            while(colls.next())
            {
                String folderPath = colls.getString("r_folder_path");
                folderPaths.add(folderPath);
            }
        }
        finally
        {
            if(colls!=null)
            {  
                colls.close();
            }
            
            if(session!=null)
            {
                this.sessionManager.release(session);
            }
        }
        
        return folderPaths;
       
    }


}
