/*
 * Declares a docbase service for reading, updating and deleting adaptor configurations and for
 * managing the relations that tie adaptors to form templates and schemas; its methods take a
 * criteria string or an owner name.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.tools.adaptor.configuration.IDctmAdaptorConfiguration;

import java.util.Map;

public interface IDctmAdaptorService extends IDfService
{
    /**
     * These relation names also appear in the DQL of DocbaseAdaptorConfigurationService, where the
     * adaptor is the parent and the form template or its schema is the child of the relation.
     */
    public static final String DMC_XFM_ADAPTOR_FORM = "dmc_xfm_adaptor_form";
    public static final String DMC_XFM_ADAPTOR_SCHEMA = "dmc_xfm_adaptor_schema";
    
    public Map<String, IDctmAdaptorConfiguration> getAllPublicAdaptorConfigs(String criteria)throws DfException;
    public Map<String, IDctmAdaptorConfiguration> getAllPrivateAdaptorConfigs(IDfId objId, String criteria) throws DfException;
    
    public IDfId updateAdaptor(IDctmAdaptorConfiguration config, String criteria) throws DfException;
    public boolean deleteAdaptor(IDfId id, String criteria) throws DfException;
    
    public Map<String, IDfId> getAssociatedForms(IDfId adaptorId, String criteria) throws DfException;
    public Map<String, IDfId> getAssociatedSchemas(IDfId adaptorId, String criteria) throws DfException;
    public void setAdaptorFormRelationship(IDfId adaptorId, IDfId formId, String ownerName) throws DfException;
    public void setAdaptorSchemaRelationship(IDfId adaptorId, IDfId schemaId, String ownerName)throws DfException;
    public void removeAdaptorFormRelationship(IDfId adaptorId, IDfId formId, String ownerName)throws DfException;
    public void removeAdaptorSchemaRelationship(IDfId adaptorId, IDfId schemaId, String ownerName)throws DfException;
       
        
    public Map<String, IDctmAdaptorConfiguration> getAdaptorsReferencedBy(IDfId id, String ownerName, String criteria) throws DfException;
}
