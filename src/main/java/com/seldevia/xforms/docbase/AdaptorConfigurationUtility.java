/*
 * Turns docbase adaptor configuration objects into IAdaptorConfiguration values and finds them
 * with DQL read queries. Each query method runs its query, loads every matching r_object_id as an
 * IDctmAdaptor through the session, and converts it with loadAdaptorConfiguration, which also
 * works out the output element declaration. Adaptor names that start with a dot are private. Their
 * queries drop the dot and match the adaptor through a relation to either the form or the form's
 * schema. Every result collection is closed in a finally block, so it is released on both normal
 * and failing paths.
 */
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.tools.adaptor.AdaptorUtility;
import com.seldevia.tools.adaptor.IAdaptorParameterInfo;
import com.seldevia.tools.adaptor.configuration.AdaptorConfiguration;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;
import com.seldevia.tools.datamodel.IDataConstants;
import com.seldevia.tools.datamodel.util.SchemaUtility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;

public class AdaptorConfigurationUtility
{
    private static final Logger logger = Logger.getLogger(AdaptorConfigurationUtility.class);

    /**
     * The output element stays null when the adaptor has no output type, or when its schema is
     * missing, unparsable or lacks an element of that name. Schema errors are logged as warnings
     * and never thrown. Private adaptors get a leading dot on their name, which later lookups use
     * to pick the private query.
     */
    public static IAdaptorConfiguration loadAdaptorConfiguration(IDctmAdaptor adaptor) throws DfException
    {
        ElementDecl outputElement = null;
        String outputType = adaptor.getOutputType();
        if(outputType != null && outputType.length() > 0)
        {
            if(isComplexOutputType(outputType))
            {
                try
                {
                    ByteArrayInputStream in = adaptor.getOutputSchema();
                    if(in != null)
                    {
                        // The output type is looked up by name as a top-level element of the
                        // adaptor's own schema. A fresh ElementDecl is then built with that
                        // element's type and schema, rather than reusing the parsed declaration.
                        ElementDecl schemaElement = SchemaUtility.getSchema(in).getElementDecl(outputType);
                        if(schemaElement != null)
                        {
                            XMLType xmlType = schemaElement.getType();
                            outputElement = new ElementDecl(xmlType.getSchema(), outputType);
                            outputElement.setType(xmlType);
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.warn("Adaptor output schema throws an exception.", e);
                }
            }
            else
            {
                // A primitive output type is wrapped in a synthetic element named after the type
                // plus "type", so an output type "abc" becomes an element "abcType".
                String elementName = outputType + "type";
                SimpleType st = AdaptorUtility.getBuiltInSimpleType(outputType);
                outputElement = new ElementDecl(st.getSchema(), elementName);
                outputElement.setType(st);
            }
        }

        boolean isPublic = adaptor.IsPublicAdaptor();
        String objName = adaptor.getObjectName();
        if(!isPublic)
        {
            objName = "." + adaptor.getObjectName();
        }

        // The vstamp taken here is what queryAdaptorConfigurationVStamp later compares against to
        // tell whether a stored configuration is stale.
        IAdaptorConfiguration ac = new AdaptorConfiguration(
                adaptor.getObjectId().getId(),
                isPublic,
                objName,
                adaptor.getImplType(),
                adaptor.getDescription(),
                adaptor.getImplementation(),
                adaptor.getInitParams(),
                getInputParameters(adaptor.getInputParameters()),
                outputElement,
                adaptor.getVStamp());
        return ac;
    }

    // Doubles single quotes so a value cannot end the DQL string literal
    private static String escapeDql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Assumes adaptorName carries the private dot prefix, because substring(1) drops the first
     * character unconditionally: ".lookup" matches object_name 'lookup'. The adaptor qualifies if
     * a dmc_xfm_adaptor_form relation links it to formId, or a dmc_xfm_adaptor_schema relation
     * links it to schemaId.
     */
    private static String generatePrivateAdaptorQuery(String adaptorName, String formId, String schemaId)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("select c.r_object_id,c.i_vstamp from dmc_xfm_adaptor_config c, dm_relation r ");
        sb.append("where c.object_name='");
        sb.append(escapeDql(adaptorName.substring(1)));
        sb.append("'");
        sb.append(" and ((r.relation_name='");
        sb.append("dmc_xfm_adaptor_form");
        sb.append("' and r.parent_id=c.r_object_id and r.child_id='");
        sb.append(escapeDql(formId));
        sb.append("')");
        sb.append(" or (r.relation_name='");
        sb.append("dmc_xfm_adaptor_schema");
        sb.append("' and r.parent_id=c.r_object_id and r.child_id='");
        sb.append(escapeDql(schemaId));
        sb.append("'))");
        return sb.toString();
    }

    /**
     * Matches the exact name among public configurations only, so a private adaptor with the same
     * object_name is not returned.
     */
    private static String generatePublicAdaptorQuery(String adaptorName)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("select r_object_id,i_vstamp from ");
        sb.append("dmc_xfm_adaptor_config");
        sb.append(" where is_public=true");
        sb.append(" and object_name='");
        sb.append(escapeDql(adaptorName));
        sb.append("'");
        return sb.toString();
    }

