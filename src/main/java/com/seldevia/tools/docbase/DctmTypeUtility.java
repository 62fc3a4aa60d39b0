/*
 * Reads attribute metadata for a repository type with DQL queries and wraps each attribute in a
 * DctmAttrWrapper. Every public getDctmAttributes variant passes a reserved-attribute table and
 * flags to one private recursive worker. The worker reads the type's dm_type rows, marks each
 * attribute readonly or reserved, filters them, adds data dictionary details through
 * getDDAttrInfo, and can recurse into the super type. getAspectAttributes adds aspect attributes
 * to a map the caller supplies. The two public static reserved tables are shared by all callers
 * and are filled once, when the class loads.
 */
package com.seldevia.tools.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  This utility class provides services for retrieving various type dependent attribute information, 
 * such as type attributes, aspect type attributes, etc. etc.
 *
 */
public class DctmTypeUtility
{
    /** Static variable for the only DctmTypeUtility instance */
    private static DctmTypeUtility instance;
    
    /**
     * Returns the only utility object.
     * 
     * @return the DctmTypeUtility singleton object.
     */
    public static synchronized DctmTypeUtility getInstance()
    {
        // Is an instantiation necessary?
        if(instance == null)
            // Instantiate the singleton utility object.
            instance = new DctmTypeUtility();
        // Return the utility object.
        return instance;
    }
    
    /**
     * Prevents the parameterless constructor from being used outside of this object.
     */
    DctmTypeUtility() {
    }
    
    /**
     * 
     * @param session
     * @param docbaseType
     * @param checkInherited
     * @param skipReservedAttributes
     *            skipping reserved attributes
     * @param skipReadonlyAttributes
     *            skipping readonly attributes, it will also skip reserved values, too
     * @return map of type names to maps of attribute names and attribute type information -- (attributeName,attribute_info_object)
     */
    public Map<String,Map<String,DctmAttrWrapper>> getDctmAttributesForDataModel(IDfSession session,
            String docbaseType, boolean checkInherited, boolean skipReservedAttributes, boolean skipReadonlyAttributes,
            boolean attributeSorted) throws DfException {
        // Uses the data-model table, whose dm_sysobject list also reserves r_object_id and
        // object_name, and always passes withSysObject as false, so inheritance checking can walk
        // up the super-type chain.
        return getDctmAttributes(session, docbaseType, null, null, checkInherited, skipReservedAttributes,
                skipReadonlyAttributes, attributeSorted, false, m_reservedAttrsForDataModel);
    }
    
    /**
     * Same as the data-model variant but uses the storage-mapping table and passes withSysObject
     * through.
     */
    public Map<String,Map<String,DctmAttrWrapper>> getDctmAttributesFilterLWAttribute(IDfSession session,
            String docbaseType, boolean checkInherited, boolean skipReservedAttributes, boolean skipReadonlyAttributes,
            boolean withSysObject, boolean attributeSorted) throws DfException {
        // With withSysObject true, the worker does not recurse into super types; the result gets a
        // dm_sysobject entry holding r_object_id.
        return getDctmAttributes(session, docbaseType, null, null, checkInherited, skipReservedAttributes,
                skipReadonlyAttributes, attributeSorted, withSysObject, m_reservedAttrsForStorageMapping);
    }
    
    public Map<String,Map<String,DctmAttrWrapper>> getDctmAttributes(IDfSession session, 
    		String docbaseType, boolean checkInherited, boolean skipReservedAttributes, boolean skipReadonlyAttributes,
    		boolean attributeSorted) throws DfException
    {
    	// No policy id or state name is passed, so getDDAttrInfo reads only the default
    	// business-policy rows.
    	return getDctmAttributes(session, docbaseType, null,null, checkInherited, skipReservedAttributes, skipReadonlyAttributes, attributeSorted, false, m_reservedAttrsForStorageMapping);
    }
    
