/*
 * Finds the media transformation profiles that apply to one repository object and source format.
 * getProfiles picks one of three query paths: an MTS-only path, a CTS path without filter
 * attributes, and a CTS path with filter attributes. Each path builds a DQL SELECT on
 * dm_media_profile, runs it read-only and loads each returned profile. A profile is kept when it
 * declares no types, or when one of its types is the object's own type or an ancestor of it, as
 * tested by isSubtypeOf. Both CTS paths also drop VirtualDocOnly profiles for non-virtual objects,
 * and whether filters are supported is cached per docbase in a static map.
 */
package com.seldevia.services.dam.impl.transform;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IProfileService;
import com.seldevia.services.dam.df.transform.IProfileType;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileService extends DfService implements IProfileService {

	private static final String PROFILES_FOLDER = "/System/Media Server/Profiles";
	
	/**
	 * Returns null when neither the CTS nor the MTS service is available, because mediaProfiles
	 * keeps its initial value. A DfException from any path is logged here and then rethrown to the
	 * caller.
	 */
	public IMediaProfile[] getProfiles(IDfSession dfSession, String sourceFormat,
			                           String sourceObjectId, String[] categories) throws DfException 
	{
        // A null or empty format is replaced by a placeholder literal, so the source_formats
        // comparison always has a value. Only profiles that list that placeholder among their
        // source formats then match.
        if ((sourceFormat == null) || (sourceFormat.length() == 0)) {
        	sourceFormat = "ANY_SRC_FORMAT";
        }
        
        IMediaProfile mediaProfiles[] = null;
        
        try {
            IDfClient client = DfClient.getLocalClient();
            // The CTS service is created through the local client, using the session's own
            // manager.
            ICTSService ctsService = (ICTSService)client.newService(ICTSService.class.getName(), dfSession.getSessionManager());            

            // CTS is checked first, and MTS is only consulted when CTS is unavailable.
            if (!ctsService.isCTSServiceAvailable(dfSession)) {
                if (ctsService.isMTSServiceAvailable(dfSession)) {
                   mediaProfiles = getMTSProfiles(dfSession, sourceFormat, sourceObjectId);
                }
            }
            else if (!isProfileFilterSupported(dfSession)) {
               // Filter support needs both the filter_names attribute and a CTS instance reporting
               // major version 6 or later.
               mediaProfiles = getCTSProfiles(dfSession, sourceFormat, sourceObjectId, categories);
            }
            else {
            	mediaProfiles = getCTSProfilesByFilters(dfSession, sourceFormat, sourceObjectId, categories);
            }
            
            return mediaProfiles;
            
        }
        catch (DfException ex) {
           DfLogger.error(this, "Failed to get profiles", null, ex); 
           throw ex;
        }
    }

    /**
     * Get the MTS profiles
     */
    private IMediaProfile[] getMTSProfiles(IDfSession dfSession, String sourceFormat, String sourceObjectId) throws DfException {
        // The MTS query is limited to the profiles folder and the source format. Categories are
        // not used here, and no virtual-document check is made.
        IDfCollection coll = null;
        try {
            ArrayList list = new ArrayList();
            
            StringBuffer sb = new StringBuffer();
            String objectType = null;

            sb.append("select distinct r_object_id, source_formats from dm_media_profile ");
            sb.append("where folder('").append("/System/Media Server/Profiles").append("') ");
            // Single quotes are doubled, so a format written O'x is sent as 'O''x'.
            sb.append("and any source_formats = '").append(escapeDqlString(sourceFormat)).append("'");

            IDfQuery query = new DfQuery();
            query.setDQL(sb.toString());
            coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);

            while (coll.next()) {

                String profileId =  coll.getString("r_object_id");
                // Each row is loaded as a full object and cast, on the assumption that the query
                // only returns media profiles.
                IMediaProfile mp = (IMediaProfile) dfSession.getObject(new DfId(profileId));

                // obsolete MTS profile, skip it
                IProfileType types[];
                // A profile whose types cannot be read is logged and skipped, so one bad profile
                // does not fail the whole lookup.
                try {
                    types = mp.getTypes();
                } catch (DfException dfe) {
                    DfLogger.error(this, dfe.getMessage(), null, null);
                    continue;
                }

                // A null types array means the profile applies to objects of any type.
                if (types == null) {
                    list.add(mp);
                    continue;
                }

                // The object's type is resolved lazily and only once. In this path sourceObjectId
                // is read only when a typed profile turns up.
                if (objectType == null) {
                    IDfPersistentObject sysObj = dfSession.getObject(new DfId(sourceObjectId));
                    objectType = sysObj.getType().getName();
                }

                // The loop stops at the first supported type that matches, so each profile is
                // added at most once.
                for (IProfileType iType : types) {
                    String strSupportedBaseType = iType.getType();
                    
                    if (isSubtypeOf(dfSession, objectType, strSupportedBaseType)) {
                        list.add(mp);
                        break;
                    }
                }                
            }            

            // Returns an empty array, not null, when no row matches.
            return (IMediaProfile[]) list.toArray(new IMediaProfile[list.size()]);
        } 
        finally {
            // The collection is closed whether the loop finishes or throws.
            if (coll != null) {
               coll.close();
            }
        }
    }


    /**
     * Get the CTS Profiles
     */    
    private IMediaProfile[] getCTSProfiles(IDfSession dfSession, String sourceFormat,
                                           String sourceObjectId, String[] categories) throws DfException 
    {
        IDfCollection coll = null;

        try {
            IDfSysObject sysObj = (IDfSysObject)dfSession.getObject(new DfId(sourceObjectId));
            ArrayList list = new ArrayList();
            StringBuffer sb = new StringBuffer();
            String objectType = null;

            // Each category adds its own ANY a_extended_properties predicate, joined with AND, so
            // a profile must carry all of them. For {"Public","MTS"} the clause reads ANY
            // a_extended_properties='Public' AND ANY a_extended_properties='MTS'.
            sb.append("SELECT DISTINCT r_object_id, source_formats FROM dm_media_profile WHERE ");

            if ((categories!= null) && (categories.length > 0)) {
                for (int i = 0; i < categories.length; i++) {
                    if (i > 0) {
                    	sb.append(" AND ");
                    }

                    sb.append("ANY ");
                    sb.append("a_extended_properties").append("='").append(escapeDqlString(categories[i])).append("'");
                }
            }

            // An empty content type means the object has no content. A virtual document is then
            // matched through the VirtualDocOnly property instead of by source format.
            String strContentType = sysObj.getContentType();

            if ((strContentType == null) || (strContentType.length() == 0)) {
                if (sysObj.isVirtualDocument()) {
                    // " AND " is written only when category predicates come before it. Otherwise
                    // the predicate follows WHERE directly.
                    if ((categories!= null) && (categories.length > 0)) {
                        sb.append(" AND ").append("ANY ");
                    } else {
                    	sb.append(" ANY ");
                    }
                    sb.append("a_extended_properties").append("='").append("VirtualDocOnly").append("'");
                } else {
                     if ((categories!= null) && (categories.length > 0)) {
                        sb.append(" AND ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                     } else {
                        sb.append(" ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                     }
                }
            } else {
                if ((categories!= null) && (categories.length > 0)) {
                    sb.append(" AND ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                } else {
                    sb.append(" ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                }
            }

            IDfQuery query = new DfQuery();
            query.setDQL(sb.toString());
            coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);

            while (coll.next()) {

                String profileId =  coll.getString("r_object_id");
                IMediaProfile mp = (IMediaProfile) dfSession.getObject(new DfId(profileId));

                // obsolete MTS profile, skip it
                IProfileType types[];
                try {
                    types = mp.getTypes();
                } catch (DfException dfe) {
                    DfLogger.error(this, dfe.getMessage(), null, null);
                    continue;
                }

                if (types == null) {
                    // The contains check keeps a profile from being listed twice if the query
                    // returns it on more than one row.
                    if (!list.contains(mp)) {
                        // Virtual documents accept every profile, while other objects reject any
                        // profile marked VirtualDocOnly.
                        if (sysObj.isVirtualDocument() || allowedForNonVirtualDoc(mp)) {
                           list.add(mp);
                        }
                    }
                    continue;
                }

                objectType = sysObj.getType().getName();

                for (IProfileType iType : types) {
                    String strSupportedBaseType = iType.getType();
                    
                    // The break after the first matching type stops further checks of the same
                    // profile.
                    if (isSubtypeOf(dfSession, objectType, strSupportedBaseType)) {
                        if (!list.contains(mp)) {
                            if (sysObj.isVirtualDocument() || allowedForNonVirtualDoc(mp)) {
                                list.add(mp);
                            }
                        }
                        break;
                    }
                }
            }
            
            return (IMediaProfile[])list.toArray(new IMediaProfile[list.size()]);

        }
        catch (DfException e) {
            // Logged here as well as by getProfiles, then rethrown.
            DfLogger.error(this, "Failed to get CTS profiles", null, e); 
            throw e;
        }
        finally {
        	if (coll != null) {
        		coll.close();
        	}
        }
    }
    
    /**
     * Get the CTS Profiles (using Filters)
     */
    private IMediaProfile[] getCTSProfilesByFilters(IDfSession dfSession, String sourceFormat,
                                                    String sourceObjectId, String[] categories) throws DfException 
    {
        IDfCollection coll = null;
        
        try {
            IDfSysObject sysObj = (IDfSysObject)dfSession.getObject(new DfId(sourceObjectId));
            ArrayList list = new ArrayList();
            StringBuffer sb = new StringBuffer();
            String objectType = null;
            
            sb.append("SELECT DISTINCT r_object_id, source_formats FROM dm_media_profile WHERE ");

            if ((categories!= null) && (categories.length > 0)) {
                for (int i = 0; i < categories.length; i++) {
                    if (i > 0) {
                    	sb.append(" AND ");
                    }

                    // Categories become filter_names/filter_values predicates instead of
                    // a_extended_properties tests.
                    sb.append(categoryToWhereClaus(categories[i]));
                }
            }

            String strContentType = sysObj.getContentType();
            if ((strContentType == null) || (strContentType.length() == 0)) {
                if (sysObj.isVirtualDocument()) {
                    if ((categories!= null) && (categories.length > 0)) {
                        sb.append(" AND ");
                    }

                    // With no categories this yields WHERE ANY (filter_names='VirtualDocOnly' AND
                    // filter_values='VirtualDocOnly').
                    sb.append(categoryToWhereClaus("VirtualDocOnly"));
                } else {
                     if ((categories!= null) && (categories.length > 0)) {
                        sb.append(" AND ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                     } else {
                        sb.append(" ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                     }
                }
            }
            else {
                if ((categories!= null) && (categories.length > 0)) {
                    sb.append(" AND ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                } else {
                    sb.append(" ANY source_formats='").append(escapeDqlString(sourceFormat)).append("'");
                }
            }
            
            IDfQuery query = new DfQuery();
            query.setDQL(sb.toString());
            coll = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
            
            while (coll.next()) {              
                String profileId = coll.getString("r_object_id");
                IMediaProfile mp = (IMediaProfile) dfSession.getObject(new DfId(profileId));
            	
            	// obsolete MTS profile, skip it
                IProfileType types[];
            	try {
            		types = mp.getTypes();
            	} catch (DfException dfe) {
            		DfLogger.error(this, dfe.getMessage(), null, null);
            		continue;
            	}

            	if (types == null) {
            		if (!list.contains(mp)) {
            			if (sysObj.isVirtualDocument() || allowedForNonVirtualDoc(mp)) {
            				list.add(mp);
            			}
            		}
            		continue;
            	}

            	// The object's type name is cached after the first typed profile, so it is read at
            	// most once per call.
            	if (objectType == null) {
            		objectType = sysObj.getType().getName();
            	}
            	
            	for (IProfileType iType : types) {
            		String strSupportedBaseType = iType.getType();
                    
            		if (isSubtypeOf(dfSession, objectType, strSupportedBaseType)) {
            			if (!list.contains(mp)) {
            				if (sysObj.isVirtualDocument() || allowedForNonVirtualDoc(mp)) {
            					list.add(mp);
            				}
            			}   
            			break;
            		}
            	}
            }
            
            return (IMediaProfile[]) list.toArray(new IMediaProfile[list.size()]);         
        }
        finally {
        	if (coll != null) {
        		coll.close();
        	}
        }        
    }


    /**
     * Returns whether the profile may be applied to a non-virtual document.
     */
    private boolean allowedForNonVirtualDoc(IMediaProfile mp) throws DfException 
    {
        // Stays true unless the VirtualDocOnly marker is found in a_extended_properties or
        // filter_names. Each loop condition stops at the first hit.
        boolean bAllowedForNonVirtualDoc = true;

        // check the extended properties first
        int nValueCount = mp.getValueCount("a_extended_properties");
        for (int i=0;i<nValueCount && bAllowedForNonVirtualDoc;i++) {
            if ("VirtualDocOnly".equals(mp.getRepeatingString("a_extended_properties", i))) {
                bAllowedForNonVirtualDoc = false;
            }
        }
        
        if (bAllowedForNonVirtualDoc) {
            // filter_names only exists on types that support profile filters
            boolean d6Type = mp.getSession().getType("dm_media_profile").findTypeAttrIndex("filter_names") >= 0;
            // findTypeAttrIndex gives a negative index when the type lacks the attribute, so
            // filter_names is only read when the type defines it.
            if (d6Type) {
                nValueCount = mp.getValueCount("filter_names");
                for (int i=0;i<nValueCount && bAllowedForNonVirtualDoc;i++) {
                	if ("VirtualDocOnly".equals(mp.getRepeatingString("filter_names", i))) {
                		bAllowedForNonVirtualDoc = false;
                	}
                }
            }
        }
        return bAllowedForNonVirtualDoc;
    }

    /**
     * Walks upward from strType through getSuperType until a name equals strSupertype or the chain
     * ends. For type A with supertype B, isSubtypeOf(A, B) and isSubtypeOf(A, A) are true, while
     * isSubtypeOf(B, A) is false. Empty or null names throw IllegalArgumentException before the
     * repository is asked anything.
     */
    public static boolean isSubtypeOf(IDfSession dfSession, String strType, String strSupertype) throws DfException {
        if ((strType == null) || (strType.length() == 0)) {
            throw new IllegalArgumentException("Invalid type specified!");
        }
                
        if ((strSupertype == null) || (strSupertype.length() == 0)) {
             throw new IllegalArgumentException("Invalid supertype specified!");
        }

        boolean bIsSubtypeOf = false;
        IDfType type = dfSession.getType(strType);

        // Walk the supertype hierarchy, stop when found a match or no more supertype
        while ((type != null) && (!bIsSubtypeOf)) {
            if (type.getName().equals(strSupertype)) {
                bIsSubtypeOf = true;
                break;
            }
            type = type.getSuperType();
        }

        return bIsSubtypeOf;
    }


    /**
     * Maps a known category to its filter group name and returns null for any other value. For
     * example, "Hidden" gives "Visibility", "ADTS" gives "CTSProduct", and VirtualDocOnly and
     * Collection map to themselves.
     */
    public static String getFilterNameForCategory(String category) {
        String filterName = null;

        if ("Public".equals(category) || "System".equals(category) || "Hidden".equals(category)) {
            filterName = "Visibility";
        } else if ("MTS".equals(category) || "ADTS".equals(category)) {
            filterName = "CTSProduct";
        } else if ("VirtualDocOnly".equals(category)) {
        	filterName = "VirtualDocOnly";
        } else if ("Collection".equals(category)) {
        	filterName = "Collection";
        }
        return filterName;
    }


    /**
     * A known category yields a paired test grouped under one ANY, so the name and value
     * conditions are evaluated together. "Public" gives ANY (filter_names='Visibility' AND
     * filter_values='Public'), while an unknown "Foo" gives ANY filter_values='Foo'. The filter
     * name comes from a fixed set, so only the category is escaped.
     */
    protected String categoryToWhereClaus(String category) {
        String filterName = getFilterNameForCategory(category);
        StringBuffer sb = new StringBuffer();

        if (filterName != null) {
            sb.append("ANY (");
            sb.append("filter_names").append("='").append(filterName).append("'");
            sb.append(" AND ");
            sb.append("filter_values").append("='").append(escapeDqlString(category)).append("'");
            sb.append(")");
        } else {
        	sb.append("ANY ").append("filter_values").append("='").append(escapeDqlString(category)).append("'");
        }
        return sb.toString();
    }

    // Doubles single quotes so the value stays inside a quoted DQL literal
    private static String escapeDqlString(String value) {
        // A null value is returned as null, and StringBuffer.append then writes it as the text
        // null.
        return (value == null) ? null : value.replace("'", "''");
    }

    /**
     * Computes the answer once per docbase name and caches it, whether it comes out true or false.
     * The cache lookup and the later store are separate synchronized blocks on the same map.
     */
    protected boolean isProfileFilterSupported(IDfSession session) throws DfException 
    {
        Boolean filterSupported = null; 

        // The value is cached per docbase
        synchronized (s_ctsVersions) {
           filterSupported = (Boolean)s_ctsVersions.get(session.getDocbaseName());
        }   

        if (filterSupported == null) {

            // Determine if the dm_media_profile filter attributes are supported yet
            // get the cts_version to find if the repeating values have been populated

            boolean supportedCTS = false;

            // Types without a filter_names attribute yield false without querying
            // cts_instance_info.
            if (session.getType("dm_media_profile").findTypeAttrIndex("filter_names") >= 0) {
                IDfCollection coll = null;
                IDfQuery query = new DfQuery();
                
                query.setDQL("SELECT cts_version FROM cts_instance_info");

                try {
                    coll =  query.execute(session, IDfQuery.DF_READ_QUERY);
                    // Stops at the first instance whose major version is 6 or more. "6.5" splits
                    // at index 1 to give 6 and sets the flag, "5.3" gives 5 and does not, and "7"
                    // with no dot is parsed whole.
                    while (coll.next() && !supportedCTS) {
                        String version = coll.getString("cts_version");
                        int index = version.indexOf('.');

                        String majorVersion = (index >= 0) ?  version.substring(0, index): version;
                        try {
                            int major = Integer.parseInt(majorVersion);

                            if (major >= 6) {
                               supportedCTS = true;
                            }
                        }
                        catch (Exception e) {
                            System.out.println("isProfileFilterSupported: version parsing error (" + version + ") - " + e.toString());
                        }
                    }
                }
                catch (Exception e) {
                    System.out.println("isProfileFilterSupported: Error - " + e.toString());
                }
                finally {
                    if (coll != null) coll.close();
                }
            }

            filterSupported = (supportedCTS)? Boolean.TRUE : Boolean.FALSE;
            synchronized (s_ctsVersions) {
                s_ctsVersions.put(session.getDocbaseName(), filterSupported);
            }
        }    

        return filterSupported.booleanValue();

    }

	/**
	 * Identity methods for the service framework; isCompatible accepts any requested version
	 * string.
	 */
	public String getName() {return "Profile Service";}
	public String getVersion() {return "6.0";}
	public String getVendorString() {return "(c) Copyright Sample Vendor Ltd. 2004-2007.  All Rights reserved.";}
	public boolean isCompatible(String s) {return true;}
	
	/**
	 * Shared by all instances and keyed by docbase name, so each repository is probed separately.
	 * Every access synchronizes on the map itself.
	 */
	private static HashMap<String, Boolean> s_ctsVersions = new HashMap<String, Boolean>();
}
