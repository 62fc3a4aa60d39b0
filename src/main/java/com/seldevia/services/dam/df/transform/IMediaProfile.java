package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

/**
 * This interface is used to represent the dm_media_profile, dm_ppt_assembly
 * and dm_virtual_doc_profile objects inside the system.
 */
public interface IMediaProfile extends IDfSysObject, IDfBusinessObject, Serializable
{
	/**
	 * Category of the MTS profiles, used by the
	 * IProfileService.getProfiles(IDfSession, String, String, String[]) to
	 * retrieve the MTS profiles.
	 */
	final static String CATEGORY_MTS = "MTS";

	/**
	 * Category of the ADTS profiles, used by the
	 * IProfileService.getProfiles(IDfSession, String, String, String[]) to
	 * retrieve the ADTS profiles.
	 */
	final static String CATEGORY_ADTS = "ADTS";

	/**
	 * Category of the Presentation Assembly profiles, used by the
	 * IProfileService.getProfiles(IDfSession, String, String, String[]) to
	 * retrieve the ppt_assembly profiles.
	 */
	final static String CATEGORY_PPT_ASSEMBLY = "PPT Assembly";

	/**
	 * Category of the A/V MP profiles
	 */
	final static String CATEGORY_AV_MP = "A/V MP";

	/**
	 * Category of the system profiles
	 */
	final static String CATEGORY_SYSTEM = "System";

	/**
	 * Category of the public profiles
	 */
	final static String CATEGORY_PUBLIC = "Public";

	/**
	 * Category of the hidden profiles
	 */
	final static String CATEGORY_HIDDEN = "Hidden";

	/**
	 * Category of the collection profiles
	 */
	final static String CATEGORY_COLLECTION = "Collection";

	/**
	 * Category of the virtual document profiles
	 */
	final static String CATEGORY_VIRTUAL_DOCUMENT = "VirtualDocOnly";

	/**
	 * This is a special wildcard string that is used to specify any source
	 * format. When it is specified as sourceFormat, it will match any rendition
	 * regardless of its format.
	 */
	final static String ANY_SRC_FORMAT = "ANY_SRC_FORMAT";

	/**
	 * Name of the IDfType
	 */
	final static String TYPE_NAME = "dm_media_profile";
	
	/**
	 * Name of the attribute defining the filter names that are used for the profile<br>
	 * E.g. 'CTSProduct', 'AppProduct', 'XMLApp', 'Visibility'
	 */
	final static String ATTR_FILTER_NAMES = "filter_names";
	
	/**
	 * Name of the attribute defining the filter values that are used for the profile<br>
	 * E.g. 'cmis', 'webcap', 'CAP_2.0'
	 */
	final static String ATTR_FILTER_VALUES = "filter_values";

	/**
	 * Name of the filter that should be used for product filtering.<br>
	 * Possible values for this filter are: DCS, D2FS, ADTS, MTS, PPT assembler
	 * or CMIS/WebCAP server If the profile should be applicable to a specific
	 * server, the filter should be added to the object.
	 */
	final static String FILTER_CTS_PRODUCT = "CTSProduct";

	/**
	 * Name of the filter that should be used for client filtering.<br>
	 * If the profile should be applicable on any client, the filter should not
	 * be present. Examples of client products: C2, C2Config, AWS
	 */
	final static String FILTER_APP_PRODUCT = "AppProduct";

	/**
	 * Name of the filter that should be used for profile hiding in clients.<br>
	 * If the profile should be visible to all clients, the filter should not
	 * be present. Reserved values:
	 * <ul>
	 * <li>IMediaProfile.CATEGORY_PUBLIC
	 * <li>IMediaProfile.CATEGORY_HIDDEN
	 * </ul>
	 */
	final static String FILTER_VISIBILITY = "Visibility";

	/**
	 * Name of the filter that should be used for App filtering by their XML
	 * filters.<br>
	 * It defines to which products are rendtion requests bound to.<br>
	 * Reserved values are product names used by the CTS/APRES components:
	 * <ul>
	 * <li>DCS
	 * <li>D2FS
	 * <li>C2DM
	 * <li>C2 STANDALONE
	 * <li>AVReference
	 * <li>MTS (external)
	 * </ul>
	 */
	final static String FILTER_XML_APP = "XMLApp";
	