    /**
     * Adds to attrs one wrapper per non-reserved attribute of each aspect that applies to
     * docbaseType, keyed "aspect.attribute", and returns that same map.
     */
    public Map<String,DctmAttrWrapper> getAspectAttributes(IDfSession session, Map<String,DctmAttrWrapper> attrs,
            String docbaseType) throws DfException
    {
        IDfCollection resultCollection = null, contentCollection = null;
        String aspectName, attrDefName, attrName, fullName;
        // Picks aspects that either list no non-empty target type or list docbaseType among their
        // targets; each row also gives the name of the type that holds the aspect's attribute
        // definitions.
        String query = "select distinct object_name,i_attr_def from dmc_aspect_type where " +
            "not any target_object_type is not nullstring or any target_object_type='" +
            DfUtil.escapeQuotedString(docbaseType) + "'";
        
        try {
            IDfQuery dfQuery = new DfQuery(query);
            resultCollection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
            dfQuery.setDQL(query);
            
            while (resultCollection.next()) {
                aspectName = resultCollection.getString("object_name");
                // i_attr_def is a type name; its dm_type row lists the aspect's attributes as
                // parallel repeating values.
                attrDefName = resultCollection.getString("i_attr_def");
                // attribute definition type
                dfQuery.setDQL("select attr_name,attr_length,attr_repeating,attr_restriction,attr_type," +
                    "super_name from dm_type where name = '" + DfUtil.escapeQuotedString(attrDefName) + "'");
                // execute query
                contentCollection = dfQuery.execute(session, IDfQuery.DF_READ_QUERY);
                // loop thru each attribute
                while (contentCollection.next()) {
                    // loop each value of attr_name
                    for(int i = 0, iCount = contentCollection.getValueCount("attr_name"); i < iCount; i++) {
                        // attr_name, attr_type, attr_repeating and attr_length are repeating
                        // columns read at the same index i, so position i describes a single
                        // attribute.
                        attrName = contentCollection.getRepeatingString("attr_name", i);
                        if (!m_reservedAttrsForAspects.contains(attrName)) {
                            // For example, aspect "my_aspect" with attribute "code" gives the key
                            // "my_aspect.code"; a later duplicate key overwrites the earlier
                            // wrapper.
                            fullName = aspectName + "." + attrName; 
                            int type = contentCollection.getRepeatingInt("attr_type", i);
                            boolean isRepeatingAttr = contentCollection.getRepeatingBoolean("attr_repeating", i);
                            int attrLength = contentCollection.getRepeatingInt("attr_length", i);
                            // super_name is single-valued, so every attribute of one aspect gets
                            // the same inherited flag.
                            boolean isInherited = contentCollection.getString("super_name")!=null&&contentCollection.getString("super_name").length()>0;
                            // Aspect attributes are never marked reserved or readonly, whatever
                            // their name prefix.
                            DctmAttrWrapper attr = new DctmAttrWrapper(fullName, type, isRepeatingAttr, attrLength, isInherited);
                            attr.setReserved(false);
                            attr.setReadonly(false);
                            attrs.put(fullName, attr);
                        }
                    }
                }
                
                // Closed once per aspect, so at most one inner collection is open at a time; the
                // finally block handles the collections still open when an exception ends the
                // loop.
                contentCollection.close();
            }
            
        } finally {
            // releasing resources
            if (resultCollection != null)
                resultCollection.close();
            if (contentCollection != null)
                contentCollection.close();
        }
        
        return attrs;
    }

    /**
     * 
     * @param session
     * @param docbaseType
     * @param checkInherited
     * @param skipReservedAttributes
     *            skipping reserved attributes
     * @param skipReadonlyAttributes
     *            skipping readonly attributes, it will also skip reserved values, too
     * @return map of type names to maps of attribute names and attribute type information -- (attributeName,attribute_info_object)
     */
    public Map<String,Map<String,DctmAttrWrapper>> getDctmAttributes(IDfSession session, 
    		String docbaseType, String policyId, String stateName, boolean checkInherited, boolean skipReservedAttributes, boolean skipReadonlyAttributes,
    		boolean attributeSorted) throws DfException
    {
    	// Public entry that lets callers pass a business policy id and state name, which select
    	// the object-specific data dictionary rows.
    	return getDctmAttributes(session, docbaseType, policyId,stateName, checkInherited, skipReservedAttributes, skipReadonlyAttributes, attributeSorted, false,m_reservedAttrsForStorageMapping);
    }    

