/*
 * Declares the docbase object type that stores one adaptor configuration: a document that also
 * takes the business object, module and dynamic inheritance interfaces, with a getter and setter
 * pair for each adaptor attribute, all able to throw DfException.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfDynamicInheritance;
import com.seldevia.tools.adaptor.IAdaptorParameterInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Represents an Adaptor Configuration object stored in a docbase
 * a subtype of dm_document
 *
 */
public interface IDctmAdaptor extends IDfDocument,IDfBusinessObject,IDfDynamicInheritance,IDfModule
{
    
	/**
	 * DocbaseAdaptorConfigurationService checks that this type exists before it queries and names
	 * it in its DQL; its loaders return null when the type is absent.
	 */
	public static final String OBJECT_TYPE = "dmc_xfm_adaptor_config";

    public String getAdaptorType() throws DfException;
    public void setAdaptorType(String adaptorTypeId) throws DfException;
    
    public String getImplementation() throws DfException;
    public void setImplementation(String classImpl) throws DfException; 
    
    public String getImplType() throws DfException;
    public void setImplType(String implType) throws DfException; 
    
    public boolean IsPublicAdaptor() throws DfException;
    public void setIsPublicAdaptor(boolean b) throws DfException;
    
    public Properties getInitParams() throws DfException;
    public void setInitParams(Properties parameters) throws DfException;
    
    public Map<String, IAdaptorParameterInfo> getInputParameters() throws DfException;
    public void setInputParameters(Map<String, IAdaptorParameterInfo> inputParams) throws DfException;
    
    /**
     * The output schema is read back as an input stream but written from an output stream.
     */
    public ByteArrayInputStream getOutputSchema() throws DfException;
    public void setOutputSchema(ByteArrayOutputStream os) throws DfException;
    
    
    public String getDescription() throws DfException;
    public void setDescription(String desc) throws DfException;
    
    public String getOutputType() throws DfException;
    public void setOutputType(String type) throws DfException;
    
    
}