    /**
     * Builds a fresh list on every call, with one entry per public configuration object the
     * session can fetch. Rows whose object comes back null are skipped. A DfException from loading
     * any adaptor stops the loop and propagates, after the collection is closed.
     */
    public static Collection<IAdaptorConfiguration> queryPublicAdaptorConfigurations(IDfSession session) throws DfException
    {
    	long startTime = System.currentTimeMillis();
    	List<IAdaptorConfiguration> adaptors = new Vector<IAdaptorConfiguration>();
        IDfCollection col = null;
        try
        {
            IDfQuery query = new DfQuery();
            query.setDQL("select r_object_id,i_vstamp from dmc_xfm_adaptor_config where is_public=true");
            col = query.execute(session, IDfQuery.DF_READ_QUERY);
            while(col != null && col.next())
            {
                String oid = col.getString("r_object_id");
                IDctmAdaptor adaptor = (IDctmAdaptor) session.getObject(new DfId(oid));
                if(adaptor == null) continue;
                IAdaptorConfiguration ac = loadAdaptorConfiguration(adaptor);
                adaptors.add(ac);
            }
        }
        finally
        {
            if(col != null)
            {
                col.close();
            }
        }
        if (logger.isDebugEnabled())
        	logger.debug("queryPublicAdaptorConfigurations in docbase["+ session.getDocbaseName() + "] takes " + (System.currentTimeMillis()-startTime) + " ms.");
        return adaptors;
    }

    /**
     * Returns the first matching row whose object can be fetched, or null when none can. The
     * private branch needs formId to name an IDctmForm, because that form's schema id is part of
     * the query.
     */
    public static IAdaptorConfiguration queryAdaptorConfiguration(String adaptorName, String formId, IDfSession session) throws DfException
    {
    	long startTime = System.currentTimeMillis();
        IDfCollection col = null;
        try
        {
            IDfQuery query = new DfQuery();
            if(adaptorName.startsWith("."))
            {
                IDctmForm form = (IDctmForm) session.getObject(new DfId(formId));
                String schemaId = form.getSchemaId().getId();
                query.setDQL(generatePrivateAdaptorQuery(adaptorName, formId, schemaId));
            }
            else
            {
                query.setDQL(generatePublicAdaptorQuery(adaptorName));
            }
            col = query.execute(session, IDfQuery.DF_READ_QUERY);
            while(col != null && col.next())
            {
                String oid = col.getString("r_object_id");
                IDctmAdaptor adaptor = (IDctmAdaptor) session.getObject(new DfId(oid));
                if(adaptor != null)
                {
                    return loadAdaptorConfiguration(adaptor);
                }
            }
            return null;
        }
        finally
        {
        	if(col != null)
        	{
        		col.close();
        	}
        	// Timing is logged inside finally, so the duration is recorded for a found result, for
        	// a null result and for an exception alike.
        	if (logger.isDebugEnabled())
            	logger.debug("queryAdaptorConfiguration for adaptor[" + adaptorName + "] takes "+ (System.currentTimeMillis()-startTime) + " ms.");
        }
    }

    /**
     * Runs the same query as queryAdaptorConfiguration but reads only i_vstamp from the first row,
     * without loading the object. It returns -1 when no row matches, which a caller can compare
     * with a stored configuration's vstamp.
     */
    public static int queryAdaptorConfigurationVStamp(String adaptorName, String formId, IDfSession session) throws DfException
    {
        IDfCollection col = null;
        try
        {
            IDfQuery query = new DfQuery();
            if(adaptorName.startsWith("."))
            {
                IDctmForm form = (IDctmForm) session.getObject(new DfId(formId));
                String schemaId = form.getSchemaId().getId();
                query.setDQL(generatePrivateAdaptorQuery(adaptorName, formId, schemaId));
            }
            else
            {
                query.setDQL(generatePublicAdaptorQuery(adaptorName));
            }
            col = query.execute(session, IDfQuery.DF_READ_QUERY);
            if(col != null && col.next())
            {
                return col.getInt("i_vstamp");
            }
            return -1;
        }
        finally
        {
            if(col != null)
            {
                col.close();
            }
        }
    }

    /**
     * Copies the map's values into an array in the map's iteration order and discards the keys. An
     * empty map gives an empty array.
     */
    public static IAdaptorParameterInfo[] getInputParameters(Map<String, IAdaptorParameterInfo> paramsMap)
    {
        List<IAdaptorParameterInfo> params = new ArrayList<IAdaptorParameterInfo>();
        for(IAdaptorParameterInfo pi : paramsMap.values())
        {
            params.add(pi);
        }
        return params.toArray(new IAdaptorParameterInfo[params.size()]);
    }

    /**
     * Any name not found verbatim in PRIMARY_TYPE_LIST counts as complex, including a misspelled
     * primitive or null, since equals(null) is false. For such a name, loadAdaptorConfiguration
     * looks for an element in the adaptor's schema instead of a built-in type.
     */
    public static boolean isComplexOutputType(String typeName)
    {
        boolean isComplexType = true;
        for(int i = 0; i < IDataConstants.PRIMARY_TYPE_LIST.length; i++)
        {
            if(IDataConstants.PRIMARY_TYPE_LIST[i].equals(typeName))
            {
                isComplexType = false;
                break;
            }
        }
        return isComplexType;
    }
}