    /**
     * Recursive worker; reserverAttrs maps a type name to the attribute names treated as reserved
     * for that type.
     */
    private Map<String,Map<String,DctmAttrWrapper>> getDctmAttributes(IDfSession session, String docbaseType, String policyId, String stateName,
    		boolean checkInherited, boolean skipReservedAttributes, boolean skipReadonlyAttributes, boolean attributeSorted,
    		boolean withSysObject, Map<String,List<String>> reserverAttrs) throws DfException
    {
        // Insertion order matters: super-type entries are added first and this type's entry last,
        // so the map runs from the topmost ancestor down to docbaseType.
        Map<String,Map<String,DctmAttrWrapper>> totalAttributes    = new LinkedHashMap<String,Map<String,DctmAttrWrapper>>();
        Map<String,DctmAttrWrapper> typeAttributes = null;
        // A sorted map orders attributes by name; otherwise they keep the i_position order of the
        // query.
        if(attributeSorted)
            typeAttributes = new TreeMap<String,DctmAttrWrapper>();
        else
            typeAttributes = new LinkedHashMap<String,DctmAttrWrapper>();
        String superName = null;
        
        List<String> applicationContainer = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        
        // Each result row describes one attribute; super_name and start_pos are read only from the
        // first row.
        String queryString = "SELECT i_position, super_name, start_pos, attr_count, attr_name, attr_length, attr_repeating, attr_type from dm_type" +
                             " WHERE name='" + DfUtil.escapeQuotedString(docbaseType) + "'" +
                             " ORDER BY i_position";

        IDfCollection collection = null;
        DfQuery query = new DfQuery();
        query.setDQL(queryString);
                
        // With inheritance checking, each recursion level handles one type, so only the reserved
        // list keyed exactly by docbaseType applies here.
        if(checkInherited)
        {
            if(reserverAttrs.containsKey(docbaseType))
                applicationContainer.addAll(reserverAttrs.get(docbaseType));
        }
        else
        {
            // Without inheritance checking, inherited attributes come back in this single pass, so
            // the lists of docbaseType and of every type it is a subtype of are merged; an unknown
            // type gets no reserved names.
            IDfType dfType = session.getType(docbaseType);
            if (dfType != null) {
	            Iterator<String> iter = reserverAttrs.keySet().iterator();
	            while(iter.hasNext())
	            {
	                String type = (String)iter.next();
	                if( docbaseType.equals(type)||dfType.isSubTypeOf(type))
	                    applicationContainer.addAll(reserverAttrs.get(type));
	            }
            }
        }
        
        try {
            collection = query.execute(session, IDfQuery.DF_READ_QUERY);
            // -1 is a sentinel marking that the first row has not been read yet.
            int iPosition = -1;
            int startPos = 0;

            while(collection.next())
            {
                if(iPosition==-1)
                {
                    startPos = collection.getInt("start_pos");
                    superName = collection.getString("super_name");
                    // start_pos is negated so it compares with i_position: with start_pos 3,
                    // startPos becomes -3; rows at -4 or lower count as the type's own and rows at
                    // -1 to -3 as inherited.
                    startPos = 0 - startPos;
                }
                iPosition = collection.getInt("i_position");
                // With inheritance checking, only the type's own rows are kept; without it, every
                // row is kept.
                if(iPosition < startPos || !checkInherited)
                {
                    String  attrName     = collection.getString("attr_name");
                    int     type         = collection.getInt("attr_type");
                    boolean isRepeatAttr = collection.getBoolean("attr_repeating");
                    int     attrLength   = collection.getInt("attr_length");
    
                    // The inherited flag uses the same boundary as the filter above, so it can
                    // only be true when inheritance checking is off.
                    DctmAttrWrapper attr = new DctmAttrWrapper(attrName, type, isRepeatAttr, attrLength, (iPosition >= startPos));

                    // Names starting with r_, a_ or i_ are readonly by convention; data dictionary
                    // info can add readonly later but never clears this.
                    boolean isReadonly = attrName.startsWith("r_") ||
                                         attrName.startsWith("a_") ||
                                         attrName.startsWith("i_");

                    attr.setReadonly(isReadonly);
                   
                    boolean isContainer = applicationContainer.contains(attrName);
                    attr.setReserved(isContainer);
                    
                    // skipReadonlyAttributes also drops reserved attributes, even ones that are
                    // not readonly.
                    if( (skipReservedAttributes&&attr.isReserved()) || 
                    		(skipReadonlyAttributes&&(attr.isReadonly() || attr.isReserved())))
                        continue;
                    
                    // Builds a quoted, comma-separated name list such as 'a','b' for the
                    // attributes kept.
                    if(sb.length()>0)
                        sb.append(",");
                    sb.append("'").append(attrName).append("'");
                    // A repeated attribute name replaces the earlier wrapper.
                    typeAttributes.put(attrName, attr);
                }
            }
        } finally{
            if(collection!=null)
                collection.close();
        }

        // The data dictionary lookup runs only when at least one attribute is kept, and it may
        // remove attributes that turn out to be readonly.
        if(!typeAttributes.isEmpty())
        	this.getDDAttrInfo(session, docbaseType, policyId, stateName, sb.toString(), typeAttributes,skipReadonlyAttributes);

        // The recursion passes no policy or state, so super types get only default dictionary
        // info; their entries enter the map before this type's.
        if(superName!=null && superName.length()!=0 && checkInherited && !withSysObject)
        {
            // collect the attributes of the super types as well
            totalAttributes.putAll(getDctmAttributes(session, superName, null, null, checkInherited, skipReservedAttributes,
                    skipReadonlyAttributes, attributeSorted, withSysObject, reserverAttrs));
        }
        else if(skipReadonlyAttributes == false)
    	{
            // Reached at the top of the chain, without inheritance checking, or with
            // withSysObject; when readonly attributes are wanted, adds r_object_id as a reserved,
            // readonly attribute with type code 3.
            String rObjectId = "r_object_id";
            // Flagged inherited only when the type has a super type.
            DctmAttrWrapper attr = new DctmAttrWrapper(rObjectId, 3, false, 0, (superName!=null&&superName.length()>0));
            attr.setReserved(true);
            if(sb.length()>0)
                sb.append(",");
            sb.append("'").append(rObjectId).append("'");
            typeAttributes.put(rObjectId, attr);
            attr.setReadonly(true);
    	}
        
        // When the branch above already added r_object_id, this is skipped, so with withSysObject
        // it runs only when readonly attributes are skipped.
        if(withSysObject&&!typeAttributes.containsKey("r_object_id"))
        {
            String rObjectId = "r_object_id";
            Map<String,DctmAttrWrapper> sysObjAttrs = null;
            if(attributeSorted)
            	sysObjAttrs = new TreeMap<String,DctmAttrWrapper>();
            else
            	sysObjAttrs = new LinkedHashMap<String,DctmAttrWrapper>();
            DctmAttrWrapper attr = new DctmAttrWrapper(rObjectId, 3, false, 0, true);
            attr.setReserved(true);
            if(sb.length()>0)
                sb.append(",");
            sb.append("'").append(rObjectId).append("'");
            sysObjAttrs.put(rObjectId, attr);
            attr.setReadonly(true);
            // Added before the type's own entry; if docbaseType is itself dm_sysobject, the put
            // below replaces this entry.
            totalAttributes.put("dm_sysobject",sysObjAttrs);
        }
        
        // Stored last, so the requested type is the final entry of the map.
        totalAttributes.put(docbaseType, typeAttributes);
        return  totalAttributes;
    }
    