	/**
	 * Name of the filter that should be used for object type filtering by their XML
	 * filters.<br>
	 * If this filter is specified, the profile can only be used with objects of this type.<br>
	 * It can consist out of zero or more type names.
	 */
	final static String FILTER_OBJECT_TYPE = "ObjectType";
	
	/**
	 * Name of the filter that should be used for virtual document profile filtering by their XML
	 * filters.<br>
	 * If this filter is specified, the profile can only be used with a virtual document.<br>
	 * It can consist out of zero or more type names.
	 */
	final static String FILTER_VIRTUAL_DOCUMENT = "VirtualDocOnly";
	
	/**
	 * Name of the filter that should be used for profiles that should be ignored in case of rendition generation failure<br>
	 * When this filter is in present, in case the requested rendition of a document cannot be generated, the failure will not be shown to users/applications, instead the 
	 * rendition requested will be set as 'ignored'
	 */
	final static String FILTER_IGNORE_ON_ERROR = "IgnoreOnError";
	
	/**
	 * Name of the filter that should be used for collection profile filtering by their XML
	 * filters.<br>
	 * If this filter is specified, the profile can only used for objects that are collections<br>
	 */
	final static String FILTER_COLLECTION = "Collection";
	
	
	
	
	/**
	 * Returns an array of all the formats which this profile supports
	 * 
	 * @return an array of all the supported formats
	 */
	public IProfileFormat[] getFormats() throws DfException;

	/**
	 * Returns an array of all the parameters which this profile supports. The
	 * IProfileParameter objects are distinct and thread safe
	 * 
	 * @return the array of all the supported parameters
	 */
	public IProfileParameter[] getParameters() throws DfException;

	/**
	 * 
	 * @return the address to which the result of the request will be
	 *         mailed to.
	 */
	public String getNotifyResult() throws DfException;

	/**
	 * Supplies the value which will be set to the r_object_id and
	 * transform_request_no columns of the CTSTransformRequest
	 * 
	 * @return returns the name specified through the profile. NULL if none is
	 *         defined.
	 */
	public String getProfileNameAttr() throws DfException;
	
	
	/**
	 * This accessor declares DfException like the other profile accessors. A failed read therefore
	 * surfaces as an exception, not as a false result. Two literals are shared:
	 * CATEGORY_COLLECTION and FILTER_COLLECTION are both "Collection", and
	 * CATEGORY_VIRTUAL_DOCUMENT and FILTER_VIRTUAL_DOCUMENT are both "VirtualDocOnly". Changing
	 * the text of a category constant or a filter constant leaves it no longer equal to its
	 * counterpart.
	 */
	public boolean getRelatedObjectsOnly() throws DfException;

	/**
	 * Corresponds to the transform_name column in CTSTransformRequest table.
	 * 
	 * @return
	 * @throws DfException
	 */
	public String getTranscodeName() throws DfException;

	/**
	 * Corresponds to the label to which is assigned to the transcode name. E.g.
	 * for transform_name = Publish_Thumbnail_Bitmap the label could be
	 * "Publish Thumbnail Bitmap"
	 * 
	 * @return
	 * @throws DfException
	 */
	public String getTranscodelabel() throws DfException;

	/**
	 * No set of allowed values is given for this string. Do not assume it equals getTaskImpl or
	 * getTranscodeName, which are tied to named request columns above.
	 */
	public String getOperation() throws DfException;

	/**
	 * This value is used by CTS/APRES in the transform_enum_value
	 * 
	 * @return
	 */
	public String getTaskImpl() throws DfException;

	/**
	 * Returns the profiles children object.
	 * 
	 * @return
	 * @throws DfException
	 */
	public IProfileType[] getTypes() throws DfException;

	/**
	 * Gets the translatedobjectname of the profile object type
	 * 
	 * @return
	 * @throws DfException
	 */
	public String getProfileLabel() throws DfException;

	/**
	 * Gets the translatedobjectdescr of the profile object type
	 * 
	 * @return
	 * @throws DfException
	 */
	public String getProfileDescription() throws DfException;

	/**
	 * Validates if the mandatory attributes are inititalized.
	 * 
	 * @return
	 * @throws DfException
	 */
	public boolean isValid() throws DfException;
}