    /**
     * Fills label, required, readonly, not-null and date format from dmi_dd_attr_info for the
     * attributes already in typeAttributes, and may remove entries from it.
     */
    public void getDDAttrInfo(IDfSession session,String docbaseType, String policyId, String stateName, String attributeList, 
    		Map<String,DctmAttrWrapper> typeAttributes, boolean skipReadonlyAttributes) throws DfException
    {
    	String queryString = "";
    	String policyString = "";
    	// Policy-and-state rows are used only when a policy id and a state name are both non-empty
    	// and the id differs from the literal used in the fallback filter; otherwise that fallback
    	// business_policy_id filter applies.
    	boolean useObjectSpecific = (policyId!=null&&policyId.length()>0&&(!"0000000000000000".equals(policyId))
    			&&stateName!=null&&stateName.length()>0);
    	if(!useObjectSpecific)
    		policyString = " AND business_policy_id='0000000000000000'";
    	else
    		policyString = " AND business_policy_id='" + DfUtil.escapeQuotedString(policyId) + "'"+" AND state_name='" + DfUtil.escapeQuotedString(stateName) + "'";
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("select label_text,read_only,attr_name,is_required,not_null,format_pattern");
    	// Rows are limited to the session's data dictionary locale and to attributes that are not
    	// hidden.
    	sb.append(" from dmi_dd_attr_info")
    	.append(" WHERE type_name ='").append(DfUtil.escapeQuotedString(docbaseType)).append("'")
    	.append(policyString)
    	.append(" AND nls_key = DM_SESSION_DD_LOCALE")
        .append(" AND is_hidden=false ");
    	
    	DfQuery query = new DfQuery();
    	query.setDQL(sb.toString());
    	IDfCollection collection = null;
    	
    	try{
    		collection = query.execute(session,IDfQuery.DF_READ_QUERY);
    		while(collection.next())
        	{
        		String attrName = collection.getString("attr_name");
        		// Rows for attributes already filtered out, or not in this map, are ignored.
        		if(!typeAttributes.containsKey(attrName))
        			continue;

        		DctmAttrWrapper attr = typeAttributes.get(attrName);
        		attr.setLabel(collection.getString("label_text"));
        		attr.setRequired(collection.getBoolean("is_required"));
        		// Dictionary readonly can only turn the flag on; a prefix-based readonly stays
        		// set.
        		if(!attr.isReadonly())
        			attr.setReadonly(collection.getBoolean("read_only"));
        		// Entries are removed from the map, not the collection being iterated, so the loop
        		// continues; the setters below then update an object no longer in the map.
        		if(skipReadonlyAttributes&&attr.isReadonly())
        		{
        			typeAttributes.remove(attrName);
        		}
        		
        		attr.setNotNull(collection.getBoolean("not_null"));

                // Only time attributes get a format, and an empty pattern leaves the existing one
                // in place.
                if(IDfType.DF_TIME==attr.getType())
                {
                    String format = collection.getString("format_pattern");
                    if(format != null && format.length() > 0)
                        attr.setDateFormat(format);
                }
        	}

    	}finally{
    		if(collection!=null)
    			collection.close();
    	}
    }
    
    /**
     * Attributes left out of aspect results; Arrays.asList gives a fixed-size list.
     */
    public static List<String> m_reservedAttrsForAspects = Arrays.asList(new String[]{
        "i_partition"
    });
    
    /**
     * Reserved names per type for storage mapping, used by the storage-mapping and plain
     * getDctmAttributes entries.
     */
    public static Map<String,List<String>> m_reservedAttrsForStorageMapping = new Hashtable<String,List<String>>();
    static{
        // Unlike the data-model list, this one does not contain r_object_id or object_name, so
        // they pass the reserved check.
        m_reservedAttrsForStorageMapping.put("dm_sysobject",Arrays.asList(new String[]{
            	"a_application_type","a_archive","a_category","a_compound_architecture","a_content_type","a_controlling_app",
            	"a_effective_date","a_effective_flag","a_effective_label","a_expiration_date","a_extended_properties",
            	"a_full_text","a_is_hidden","a_is_signed","a_is_template","a_last_review_date","a_link_resolved",
            	"a_publish_formats","a_retention_date","a_special_app","a_status","a_storage_type","acl_domain",
            	"acl_name","group_name","group_permit","i_antecedent_id","i_branch_cnt","i_cabinet_id","i_chronicle_id",
            	"i_contents_id","i_direct_dsc","i_folder_id","i_has_folder","i_is_deleted","i_is_reference",
            	"i_is_replica","i_latest_flag","i_reference_cnt","i_vstamp","i_retain_until","i_retainer_id","language_code",
            	"log_entry","owner_name","owner_permit","r_access_date","r_alias_set_id",
            	"r_assembled_from_id","r_component_label","r_composite_id","r_composite_label","r_content_size",
            	"r_creation_date","r_creator_name","r_current_state","r_frozen_flag","r_frzn_assembly_cnt",
            	"r_full_content_size","r_has_events","r_has_frzn_assembly","r_immutable_flag","r_is_public",
            	"r_is_virtual_doc","r_link_cnt","r_link_high_cnt","r_lock_date","r_lock_machine",
            	"r_lock_owner","r_modifier","r_modify_date","r_object_type","r_order_no","r_page_cnt",
            	"r_policy_id","r_resume_state","r_version_label","r_aspect_name","resolution_label","world_permit", "i_partition"
            }));
        
        // Each further key applies to that type and, without inheritance checking, to its subtypes
        // as well.
        m_reservedAttrsForStorageMapping.put("dm_xfm_instance", Arrays.asList(new String[]{
                "is_default"
            }));
        
        m_reservedAttrsForStorageMapping.put("dm_xfm_form", Arrays.asList(new String[]{
                "relationship_to_base", "definition_state", "description", "is_schema_validated"
            }));
        m_reservedAttrsForStorageMapping.put("dm_xfm_schema", Arrays.asList(new String[]{
                "storage_option", "storage_type", "data_model"
            }));
        
    }

    /**
     * Reserved names per type for the data-model entry; it matches the storage-mapping table
     * except for two extra dm_sysobject names.
     */
    public static Map<String,List<String>> m_reservedAttrsForDataModel = new Hashtable<String,List<String>>();
    static{
        // Also reserves r_object_id and object_name, so skipping reserved attributes drops them
        // from data-model results.
        m_reservedAttrsForDataModel.put("dm_sysobject",Arrays.asList(new String[]{
            	"a_application_type","a_archive","a_category","a_compound_architecture","a_content_type","a_controlling_app",
            	"a_effective_date","a_effective_flag","a_effective_label","a_expiration_date","a_extended_properties",
            	"a_full_text","a_is_hidden","a_is_signed","a_is_template","a_last_review_date","a_link_resolved",
            	"a_publish_formats","a_retention_date","a_special_app","a_status","a_storage_type","acl_domain",
            	"acl_name","group_name","group_permit","i_antecedent_id","i_branch_cnt","i_cabinet_id","i_chronicle_id",
            	"i_contents_id","i_direct_dsc","i_folder_id","i_has_folder","i_is_deleted","i_is_reference",
            	"i_is_replica","i_latest_flag","i_reference_cnt","i_vstamp","i_retain_until","i_retainer_id","language_code",
            	"log_entry","owner_name","owner_permit","r_access_date","r_alias_set_id",
            	"r_assembled_from_id","r_component_label","r_composite_id","r_composite_label","r_content_size",
            	"r_creation_date","r_creator_name","r_current_state","r_frozen_flag","r_frzn_assembly_cnt",
            	"r_full_content_size","r_has_events","r_has_frzn_assembly","r_immutable_flag","r_is_public",
            	"r_is_virtual_doc","r_link_cnt","r_link_high_cnt","r_lock_date","r_lock_machine",
            	"r_lock_owner","r_modifier","r_modify_date","r_object_id","r_object_type","r_order_no","r_page_cnt",
            	"r_policy_id","r_resume_state","r_version_label","r_aspect_name","resolution_label","world_permit",
                "object_name","i_partition"
            }));
        
        // The XForms type lists repeat those of the storage-mapping table.
        m_reservedAttrsForDataModel.put("dm_xfm_instance", Arrays.asList(new String[]{
                "is_default"
            }));
        
        m_reservedAttrsForDataModel.put("dm_xfm_form", Arrays.asList(new String[]{
                "relationship_to_base", "definition_state", "description", "is_schema_validated"
            }));
        m_reservedAttrsForDataModel.put("dm_xfm_schema", Arrays.asList(new String[]{
                "storage_option", "storage_type", "data_model"
            }));
        
    }
}
