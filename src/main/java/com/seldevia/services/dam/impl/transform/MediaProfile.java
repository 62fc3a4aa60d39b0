/*
 * Loads a media profile's XML content into cached arrays of formats, accepted object types and
 * transform parameters, and into profile-level strings, all exposed through lazy getters. The
 * first getter call on a null field triggers initFormats, initTypes or initParameters.
 * initParameters copies the content to a local file, may rewrite it with a language-specific XSLT
 * held in the repository, parses it with DOM, and passes the document to the overridable
 * parseParameters, which fills the protected fields. setObjectInfo then recomputes parameter
 * defaults for a given source object by running each parameter's DQL through evaluateParamDQL.
 * isValid checks whatever formats and parameters are already cached against the repository.
 */
package com.seldevia.services.dam.impl.transform;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.cts.impl.transform.ParameterDependencyImpl;
import com.seldevia.services.cts.impl.transform.ParameterListValueImpl;
import com.seldevia.services.cts.impl.transform.ParameterRangeImpl;
import com.seldevia.services.cts.impl.transform.ProfileFormatImpl;
import com.seldevia.services.cts.impl.transform.ProfileParameterImpl;
import com.seldevia.services.cts.impl.transform.ProfileTypeImpl;
import com.seldevia.services.cts.impl.transform.TransformationUtils;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IMediaProfileInternal;
import com.seldevia.services.dam.df.transform.IParameterDependency;
import com.seldevia.services.dam.df.transform.IParameterListValue;
import com.seldevia.services.dam.df.transform.IParameterRange;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.IProfileType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Encapsulates a media profile.
 * <p>
 * A media profile is typically defined in an xml that is a content.
 * This defines various parameters that can be used while using a profile.
 * This loads these parameters and provide an interface to get to these values.
 *
 */
public class MediaProfile extends DfSysObject implements IMediaProfile, IMediaProfileInternal
{
    /**
     * Returns an array of IProfileFormat objects representing the source formats
     * to target formats that this profile is capable of converting.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getFormats()
     */
    public IProfileFormat[] getFormats() throws DfException
    {
        // Two sources can fill m_formats. If initParameters has already run and the XML has a
        // non-empty Formats element, those pairs are kept and initFormats is skipped. If this
        // getter runs first, the pairs come from the repeating attributes, and a later
        // initParameters may still replace them with the XML pairs.
        if (m_formats == null)
            initFormats();

        return m_formats;
    }

    /**
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getSourceFormat()
     */
    public String getSourceFormat() throws DfException
    {
        // Only the three-argument setObjectInfo assigns this field, so the value stays null until
        // that call.
        return m_sourceFormat;
    }

    /**
     * Returns an array of IProfileType objects representing the source object types
     * accepted by this media profile. Returns NULL if any object type is accepted.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getTypes()
     */
    public IProfileType[] getTypes() throws DfException
    {
        // When the object is new, initParameters returns early and m_types stays null, so every
        // later call retries the load.
        if (m_types == null)
            initTypes();

        // An empty array, for example from a Types element with no Type children, is reported as
        // null, the same as "any type accepted".
        if ((m_types == null) || (m_types.length <= 0))
            return null;
        return m_types;
    }

    /**
     * Returns an array of IProfileParameter objects representing the transform 
     * parameters that can be passed to a profile.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getParameters()
     */
    public IProfileParameter[] getParameters() throws DfException
    {
        // Stays null for a new object, because initParameters returns before parsing anything;
        // each later call tries again.
        if (m_parameters == null)
            initParameters();

        return m_parameters;
    }

    /**
     * Returns a value indicating whether a result should be returned when
     * the transcoding attempt has finished.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getNotifyResult()
     */
    public String getNotifyResult() throws DfException
    {
        // All the profile-level getters below share m_parameters as their "loaded" flag, since
        // parseParameters fills these strings in the same pass that builds the parameter array.
        if (m_parameters == null)
            initParameters();

        return m_notifyResult;
    }

    /**
     * Returns the name of the profile as defined in the profile xml.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getProfileNameAttr()
     */
    public String getProfileNameAttr() throws DfException
    {
        // Returns null until the XML has been parsed, for example when the object is new.
        if (m_parameters == null)
            initParameters();

        return m_profileNameAttr;
    }

    /**
     * Returns a value indicating whether related objects are sourced for transformation.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getRelatedObjectsOnly()
     */
    public boolean getRelatedObjectsOnly() throws DfException
    {
        // The field starts as false and becomes true only when the Profile element's
        // related_objects_only attribute reads "true", ignoring case.
        if (m_parameters == null)
            initParameters();

        return m_relatedObjectsOnly;
    }

    /**
     * Returns the name of the transcoder that is defined for this profile.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getTranscodeName()
     */
    public String getTranscodeName() throws DfException
    {
        // Comes from the first Transcode element inside the first Transcodings element.
        if (m_parameters == null)
            initParameters();

        return m_transcodeName;
    }

    /**
     * Returns the label of the profile as defined in the profile xml.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getProfileLabel()
     */
    public String getProfileLabel() throws DfException
    {
        // Returns null until the XML has been parsed.
        if (m_parameters == null)
            initParameters();

        return m_profileLabel;
    }

    /**
     * Returns the description of the profile as defined in the profile xml.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getProfileDescription()
     */
    public String getProfileDescription() throws DfException
    {
        // Starts as an empty string rather than null, so callers get "" when nothing has been
        // loaded.
        if (m_parameters == null)
            initParameters();

        return m_profileDescription;
    }

    /**
     * Returns the transcode label as defined in the profile xml.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getTranscodelabel()
     */
    public String getTranscodelabel() throws DfException
    {
        // Comes from the label attribute of the first Transcode element.
        if (m_parameters == null)
            initParameters();

        return m_transcodelabel;
    }

    /**
     * Returns the operation defined in the xml to be used for transformation.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getOperation()
     */
    public String getOperation() throws DfException
    {
        // Returns null until the XML has been parsed.
        if (m_parameters == null)
            initParameters();

        return m_operation;
    }

    /**
     * Returns the taskImpl property from the xml.
     *
     * @see com.seldevia.services.dam.df.transform.IMediaProfile#getTaskImpl()
     */
    public String getTaskImpl() throws DfException
    {
        // Returns null until the XML has been parsed.
        if (m_parameters == null)
            initParameters();

        return m_taskImpl;
    }

    /**
     * Takes the accepted object types from the repository attribute src_object_type when the
     * dm_media_profile type defines it. Otherwise it leaves them to parseParameters, which reads
     * the Types element of the XML. The attribute route sets m_types before any parsing, so
     * parseParameters then keeps those types and ignores the XML.
     */
    private void initTypes() throws DfException
    {
        boolean bUseObjectTypeFiltering = false;
        try
        {
            // findTypeAttrIndex returns -1 when the type has no such attribute. A DfException from
            // the lookup is treated the same way, so a failing lookup falls back to the XML route
            // instead of propagating.
            bUseObjectTypeFiltering = (getSession().getType("dm_media_profile").findTypeAttrIndex(PROFILE_ATTR_SOURCE_TYPES) != -1);
        }
        catch (DfException dfe)
        {
            // do nothing- just means that we are not using object type filtering here
            DfLogger.debug(this, PROFILE_ATTR_SOURCE_TYPES + " property is not available", null, null);
        }
        if (bUseObjectTypeFiltering)
        {
            // if this property was there
            ArrayList<IProfileType> availableTypes = new ArrayList<IProfileType>();
            // use this as the source of the types
            int typeCount = getValueCount(PROFILE_ATTR_SOURCE_TYPES);
            // Null and empty entries are skipped. For example, the values ["a", "", "b"] produce
            // two profile types.
            for (int i = 0; i < typeCount; i++)
            {
                String typeName = getRepeatingString(PROFILE_ATTR_SOURCE_TYPES, i);
                if ((typeName != null) && (typeName.length() > 0))
                    availableTypes.add(new ProfileTypeImpl(typeName));
            }
            // This may be an empty array; getTypes turns an empty array into null.
            m_types = availableTypes.toArray(new IProfileType[availableTypes.size()]);
        }
        else
        {
            // This is not the case, then this info is in the profile file
            // that we get the parameter method and so use that thus.
            if (m_parameters == null)
                initParameters();
        }
    }

    /**
     * Pairs source_formats[i] with target_formats[i], using the number of target values as the
     * loop bound. For example, sources [s1, s2] and targets [t1, t2] give (s1→t1) and (s2→t2). An
     * index whose source string is null is skipped.
     */
    private void initFormats() throws DfException
    {
        // The loop is bounded only by the target count, so the source attribute is expected to
        // have at least as many values.
        int count = getValueCount(PROFILE_ATTR_TARGET_FORMATS);
        ArrayList<IProfileFormat> availableFormats = new ArrayList<IProfileFormat>();
        for (int i = 0; i < count; i++)
        {
            String mappedSourceFormat = getRepeatingString(PROFILE_ATTR_SOURCE_FORMATS, i);
            if (mappedSourceFormat != null)
            {
                String aFormatOutput = getRepeatingString(PROFILE_ATTR_TARGET_FORMATS, i);
                availableFormats.add(new ProfileFormatImpl(mappedSourceFormat, aFormatOutput));
            }
        }
        m_formats = availableFormats.toArray(new IProfileFormat[availableFormats.size()]);
    }

    /**
     * Gets the profile XML onto local disk, parses it and fills every profile field, then deletes
     * the local copies. When the CTS service is available, the content is exported under a
     * per-thread name. Otherwise it is fetched with getFile, and the repository DTD is written
     * next to it. Every failure surfaces as a DfException.
     */
    private void initParameters() throws DfException
    {
        File xmlFile = null;
        File dtdFile = null;
        try
        {
            // A new object has no stored content yet. Returning here leaves m_parameters null, so
            // getters retry on their next call.
            if (isNew())
                return;

            IDfClient client = DfClient.getLocalClient();
            // The service is created through the local client with this session's manager, so the
            // availability check below runs against the same repository.
            ICTSService ctsService = (ICTSService)client.newService(ICTSService.class.getName(), getSession().getSessionManager());
            String profileFileName;
            // when the CTS service is available, export the xml profile
            if (ctsService.isCTSServiceAvailable(getSession()))
            {
                // get the XML profile file
                IDfClientX clientX = new DfClientX();
                // An export operation is used here instead of getFile, and its file path is set
                // explicitly.
                IDfExportOperation operation = clientX.getExportOperation();
                IDfExportNode node = (IDfExportNode) operation.add(this);
                // The path is the export directory plus object name, the current thread's hash in
                // hex, and ".xml". Two threads exporting the same profile at once therefore write
                // different files, for example "Prof.1a2b.xml" and "Prof.3c4d.xml".
                node.setFilePath( clientX.getClientRegistry().getExportDirectory()+ File.separatorChar + getObjectName() + "." + Integer.toHexString(Thread.currentThread().hashCode()) + ".xml" );
                // On failure, executeOperation throws a DfException that joins all the operation
                // error messages.
                executeOperation(operation);
                // The path is read back from the node after execution, and that file is the one
                // checked, parsed and deleted.
                profileFileName = node.getFilePath();
                xmlFile = new File(profileFileName);
                if (!xmlFile.exists())
                    throw new DfException("File " + profileFileName + " doesn't exists.");
            }
            else
            {
                // this is the same based on the profile spec
                // get the xml profile file
                profileFileName = getFile(null);
                // This path is deleted in the finally block even though getFile chose its
                // location.
                xmlFile = new File(profileFileName);
                if (!xmlFile.exists())
                    throw new DfException("File " + profileFileName + " doesn't exists.");
                // get the DTD schema and extract it to the same folder
                IDfSysObject profileDTD = getProfileDTD(getSession());
                // Keeps the directory part including the trailing separator, for example
                // "/tmp/p/Prof.xml" becomes "/tmp/p/". The DTD is written there as
                // ProfileSchema.dtd, beside the XML file whose URI is set as the system id below.
                String profileDir = profileFileName.substring(0, profileFileName.lastIndexOf(File.separator) + 1);
                // getProfileDTD returns the first ProfileSchema.dtd found in the Profiles folder
                // of the repository.
                String dtdPath = profileDTD.getFile(profileDir + PROFILE_SCHEMA_DTD);
                dtdFile = new File(dtdPath);
                if (!dtdFile.exists())
                    throw new DfException("File " + dtdPath + " doesn't exists.");
            }

            // The language comes from the session manager's locale string. Only a non-empty value
            // not starting with "en" leads to an XSLT rewrite.
            String language = "";
            if (getSession() != null)
                language = getSession().getSessionManager().getLocale();
            
            String updatedProfileContent = null;
            // For example, "fr_FR" triggers updateProfile, while "en_US", "EN" or "" parse the
            // file unchanged. The prefix check is case-insensitive.
            if ((language != null) && (!language.equals("")) && (!language.toLowerCase().startsWith("en")))
            {
                // locale is not 'en', modify the xml file based upon the user's locale
                updatedProfileContent = updateProfile(profileFileName, getObjectName(),	language);
            }

            InputSource inputSource;
            // updatedProfileContent is null in three cases: English or empty locale, no matching
            // XSLT, or a failed transform. Each of these falls back to the untransformed file.
            if (updatedProfileContent == null)
            {
                inputSource = new InputSource(new FileInputStream(profileFileName));
                // The content is read as UTF-8 bytes from the file.
                inputSource.setEncoding("UTF-8");
                // The system id is the file's URI, which gives the parser a base for relative
                // references such as the DTD written beside it. The transformed-string path below
                // sets no system id.
                inputSource.setSystemId(xmlFile.toURI().toString());
            }
            else
            {
                StringReader sRdr = new StringReader(updatedProfileContent);
                // The XSLT output is already a Java string, so no encoding is set here.
                inputSource = new InputSource(sRdr);
            }
            // Parsing goes through initProfileFromXML, so a subclass override of parseParameters
            // applies on both paths.
            initProfileFromXML(inputSource);
        }
        catch (DfException e)
        {
            DfLogger.error(this, "Failed to initialize parameters", null, e);
            // DfExceptions are logged and rethrown unchanged.
            throw e;
        }
        catch (Exception ex)
        {
            // Parser and I/O exceptions may carry no message. In that case a message naming the
            // exception class and this object's name is built, and the exception is wrapped, so
            // callers only ever see DfException.
            String message = ex.getMessage();
            if (message == null)
            {
                StringBuffer sb = new StringBuffer();
                sb.append(ex.getClass().getName());
                sb.append(" while parsing the XML for media profile: ");
                sb.append(getObjectName());
                sb.append(". Invalid media profile content.");
                message = sb.toString();
            }
            DfLogger.error(this, message, null, ex);
            throw new DfException(message, ex);
        }
        finally
        {
            // Cleanup runs after success and after failure. Both local copies are removed if they
            // exist, and a failed delete is only logged at debug level, never thrown.
            if ((xmlFile != null) && (xmlFile.exists()) && (!xmlFile.delete()))
                DfLogger.debug(this, "Failed to delete " + xmlFile.getAbsolutePath(), null, null);
            if ((dtdFile != null) && (dtdFile.exists()) && (!dtdFile.delete()))
                DfLogger.debug(this, "Failed to delete " + dtdFile.getAbsolutePath(), null, null);
        }
    }

    /**
     * Parses the input source which is in the XML format.
     * Initialize all the parameters required by the media profile
     *
     * @param inputSource is an instance of the InputSource interface.
     */
    public void initProfileFromXML(InputSource inputSource) throws Exception
    {
        // A new factory is created on each call. External general and parameter entities are
        // switched off before the builder is made, so they apply to this parse.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve external entities declared in the profile content
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        // Throws parser or I/O exceptions to the caller. initParameters turns them into
        // DfException.
        Document document = docBuilder.parse(inputSource);
        // Passes the whole document to parseParameters, which subclasses may override to read
        // extra elements.
        parseParameters(document);
    }

    /**
     * This method provides a chance to the derived classes to customize the way the parameters
     * are parsed from the profile file.
     *
     * @param document is an instance of the org.w3c.dom.Document interface. Its object tree my be
     *        queried against using the DOM (Document Object Model) interface. This method may be
     *        overridden or extended.
     */
    protected void parseParameters(Document document) throws Exception
    {
        // Types are read from the XML only if initTypes has not already filled them from the
        // repository attribute.
        if (m_types == null)
        {
            // get all the types
            NodeList typesList = document.getElementsByTagName(TYPES_NODE);
            if (typesList != null)
            {
                NodeList typeList = null;
                int typeCount = 0;
                // Only the first Types element is used, and only its direct children named Type
                // count. Without a Types element typeCount stays 0, and m_types becomes an empty
                // array rather than staying null.
                if (typesList.item(0) != null)
                {
                    typeList = typesList.item(0).getChildNodes();
                    typeCount = typeList.getLength();
                }
                ArrayList<IProfileType> availableTypes = new ArrayList<IProfileType>();
                for (int i = 0; i < typeCount; i++)
                {
                    Node aType = typeList.item(i);
                    if (aType.getNodeName().equals(TYPE_NODE))
                    {
                        // Every Type element needs a name attribute. Without one getNamedItem
                        // returns null, the call throws, and initParameters reports invalid
                        // profile content.
                        String name = aType.getAttributes().getNamedItem(NAME_ATTR).getNodeValue();
                        IProfileType parameter = new ProfileTypeImpl(name);
                        availableTypes.add(parameter);
                    }
                }
                m_types = availableTypes.toArray(new IProfileType[availableTypes.size()]);
            }
        }

        // load the Profile attributes with its values.
        NodeList profileList = document.getElementsByTagName(PROFILE_NODE);
        if (profileList != null)
        {
            Element elmProfile = (Element) profileList.item(0);
            String attrValue;
            if ((attrValue = elmProfile.getAttribute(NAME_ATTR)) != null)
                m_profileNameAttr = attrValue;

            // Boolean.valueOf gives true only for "true" in any case. So "TRUE" is stored as
            // "true", and "yes" or a missing attribute (an empty string from getAttribute) is
            // stored as "false".
            if ((attrValue = elmProfile.getAttribute(NOTIFY_RESULT_ATTR)) != null)
                m_notifyResult = Boolean.valueOf(attrValue).toString();

            if ((attrValue = elmProfile.getAttribute(LABEL_ATTR)) != null)
                m_profileLabel = attrValue;

            if ((attrValue = elmProfile.getAttribute(DESCRIPTION_ATTR)) != null)
                m_profileDescription = attrValue;

            if ((attrValue = elmProfile.getAttribute(OPERATION_ATTR)) != null)
                m_operation = attrValue;

            if ((attrValue = elmProfile.getAttribute(TASK_IMPL_ATTR)) != null)
                m_taskImpl = attrValue;

            // Uses the same parsing rule as notify_result: only "true", ignoring case, sets the
            // flag.
            if ((attrValue = elmProfile.getAttribute(RELATED_OBJECTS_ONLY_ATTR)) != null)
                m_relatedObjectsOnly = Boolean.valueOf(attrValue);
        }

        // get all the formats
        NodeList formatsNodeList = document.getElementsByTagName(FORMATS_NODE);
        Element formatsNode = null;
        // Only the first Formats element is used. m_formats is replaced only if that element has
        // child nodes; whitespace text counts as a child. Otherwise the pairs read by initFormats,
        // if any, stay in place.
        if ((formatsNodeList != null) && (formatsNodeList.getLength() > 0))
            formatsNode = (Element) formatsNodeList.item(0);
        if ((formatsNode != null) && (formatsNode.hasChildNodes()))
        {
            // getElementsByTagName searches all descendants of the Formats element, not just its
            // direct children.
            NodeList formatPairs = formatsNode.getElementsByTagName(FORMAT_NODE);
            int formatPairsCount = formatPairs.getLength();
            ArrayList<IProfileFormat> availableFormats = new ArrayList<IProfileFormat>();
            for (int i = 0; i < formatPairsCount; i++)
            {
                Node format = formatPairs.item(i);
                Node sourceNode = format.getAttributes().getNamedItem(SOURCE_ATTR);
                Node targetNode = format.getAttributes().getNamedItem(TARGET_ATTR);
                String source = null, target = null;
                if (sourceNode != null)
                    source = sourceNode.getNodeValue();

                if (targetNode != null)
                    target = targetNode.getNodeValue();

                // A pair is kept only when both source and target are non-empty. For example,
                // <Format source="a"/> is dropped.
                if ((source != null) && (!source.equals("")) && (target != null) && (!target.equals("")))
                    availableFormats.add(new ProfileFormatImpl(source, target));
            }
            m_formats = availableFormats.toArray(new IProfileFormat[availableFormats.size()]);
        }

        // get all the parameters
        ArrayList<IProfileParameter> availableParameters = new ArrayList<IProfileParameter>();

        // The first Transcodings element is required. Only the first Transcode element inside it
        // provides the transcode name, label and parameters.
        NodeList transcodings = document.getElementsByTagName(TRANSCODINGS_NODE);
        NodeList transcodingNodeList = ((Element) transcodings.item(0)).getElementsByTagName(TRANSCODE_NODE);

        if ((transcodingNodeList != null) && (transcodingNodeList.getLength() > 0))
        {
            Element elmTransCoding = (Element) transcodingNodeList.item(0);

            String transcodeName = elmTransCoding.getAttribute(NAME_ATTR);
            if (transcodeName != null)
                m_transcodeName = transcodeName;

            String transcodeLabel = elmTransCoding.getAttribute(LABEL_ATTR);
            if (transcodeLabel != null)
                m_transcodelabel = transcodeLabel;

            // Only direct children of the Transcode element are scanned. Text, comments and other
            // elements are skipped by the name check below.
            NodeList parameters = elmTransCoding.getChildNodes();
            int parameterCount = parameters.getLength();
            // Both maps link a parameter to the name it depends on: another parameter's name in
            // the first map, a format name in the second.
            Map<IProfileParameter, String> dependentParameters = new HashMap<IProfileParameter, String>();
            Map<IProfileParameter, String> dependentFormats = new HashMap<IProfileParameter, String>();
            for (int i = 0; i < parameterCount; i++)
            {
                Node aParameter = parameters.item(i);
                if (aParameter.getNodeName().equals(PARAMETER_NODE))
                {
                    ProfileParameterImpl parameter = new ProfileParameterImpl();
                    parameter.setXmlFeeder(0);
                    // The name and label attributes are both required on every Parameter element;
                    // a missing one makes the lookup throw.
                    String name = aParameter.getAttributes().getNamedItem(NAME_ATTR).getNodeValue();
                    parameter.setParameterName(name);
                    String label = aParameter.getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();
                    parameter.setParameterLabel(label);

                    String defaultValue = null;
                    Node defaultValueNode = aParameter.getAttributes().getNamedItem(DEFAULT_ATTR);
                    if( defaultValueNode != null ) {
                    	// save the default value as specified in the xml
                    	defaultValue = defaultValueNode.getNodeValue();
                    	// A default made only of whitespace counts as absent. For example,
                    	// default="  " is stored as null.
                    	if( defaultValue != null && defaultValue.trim().length() == 0 ) {
                    		// For string type default value is set to empty string then
                    		// consider that default value is not present. 
                    		defaultValue = null;
                    	}
                    }
                    // This is the XML default; setObjectInfo may later replace it with a value
                    // computed by DQL.
                    parameter.setParameterDefaultValue(defaultValue);

                    String description = null;
                    Node descriptionNode = aParameter.getAttributes().getNamedItem(DESCRIPTION_ATTR);
                    if( descriptionNode != null ) {
                    	// save the description as specified in the xml
                    	description = descriptionNode.getNodeValue();
                    }
                    parameter.setParameterDescription(description);

                    String dataType = null;
                    Node dataTypeNode = aParameter.getAttributes().getNamedItem(DATATYPE_ATTR);
                    if( dataTypeNode != null ) {
                    	// save the data type as specified in the xml
                    	dataType = dataTypeNode.getNodeValue();
                    }
                    parameter.setParameterDataType(dataType);

                    // Only an isRequired value equal to "false", ignoring case, changes the flag.
                    // Any other value or a missing attribute leaves whatever ProfileParameterImpl
                    // starts with.
                    Node requiredNode = aParameter.getAttributes().getNamedItem(IS_REQUIRED_ATTR);
                    if( requiredNode != null ) {
                    	// save the isRequired value as specified in the xml
                    	String requiredStr = requiredNode.getNodeValue();
                    	if( "false".equalsIgnoreCase(requiredStr) ) {
                    		parameter.setRequired(false);
                    	}
                    }

                    // controltype is required and chooses how values are read. "list" and
                    // "listbox" read a ValueList; "range" and "color-picker" read a ValueRange;
                    // any other value reads the first Value element.
                    String controlType = aParameter.getAttributes().getNamedItem(CONTROLTYPE_ATTR).getNodeValue();
                    parameter.setParameterType(controlType);
                    if (controlType.equals("list"))
                        setListParameter(aParameter, parameter);
                    else if (controlType.equals("listbox"))
                        setListBoxParameter(aParameter, parameter);
                    else if (controlType.equals("range") || controlType.equals("color-picker"))
                        setRangeParameter(aParameter, parameter, getObjectName(), name);
                    else
                        setValueParameter(aParameter, parameter);

                    // Both dependency kinds are read for each parameter, the parameter dependency
                    // first and then the format dependency. Each one that is present is recorded
                    // in its own map.
                    setParameterDependency(aParameter, parameter, dependentParameters);
                    setFormatParameterDependency(aParameter, parameter, dependentFormats);
                    // handle the parameter bounding with a DQL.
                    Node dqlNode = aParameter.getAttributes().getNamedItem(DQL_ATTR);
                    // The DQL text is stored as written. Its tokens are only replaced when
                    // evaluateParamDQLAdvanced runs it.
                    if (dqlNode != null)
                        parameter.setParameterDQL(dqlNode.getNodeValue());

                    availableParameters.add(parameter);
                }
            }

            // Links are made only after every parameter is built, so a dependency may name a
            // parameter that appears later in the XML.
            if (!dependentParameters.isEmpty())
                setRelatedParameters(availableParameters, dependentParameters);
        }

        // After a successful parse this is never null; it is an empty array when the Transcode
        // element has no Parameter children.
        m_parameters = availableParameters.toArray(new IProfileParameter[availableParameters.size()]);
    }

    /**
     * Returns the profile XML rewritten by the language-specific XSLT, or null if there is no such
     * XSLT or the transform fails. The caller then parses the original file instead.
     */
    private String updateProfile(String absolutePath, String orgProfileName, String language)
    {
        String xmlResult = null;
        // getXSLT exports the matching stylesheet to a local file and returns its path, or "" if
        // none was found.
        String xsltName = getXSLT(orgProfileName, language);
        if ( (xsltName != null) && (!xsltName.equals("")) )
        {
            // got the XSLT for the given profile and language combination
            // apply the XSLT over the Profile xml to transform it.
            try
            {
                TransformerFactory tfactory = TransformerFactory.newInstance();

                StreamSource xml = new StreamSource(new FileInputStream(absolutePath));
                StreamSource xsl = new StreamSource(new FileInputStream(xsltName));
                StringWriter sw = new StringWriter();
                StreamResult out = new StreamResult(sw);
                // The stylesheet is compiled on every call, with nothing cached between calls.
                Templates templates = tfactory.newTemplates(xsl);
                Transformer transformer = templates.newTransformer();
                transformer.transform(xml, out);
                sw.flush();
                xmlResult = sw.toString();
                sw.close();
            }
            catch (Exception e)
            {
                // Failures are logged as warnings and never thrown, so a broken stylesheet only
                // means the untranslated profile is used.
                DfLogger.warn(this, "Failed to update the profile - " + orgProfileName, null, e);
            }
            finally
            {
                // now we no longer need this xsltfile, delete it
                File xsltFile = new File(xsltName);
                // The exported stylesheet copy is deleted whether or not the transform succeeded.
                if (xsltFile.exists() && (!xsltFile.delete()))
                    DfLogger.debug(this, "Failed to delete " + xsltName, null, null);
            }
        }
        return xmlResult;
    }

    /**
     * Looks up "<profileName>.xsl" with content type xsl inside the language's resource folder and
     * exports it to a local file. For example, profile "Thumb" and language "fr_FR", with folder
     * "fr", search "/System/Media Server/Resources/fr" for "Thumb.xsl".
     */
    private String getXSLT(String profileName, String language)
    {
        String strResourceFolderName = getResourceFolderNameForLanguage(language);
        // get the profile name for which we are looking for the relevant profile for the given
        // lang. So the string is <profilename>.xsl
        StringBuffer buffer = new StringBuffer(profileName);
        buffer.append(".xsl");
        String xslName = buffer.toString();
        strResourceFolderName = "/System/Media Server/Resources/" + strResourceFolderName;
        IDfCollection coll = null;
        String xsltname = "";
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT r_object_id FROM dm_sysobject ");
            // Single quotes in the folder and object names are doubled so they stay inside the DQL
            // string literals.
            sb.append("WHERE FOLDER('").append(escapeDqlString(strResourceFolderName)).append("')");
            sb.append(" AND object_name = '").append(escapeDqlString(xslName)).append("' AND a_content_type = 'xsl'");

            IDfQuery query = new DfQuery();
            query.setDQL(sb.toString());
            coll = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
            // now we should have only one row.
            IDfClientX clientX = new DfClientX();
            // Every matching row is exported, and the path returned is that of the last one.
            while (coll.next())
            {
                String xsltId = coll.getString("r_object_id");
                IDfSysObject sysObj = (IDfSysObject) getSession().getObject(new DfId(xsltId));
                IDfExportOperation operation = clientX.getExportOperation();
                IDfExportNode node = (IDfExportNode) operation.add(sysObj);
                // Uses the same per-thread naming as the profile export, so concurrent threads do
                // not write the same file.
                node.setFilePath(clientX.getClientRegistry().getExportDirectory() + File.separatorChar +
                    profileName + "." + Integer.toHexString(Thread.currentThread().hashCode()) + ".xsl");
                executeOperation(operation);
                xsltname = node.getFilePath();
            }
        }
        catch (Exception e)
        {
            // no locale specific XSLT was found
            DfLogger.warn(this, "Failed to get XSLT for " + profileName + ", lang=" + language, null, e);
        }
        finally
        {
            // The collection is closed in every case; a failure while closing is ignored.
            try
            {
                // now, close the collection.
                if (coll != null)
                    coll.close();
            }
            catch (DfException ignore)
            {
                // do nothing
            }
        }
        return xsltname;
    }

    /**
     * Finds a folder under /System/Media Server/Resources whose name starts with the given
     * language string. For example, "de" matches "de" or "de_DE". Returns null when nothing
     * matches or the query fails.
     */
    private String getResourceFolderNameForLanguage(String strLanguage)
    {
        IDfCollection coll = null;
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT object_name FROM dm_folder WHERE FOLDER('/System/Media Server/Resources')");
            // The language is escaped and followed by %, making this a prefix match. The query has
            // no ORDER BY, so when several folders match, the repository decides which row comes
            // first.
            sb.append(" AND object_name LIKE '").append(escapeDqlString(strLanguage)).append("%'");
            IDfQuery query = new DfQuery();
            query.setDQL(sb.toString());
            coll = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
            // now we should have only one row.
            if (coll.next())
                return coll.getString("object_name");
        }
        catch (Exception e)
        {
            DfLogger.warn(this, "Failed to get the resource folder name for " + strLanguage, null, e);
        }
        finally
        {
            try
            {
                // now, close the collection.
                if (coll != null)
                    coll.close();
            }
            catch (DfException ignore)
            {
                // do nothing
            }
        }
        return null;
    }

    /**
     * Fills the parameter's list from the first ValueList found anywhere under the Parameter
     * element. Each Value element inside it gives one entry: its label attribute and its first
     * child's text. Without a ValueList, the list is set to an empty array.
     */
    private void setListParameter(Node aParameter, IProfileParameter param)
    {
        ArrayList<IParameterListValue> controlData = new ArrayList<IParameterListValue>();
        NodeList valueList = ((Element) aParameter).getElementsByTagName(VALUE_LIST_NODE);
        int valueListCount = valueList.getLength();
        if (valueListCount > 0)
        {
            Node aValueList = valueList.item(0);
            NodeList valueListItems = ((Element) aValueList).getElementsByTagName(VALUE_NODE);

            int valueListItemsCount = valueListItems.getLength();
            for (int jj = 0; jj < valueListItemsCount; jj++)
            {
                Node aValueListItem = valueListItems.item(jj);
                // Each Value needs text content and a label attribute. An empty <Value/> has no
                // first child, so the call throws.
                String valueValue = aValueListItem.getFirstChild().getNodeValue();
                String valueLabel = aValueListItem.getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();
                IParameterListValue anListValue = new ParameterListValueImpl(valueLabel, valueValue);
                controlData.add(anListValue);
            }
        }
        param.setList(controlData.toArray(new IParameterListValue[controlData.size()]));
    }

    /**
     * Reads the same ValueList and Value structure as setListParameter, with the same required
     * label attribute and text.
     */
    private void setListBoxParameter(Node aParameter, IProfileParameter param)
    {
        ArrayList<IParameterListValue> controlData = new ArrayList<IParameterListValue>();
        NodeList valueList = ((Element) aParameter).getElementsByTagName(VALUE_LIST_NODE);
        
        if (valueList.getLength() > 0)
        {
            Node aValueList = valueList.item(0);
            NodeList valueListItems = ((Element) aValueList).getElementsByTagName(VALUE_NODE);

            int valueListItemsCount = valueListItems.getLength();

            for (int jj = 0; jj < valueListItemsCount; jj++)
            {
                Node aValueListItem = valueListItems.item(jj);
                
                String valueValue = aValueListItem.getFirstChild().getNodeValue();
                String valueLabel = aValueListItem.getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();
                IParameterListValue anListValue = new ParameterListValueImpl(valueLabel,valueValue);
                controlData.add(anListValue);
            }
        }
        // The list is set even when empty, so the parameter never holds a null list from this
        // path.
        param.setList(controlData.toArray(new IParameterListValue[controlData.size()]));
    }

    /**
     * Takes the first Value element among all descendants in document order, even if it sits
     * inside another child element. If there is none, the parameter keeps no value.
     */
    private void setValueParameter(Node aParameter, ProfileParameterImpl parameter)
    {
        NodeList valueNodeList = ((Element) aParameter).getElementsByTagName(VALUE_NODE);
        if ((valueNodeList != null) && (valueNodeList.getLength() > 0))
        {
            // getTextContent joins the text of all descendants, unlike the list readers, which
            // take only the first child node.
            String valValue = valueNodeList.item(0).getTextContent();
            String valLabel = valueNodeList.item(0).getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();
            parameter.setParameterValue(valValue);
            parameter.setParameterValueLabel(valLabel);
        }
    }

    /**
     * Sets the parameter's min/max range from the first ValueRange element. For example,
     * <MinValue>1</MinValue><MaxValue>100</MaxValue> gives range (1, 100).
     */
    private void setRangeParameter(Node aParameter, IProfileParameter param, String profileName, String name)
    {
        // For the transformTo profile's doc_token_targetFormat parameter, no range is read or set.
        if ((profileName != null) && (profileName.equals(TRANSFORM_TO)) &&
            (name != null) && (name.equals(TRANSFORM_TO_TARGET_FORMAT_PARAM)))
            // this is a comboBox parameter and we added it via xml
			// we don't want it to be changed.
            return;

        // The first ValueRange element is required. Only its direct children named MinValue and
        // MaxValue are examined.
        NodeList ranges = ((Element) aParameter).getElementsByTagName(VALUE_RANGE_NODE).item(0).getChildNodes();
        String strMinValue = null, strMaxValue = null;
        int rangesCount = ranges.getLength();
        for (int k = 0; k < rangesCount; k++)
        {
            Node aValueRange = ranges.item(k);
            if (aValueRange.getNodeName().equals(MIN_VALUE_NODE))
                strMinValue = aValueRange.getFirstChild().getNodeValue();
            else if (aValueRange.getNodeName().equals(MAX_VALUE_NODE))
                strMaxValue = aValueRange.getFirstChild().getNodeValue();
            // The scan stops once both bounds are found. A missing bound is passed to
            // ParameterRangeImpl as null.
            if ((strMinValue != null) && (strMaxValue != null))
                break;
        }
        IParameterRange range = new ParameterRangeImpl(strMinValue, strMaxValue);
        param.setRange(range);
    }

    /**
     * Reads the first depends-on-param element under the parameter and records which other
     * parameter it depends on. The param-name and action attributes are required.
     */
    private void setParameterDependency(Node aParameter, IProfileParameter param,
        Map<IProfileParameter, String> dependentParameters)
    {
        NodeList valueList = ((Element) aParameter).getElementsByTagName(DEPENDS_ON_PARAM_NODE);
        if (valueList.getLength() > 0)
        {
            Node aValueList = valueList.item(0);
            String valueParamName = aValueList.getAttributes().getNamedItem(PARAM_NAME_ATTR).getNodeValue();
            String valueAction = aValueList.getAttributes().getNamedItem(ACTION_ATTR).getNodeValue();
            IParameterListValue[] valueValues = null;
            NodeList valueListItems = ((Element) aValueList).getElementsByTagName(VALUE_NODE);
            // Without Value children the dependency gets a null value array, not an empty one.
            if ((valueListItems != null) && (valueListItems.getLength() > 0))
            {
                int size = valueListItems.getLength();
                valueValues = new IParameterListValue[size];
                for (int i = 0; i < size; i++)
                {
                    Node aValueListItem = valueListItems.item(i);
                    String value = null, label = null;
                    // A Value without text gets a null value, and its label is read only if the
                    // element has any attributes. When it has attributes, label must be one of
                    // them.
                    if (aValueListItem.getFirstChild() != null)
                        value = aValueListItem.getFirstChild().getNodeValue();

                    if (aValueListItem.hasAttributes())
                        label = aValueListItem.getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();

                    valueValues[i] = new ParameterListValueImpl(label, value);
                }
            }
            IParameterDependency aParamDependency = new ParameterDependencyImpl(valueAction,
                valueParamName, valueValues);
            param.setParameterDependency(aParamDependency);
            // The referenced name is kept so that setRelatedParameters can link the actual
            // parameter object after parsing.
            dependentParameters.put(param, valueParamName);
        }
    }

    /**
     * Works like setParameterDependency, with two differences: the target is a format named by
     * format-name, and the values sit inside a nested ValueList rather than directly under the
     * dependency element.
     */
    private void setFormatParameterDependency(Node aParameter, IProfileParameter param,
        Map<IProfileParameter, String> dependentParameters)
    {
        NodeList valueList = ((Element) aParameter).getElementsByTagName(DEPENDS_ON_FORMAT_NODE);
        if (valueList.getLength() > 0)
        {
            Node aValueList = valueList.item(0);
            String valueParamName = aValueList.getAttributes().getNamedItem(FORMATNAME_ATTR).getNodeValue();
            String valueAction = aValueList.getAttributes().getNamedItem(ACTION_ATTR).getNodeValue();
            IParameterListValue[] valueValues = null;
            // The valueList variable is reused here, now holding the ValueList elements under the
            // dependency element.
            valueList = ((Element) aValueList).getElementsByTagName(VALUE_LIST_NODE);
            int valueListCount = valueList.getLength();
            if (valueListCount > 0)
            {
                aValueList = valueList.item(0);
                NodeList valueListItems = ((Element) aValueList).getElementsByTagName(VALUE_NODE);
                int valueListItemsCount = valueListItems.getLength();
                // The array is sized to the number of Value elements. With no ValueList at all, it
                // stays null.
                valueValues = new IParameterListValue[valueListItemsCount];
                for (int jj = 0; jj < valueListItemsCount; jj++)
                {
                    Node aValueListItem = valueListItems.item(jj);
                    String value = null, label = null;
                    if (aValueListItem.getFirstChild() != null)
                        value = aValueListItem.getFirstChild().getNodeValue();

                    if (aValueListItem.hasAttributes())
                        label = aValueListItem.getAttributes().getNamedItem(LABEL_ATTR).getNodeValue();

                    valueValues[jj] = new ParameterListValueImpl(label, value);
                }
            }
            IParameterDependency aParamDependency = new ParameterDependencyImpl(valueAction,
                valueParamName, valueValues, "FORMAT_DEPENDENCY");
            param.setParameterDependency(aParamDependency);
            dependentParameters.put(param, valueParamName);
        }
    }

    /**
     * For each recorded dependency, finds the first parameter in XML order whose name equals the
     * referenced name and links it as the related parameter. A name with no match leaves the
     * parameter unlinked.
     */
    private void setRelatedParameters(ArrayList<IProfileParameter> availableParameters, Map dependentParameters)
    {
        Iterator entries = dependentParameters.entrySet().iterator();
        // The loop runs once per map entry, advancing the entry-set iterator on each pass.
        for (int i = 0; i < dependentParameters.size(); i++)
        {
            Map.Entry entry = (Map.Entry) entries.next();

            IProfileParameter profileParameterWithDependency = (IProfileParameter) entry.getKey();
            String valueParamName = (String) entry.getValue();
            for (IProfileParameter profileParameter : availableParameters)
            {
                if (profileParameter.getParameterName().equals(valueParamName))
                {
                    profileParameterWithDependency.setRelatedProfileParameter(profileParameter);
                    break;
                }
            }
        }
    }

    /**
     * Runs an operation and turns a false result into a DfException. The message joins each
     * error's message and, when present, its exception's message, each after a newline. For
     * example, two errors, where the second has an exception, give "\nm1\nm2\ne2".
     */
    protected void executeOperation(IDfOperation operation) throws DfException
    {
        boolean execute =  operation.execute();
        if (!execute)
        {
            IDfList errorList = operation.getErrors();
            String message = "";
            for (int j = 0; j < errorList.getCount(); j++)
            {
                IDfOperationError error = (IDfOperationError) errorList.get(j);
                message += "\n" + error.getMessage();
                if (error.getException() != null)
                {
                    String exceptionMsg = error.getException().getMessage();
                    message += "\n" + exceptionMsg;
                }
            }
            DfException e = new DfException();
            e.setMessage(message);
            throw e;
        }
    }

    /**
     * Returns the version of this component.
     */
    public String getVersion()
    {
        // A fixed string, independent of the object's state.
        return "6.7";
    }

    /**
     * Returns the vendor string.
     */
    public String getVendorString()
    {
        return "(c) Copyright Sample Vendor, Inc. 2004-2011.  All Rights reserved.";
    }

    /**
     * Determines whether the component implementation contains the required functionality.
     */
    public boolean isCompatible(String s)
    {
        // Every argument string is accepted.
        return true;
    }

    /**
     * Checks only data already cached; it does not load anything. On an object whose getters were
     * never called, both arrays are null and the result is true. Any problem is thrown as a
     * DfException; the method never returns false.
     */
    public boolean isValid() throws DfException
    {
        if (m_formats != null)
        {
            // Source and target names share one set, so each distinct format name is looked up in
            // the repository at most once.
            HashSet<String> validatedFormats = new HashSet<String>(30);

            for (IProfileFormat iformat:m_formats)
            {
                String src = iformat.getSourceFormat();
                String tgt = iformat.getTargetFormat();

                if (!validatedFormats.contains(src))
                {
                    IDfFormat frmt = (IDfFormat) getSession().getObjectByQualification("dm_format where name = '" + escapeDqlString(src) + "'");
                    // A source named ANY_SRC_FORMAT, in any case, is rejected even when such a
                    // format object exists. Target names are checked only for existence.
                    if ((frmt == null) || src.equalsIgnoreCase("ANY_SRC_FORMAT"))
                    {
                        String errMsg = "Format " + src + " doesn't exists.";
                        DfLogger.error(this, errMsg, null, null);
                        throw new DfException(errMsg);
                    }
                    validatedFormats.add(src);
                }

                if (!validatedFormats.contains(tgt))
                {
                    IDfFormat frmt = (IDfFormat) getSession().getObjectByQualification("dm_format where name = '" 
                        + escapeDqlString(tgt) + "'");
                    if (frmt == null)
                    {
                        String errMsg = "Format " + tgt + " doesn't exists.";
                        DfLogger.error(this, errMsg, null, null);
                        throw new DfException(errMsg);
                    }
                    validatedFormats.add(tgt);
                }
            }
        }

        if (m_parameters != null)
        {
            // The locale string is used as a bare language code. For example, "fr" becomes new
            // Locale("fr").
            String lang = getSessionManager().getLocale();
            Locale locale;
            if ((lang != null) && (!lang.equals("")))
                locale = new Locale(lang);
            else
                locale = Locale.getDefault();

            try
            {
                // Stops at the first parameter whose validate throws; that exception is logged and
                // rethrown.
                for (IProfileParameter iparameter:m_parameters)
                    iparameter.validate(locale);
            }
            catch (DfException e)
            {
                DfLogger.error(this, "Failed to validate parameters", null, e);
                throw e;
            }
        }

        return true;
    }

    /**
     * Serializes a DOM document into a new temporary file named after this object, indented by 4
     * and encoded as UTF-8, with a DOCTYPE that references ProfileSchema.dtd. Returns the file's
     * absolute path. Nothing in this method deletes the file.
     */
    protected String createXMLFile(Document doc) throws Exception
    {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        BufferedOutputStream outstream = null;
        try
        {
            // File.createTempFile throws IllegalArgumentException for a prefix shorter than three
            // characters, so a very short object name fails here.
            File xmlFile = File.createTempFile(getObjectName(), ".xml");
            outstream = new BufferedOutputStream(new FileOutputStream(xmlFile));
            transformer.setOutputProperty("doctype-system", PROFILE_SCHEMA_DTD);
            transformer.setOutputProperty("encoding", "UTF-8");
            transformer.setOutputProperty("method", "xml");
            transformer.setOutputProperty("indent", "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(doc), new StreamResult(outstream));
            return xmlFile.getAbsolutePath();
        }
        finally
        {
            // The stream is closed even when the transform throws. The exception still propagates
            // and the temp file stays on disk.
            if (outstream != null)
                outstream.close();
        }
    }

    /**
     * A null array means "not loaded yet", and the lazy getters test exactly that.
     */
    protected IProfileFormat[] m_formats = null;    
    protected IProfileType[] m_types = null;
    protected IProfileParameter[] m_parameters = null;
    /**
     * These initial values are what the getters return before a successful parse.
     */
    protected String m_notifyResult = "false";
    protected String m_transcodeName = null;
    protected String m_transcodelabel = null;
    protected String m_profileLabel = null;
    protected String m_profileDescription = "";
    protected boolean m_relatedObjectsOnly = false;
    protected String m_profileNameAttr = null;
    protected String m_operation = null;
    protected String m_taskImpl = null;
    /**
     * Set only by the three-argument setObjectInfo.
     */
    protected String m_sourceFormat = null;
    /**
     * Element and attribute names that parseParameters and its helpers look for in the profile
     * XML.
     */
    protected static final String FILTER_NODE = "Filter";
    protected static final String TYPES_NODE = "Types";
    protected static final String TYPE_NODE = "Type";
    protected static final String MEDIA_ENABLED_NODE = "MediaEnabled";
    protected static final String CATEGORY_ATTR = "category";
    protected static final String PROFILE_NODE = "Profile";
    protected static final String TRANSCODINGS_NODE = "Transcodings";
    protected static final String TRANSCODE_NODE = "Transcode";    
    protected static final String PARAMETER_NODE = "Parameter";
    protected static final String VALUE_LIST_NODE = "ValueList";    
    protected static final String VALUE_RANGE_NODE = "ValueRange";
    protected static final String MIN_VALUE_NODE = "MinValue";
    protected static final String MAX_VALUE_NODE = "MaxValue";
    protected static final String VALUE_NODE = "Value";
    protected static final String NAME_ATTR = "name";
    protected static final String VALUE_ATTR = "value";
    protected static final String LABEL_ATTR = "label";
    protected static final String CONTROLTYPE_ATTR = "controltype";
    protected static final String DEFAULT_ATTR = "default";
    protected static final String DESCRIPTION_ATTR = "description";
    protected static final String DQL_ATTR = "dql";
    /**
     * The profile name and parameter name for which setRangeParameter leaves the range unset.
     */
    protected static final String TRANSFORM_TO = "transformTo";
    protected static final String TRANSFORM_TO_TARGET_FORMAT_PARAM = "doc_token_targetFormat";
    protected static final String DATATYPE_ATTR = "datatype";
    protected static final String NOTIFY_RESULT_ATTR = "notify_result";
    protected static final String IS_REQUIRED_ATTR = "isRequired";
    protected static final String RELATED_OBJECTS_ONLY_ATTR = "related_objects_only";
    protected static final String OPERATION_ATTR = "operation";
    protected static final String TASK_IMPL_ATTR = "taskImpl";
    protected static final String DEPENDS_ON_PARAM_NODE = "depends-on-param";
    protected static final String ACTION_ATTR = "action";
    protected static final String PARAM_NAME_ATTR = "param-name";
    protected static final String DEPENDS_ON_FORMAT_NODE = "depends-on-format";
    protected static final String FORMATNAME_ATTR = "format-name";
    protected static final String FORMATS_NODE = "Formats";
    protected static final String FORMAT_NODE = "Format";
    protected static final String SOURCE_ATTR = "source";
    protected static final String TARGET_ATTR = "target";
    /**
     * Used both as the file name of the DTD written beside the profile and as the DOCTYPE system
     * id in createXMLFile.
     */
    protected static final String PROFILE_SCHEMA_DTD = "ProfileSchema.dtd";
    /**
     * Repeating attributes of dm_media_profile objects, read by initTypes and initFormats.
     */
    protected static final String PROFILE_ATTR_SOURCE_TYPES = "src_object_type";
    protected static final String PROFILE_ATTR_SOURCE_FORMATS = "source_formats";
    protected static final String PROFILE_ATTR_TARGET_FORMATS = "target_formats";

    public boolean supportsFeature(String s)
    {
        // Every feature name is accepted.
        return true;
    }

    /**
     * @see com.seldevia.services.dam.df.transform.IMediaProfileInternal#setObjectInfo
     * (java.lang.String, java.lang.String, java.lang.String)
     */
    public void setObjectInfo(String objectId, String sourcePageModifier, String sourceFormat) throws DfException
    {
        // The source format is recorded for getSourceFormat. The call then delegates with page 0
        // and a null locale, so evaluateParamDQLAdvanced takes the locale from the session.
        m_sourceFormat = sourceFormat;
        setObjectInfo(objectId, 0, sourcePageModifier, sourceFormat, null);
    }

    /**
     * @see com.seldevia.services.dam.df.transform.IMediaProfileInternal#setObjectInfo
     * (java.lang.String, int, java.lang.String, java.lang.String, java.util.Locale locale)
     */
    public void setObjectInfo(String objectId, int sourcePage, String sourcePageModifier, String sourceFormat, Locale locale) throws DfException
    {
        // Parameters must be loaded before their DQL can be evaluated. For a new object they stay
        // null and nothing is done.
        if (m_parameters == null)
            initParameters();

        if (m_parameters == null)
            return;

        for (IProfileParameter param : m_parameters)
        {
            String strParameterDQL = param.getParameterDQL();
            // Only parameters that carry a non-empty dql attribute are re-evaluated.
            if  (strParameterDQL == null || strParameterDQL.length() <= 0)
                continue;
            String defValue = evaluateParamDQL(getSession(), strParameterDQL, objectId, sourcePage, sourcePageModifier, sourceFormat, locale);
            // A null or empty result keeps the existing default. For example, a query returning ""
            // leaves the XML default in place.
            if  (defValue != null && defValue.length() > 0)
                param.setParameterDefaultValue(defValue);
        }
    }


    /**
     * Get Id of the primary source rendition of the object with objectId that matches the format
     * and page modifier; a row whose page modifier equals sourcePageModifier is preferred.
     */
    private static IDfId getSourceRenditionId(IDfSession session, String objectId, String sourcePageModifier, String sourceFormat) throws DfException {
        // Builds a DQL query for content objects of page 0 with the given full format, whose
        // parent includes objectId. A non-empty modifier must match exactly. An empty or null
        // modifier matches an empty modifier or a single space.
        IDfId renditionId = null;

        //query dmr_content for source rendition id
        StringBuffer dqlBuffer = new StringBuffer();

        dqlBuffer.append("SELECT r_object_id, page_modifier FROM ");
        dqlBuffer.append("dmr_content");
        dqlBuffer.append(" WHERE ");
        dqlBuffer.append("ANY ");
        dqlBuffer.append("parent_id");
        dqlBuffer.append("='");
        dqlBuffer.append(escapeDqlString(objectId));
        dqlBuffer.append("' AND ANY ");
        // Page 0 is hard-coded, so the sourcePage argument passed to evaluateParamDQL plays no
        // part in this query.
        dqlBuffer.append("page"); //always search for the primary rendition
        dqlBuffer.append("=0 AND ");
        dqlBuffer.append("full_format");
        dqlBuffer.append("='");
        dqlBuffer.append(escapeDqlString(sourceFormat));
        dqlBuffer.append("' AND (ANY ");
        dqlBuffer.append("page_modifier");
        if (sourcePageModifier != null && sourcePageModifier.length() > 0 )
        {
            dqlBuffer.append("='");
            dqlBuffer.append(escapeDqlString(sourcePageModifier));
            dqlBuffer.append("')");
        }
        else
        {
            dqlBuffer.append(" IS NULLSTRING OR ANY ");
            dqlBuffer.append("page_modifier");
            dqlBuffer.append("=' ')");         // also match a page modifier stored as a single space
        }

        IDfQuery query = new DfQuery();
        query.setDQL(dqlBuffer.toString());

        IDfCollection coll = null;
        String pageModifier = null;
        try
        {

            coll = query.execute(session, IDfQuery.DF_READ_QUERY);
            // Each row overwrites the result, and the loop stops at a row whose modifier equals
            // the requested one. With a null modifier no row can be equal, so the last row wins.
            // With "" a row holding "" stops the loop, but a row holding " " does not.
            while (coll.next())
            {
                renditionId = coll.getId("r_object_id");
                pageModifier = coll.getString("page_modifier");
                if (pageModifier != null && pageModifier.equals(sourcePageModifier))
                    break;
            }
        }
        finally
        {
            try
            {
                if (coll != null)
                    coll.close();
            }
            catch (DfException ignore)
            {
            }
        }
        // Null when no content row matched.
        return renditionId;
    }


    /** Reads parameter's default value from the repo based on the specified DQL statement.
     *
     * @param session Instance of IDfSession to query the repo.
     * @param dql DQL statement.
     * @param objectId Object Id that is used for replacements in the DQL statement.
     * @param sourcePage Page of the source object.
     * @param sourcePageModifier Page modifier.
     * @param sourceFormat Format of the object.
     * @param locale Locale used to format date values.
     * @return Value of the parameter if the DQL returns one row.
     * @throws DfException
     */
    public static String evaluateParamDQL(IDfSession session, String dql, String objectId,
        int sourcePage, String sourcePageModifier, String sourceFormat, Locale locale) throws DfException
    {
        String evalResult =  null;

        // A DQL that mentions dmr_content is narrowed to the source rendition's content object.
        // Any other DQL goes straight to token substitution.
        if (dql.indexOf("dmr_content") != -1)
        {
            IDfId renditionId = getSourceRenditionId(session, objectId, sourcePageModifier, sourceFormat);
            IDfCollection coll = null;
            try
            {
                // With no matching rendition the result stays null, and the token-based evaluation
                // is not tried.
                if  (renditionId != null && renditionId.isObjectId())
                {
                    StringBuffer dqlBuffer = new StringBuffer();

                    dqlBuffer.append(dql);
                    // The extra condition is appended with " and ", so the parameter's DQL must
                    // already end in a WHERE clause.
                    dqlBuffer.append(" and r_object_id='");
                    dqlBuffer.append(renditionId.getId());
                    dqlBuffer.append("'");

                    IDfQuery query = new DfQuery();
                    query.setDQL(dqlBuffer.toString());
                    coll = query.execute(session, IDfQuery.DF_READ_QUERY);
                    // Only the first row is read. Its attributes are tried in order, and the first
                    // non-empty string wins. If all are empty, the result is the last attribute's
                    // value, for example "".
                    if  (coll.next())
                    {
                        //take first attr that returned a non-empty value
                        int attrCount = coll.getAttrCount();
                        for (int i = 0; i < attrCount; i++)
                        {
                            String attrName = coll.getAttr(i).getName();
                            evalResult = coll.getString(attrName);
                            if  (evalResult != null && evalResult.length() > 0)
                                break;
                        }
                    }
                }
            }
            catch  (DfException dfe)
            {
                DfLogger.warn(MediaProfile.class, "evaluateParamDQL: Failed to query - " + dfe.toString(), null, null);
                // If the narrowed query fails, the DQL is evaluated again through token
                // substitution against the object itself.
                evalResult = evaluateParamDQLAdvanced(session, dql, objectId, sourceFormat, sourcePage, sourcePageModifier, locale);
            }
            finally
            {
                try
                {
                    if (coll != null)
                        coll.close();
                }
                catch (DfException ignore)
                {
                }
            }
        }
        else
        {
            evalResult = evaluateParamDQLAdvanced(session, dql, objectId, sourceFormat, sourcePage, sourcePageModifier, locale);
        }
        return evalResult;
    }


    /**
     * Returns the first ProfileSchema.dtd object in the /System/Media Server/Profiles folder, or
     * null if there is none. Query errors are logged and rethrown.
     */
    protected IDfSysObject getProfileDTD(IDfSession session) throws DfException
    {
        IDfCollection coll = null;
        IDfSysObject profileDTD = null;
        try
        {
            IDfQuery query = new DfQuery();
            StringBuffer queryBuffer = new StringBuffer();
            queryBuffer.append("select r_object_id from dm_sysobject ");
            queryBuffer.append(" where FOLDER ('/System/Media Server/Profiles') ");
            queryBuffer.append(" AND object_name = 'ProfileSchema.dtd'");
            query.setDQL(queryBuffer.toString());
            // This query runs as an EXECREAD query, whereas the other queries here use READ.
            coll = query.execute(session, IDfQuery.DF_EXECREAD_QUERY);
            if (coll.next())
            {
                IDfId oid = coll.getId("r_object_id");
                profileDTD = (IDfSysObject)session.getObject(oid);
            }
        }
        catch (DfException dfe)
        {
            DfLogger.error(this, "Unable to get the profile DTD from the repository", null, dfe);
            throw dfe;
        }
        finally
        {
            // A DfException from close propagates, as the method's throws clause allows.
            if (coll != null)
                coll.close();
        }
        return profileDTD;
    }


    /**
     * Replaces the four tokens in the parameter DQL, runs the query, and joins the first row's
     * non-id attribute values with spaces. Every exception is logged and swallowed, and null is
     * returned.
     */
    public static String evaluateParamDQLAdvanced(IDfSession session, String strParameterDQL, String strObjectId,
        String format, int sourcePage, String sourcePageModifer, Locale locale)
    {
        String evalResult = null;
        // With no locale given, it is built from the session manager's locale string, or the JVM
        // default when that string is null.
        if (locale == null)
        {
            String strLocale = session.getSessionManager().getLocale();
            if (strLocale != null)
                locale = TransformationUtils.createLocale(strLocale);
            else
                locale = Locale.getDefault();
        }

        // The object id, format and page modifier are inserted as escaped, quoted literals, and
        // the page as a bare number. For example, "where r_object_id=[sysobject_id_token]" becomes
        // "where r_object_id='<id>'".
        strParameterDQL = TransformationUtils.replace(strParameterDQL, SYSOBJECT_ID_TOKEN, "'" + escapeDqlString(strObjectId) + "'");
        strParameterDQL = TransformationUtils.replace(strParameterDQL, FORMAT_TOKEN, "'" + escapeDqlString(format) + "'");
        strParameterDQL = TransformationUtils.replace(strParameterDQL, PAGE_TOKEN, String.valueOf(sourcePage));
        strParameterDQL = TransformationUtils.replace(strParameterDQL, PAGEMODIFIER_TOKEN, "'" + escapeDqlString(sourcePageModifer) + "'");

        IDfCollection genericCol = null;
        IDfQuery genericQuery = new DfQuery();
        genericQuery.setDQL(strParameterDQL);
        try
        {
            String strAttrValue;
            genericCol = genericQuery.execute(session, IDfQuery.DF_READ_QUERY);
            StringBuffer defaultAttrValueBuffer = new StringBuffer();
            IDfAttr attr;
            // Only the first row contributes; later rows are ignored.
            if (genericCol.next())
            {
                int attrCount = genericCol.getAttrCount();
                for (int i = 0; i < attrCount; i++)
                {
                    attr = genericCol.getAttr(i);
                    // if the attribute is 'r_object_id' then we are not going to use it any time.
                    if ("r_object_id".equals(attr.getName()))
                        continue;

                    if (attr.isRepeating())
                        strAttrValue = getRepeatingValue(genericCol, attr, locale);
                    else
                        strAttrValue = getSingleValue(genericCol, attr, locale);

                    // Each value is followed by a space. Repeating values are already joined with
                    // ", ", so title "A" and keywords [x, y] give "A x, y".
                    defaultAttrValueBuffer.append(strAttrValue);
                    defaultAttrValueBuffer.append(" ");
                }
            }

            if (defaultAttrValueBuffer.length() > 0)
            {
                // Drops the final space and trims the result. Values "" and "B" give " B", which
                // trims to "B". If every value is "", the result is "", not null.
                defaultAttrValueBuffer.setLength(defaultAttrValueBuffer.length() - 1);
                evalResult = defaultAttrValueBuffer.toString().trim();
            }

        }
        catch (Exception dfe1)
        {
            DfLogger.warn(MediaProfile.class, "Failed to evaluate the parameter DQL: " + strParameterDQL, null, dfe1);
        }
        finally
        {
            try
            {
                if (genericCol != null)
                    genericCol.close();
            }
            catch (DfException ignore)
            {
                // do nothing
            }
        }
        return evalResult;
    }

    /**
     * Converts one single-valued attribute to text according to its repository data type. Time
     * values become locale-formatted dates, and unsupported types, null ids and null dates all
     * become "".
     */
    private static String getSingleValue(IDfCollection resultSet, IDfAttr attr, Locale locale) throws DfException
    {
        String strAttrValue = null;
        String attrName = attr.getName();

        switch (attr.getDataType())
        {
            case IDfType.DF_BOOLEAN:
            {
                strAttrValue = Boolean.valueOf(resultSet.getBoolean(attrName)).toString();
            }
            break;
            case IDfType.DF_INTEGER:
            {
                strAttrValue = Integer.toString(resultSet.getInt(attrName));
            }
            break;
            case IDfType.DF_STRING:
            {
                strAttrValue = resultSet.getString(attrName);
            }
            break;
            case IDfType.DF_ID:
            {
                IDfId idfId = resultSet.getId(attrName);
                if (idfId != null)
                    strAttrValue = idfId.toString();
            }
            break;
            case IDfType.DF_DOUBLE:
            {
                double val = resultSet.getDouble(attrName);
                // -0.0 compares equal to 0.0, so both print as "0.0".
                if (val == 0.0)
                    strAttrValue = "0.0";
                else
                    strAttrValue = Double.toString(val);
            }
            break;
            case IDfType.DF_TIME:
            {
                IDfTime idfTime = resultSet.getTime(attrName);
                if (idfTime != null && (!idfTime.isNullDate()))
                {
                    // The date is converted to epoch milliseconds as text and then formatted by
                    // formatDate.
                    strAttrValue = Long.toString(idfTime.getDate().getTime());
                    strAttrValue = formatDate(strAttrValue, locale);
                }
            }
            break;
            default:
            {
                // do nothing for now
            }
            break;
        }


        if (strAttrValue == null)
            strAttrValue = "";

        return strAttrValue;
    }

    /**
     * Joins all values of a repeating attribute with ", ". For example, integers [1, 2, 3] give
     * "1, 2, 3". A null id or null date still adds its separator, giving text like "a, , b". No
     * values give "".
     */
    private static String getRepeatingValue(IDfCollection resultSet, IDfAttr attr, Locale locale) throws DfException
    {
        StringBuffer sb = new StringBuffer("");
        String attrName = attr.getName();

        // The value count is read again on each pass; it is not cached.
        for (int i = 0; i < resultSet.getValueCount(attrName); i++)
        {
            switch (attr.getDataType())
            {
                case IDfType.DF_BOOLEAN:
                {
                    sb.append(Boolean.valueOf(resultSet.getRepeatingBoolean(attrName, i)).toString());
                }
                break;
                case IDfType.DF_INTEGER:
                {
                    sb.append(Integer.toString(resultSet.getRepeatingInt(attrName, i)));
                }
                break;
                case IDfType.DF_STRING:
                {
                    sb.append(resultSet.getRepeatingString(attrName, i));
                }
                break;
                case IDfType.DF_ID:
                {
                    IDfId idfId = resultSet.getRepeatingId(attrName, i);
                    if (idfId != null)
                        sb.append(idfId.toString());
                }
                break;
                case IDfType.DF_DOUBLE:
                {
                    double val = resultSet.getRepeatingDouble(attrName, i);
                    if (val == 0.0)
                        sb.append("0.0");
                    else
                        sb.append(Double.toString(val));
                }
                break;
                case IDfType.DF_TIME:
                {
                    IDfTime idfTime = resultSet.getRepeatingTime(attrName, i);
                    if ((idfTime != null) && (!idfTime.isNullDate()))
                    {
                        String s = Long.toString(idfTime.getDate().getTime());
                        sb.append(formatDate(s, locale));
                    }
                }
                break;
                default:
                {
                    // do nothing for now
                }
                break;
            }
            sb.append(", ");
        }
        // Removes the trailing ", " added after the last value.
        if (sb.length() > 0)
            sb.setLength(sb.length() - 2);

        return sb.toString();
    }

    /**
     * Turns epoch milliseconds given as text into a MEDIUM date-and-time string for the given
     * locale. Non-numeric input is returned unchanged, and null or empty input gives "".
     */
    private static String formatDate(String strValue, Locale locale)
    {       
        String strDate = "";
        if (strValue != null && strValue.length() != 0)
        {
            try 
            {
                int iType = DateFormat.MEDIUM;
                Date date = new Date(Long.parseLong(strValue));
                DateFormat df = DateFormat.getDateTimeInstance(iType, iType, locale);
                strDate = df.format(date);
            }
            catch (NumberFormatException e)
            {
                // A value that is not a number is logged and returned as it was given.
                DfLogger.warn(MediaProfile.class, "Invalid paramter value - " + strValue, null, e);
                strDate = strValue;
            } 
            finally 
            {
                // Runs after either branch; if formatting produced an empty string, the original
                // text is returned instead.
                if (strDate != null)
                {
                    if (strDate.equals("")) 
                        // could not format, lets return the same value
                        strDate = strValue;
                }
                else
                {
                    // could not format the date, return the same date string
                    strDate = strValue;
                }
            }
        }
        return strDate;
    }

    /**
     * Doubles single quotes so the value can be placed inside a DQL string literal.
     */
    private static String escapeDqlString(String value)
    {
        // Null passes through as null. Otherwise each single quote is doubled, so "it's" becomes
        // "it''s".
        if (value == null)
            return null;
        return value.replace("'", "''");
    }
    
    /**
     * Placeholders allowed in a parameter's dql attribute; evaluateParamDQLAdvanced replaces each
     * one with the matching source-object value.
     */
    private static final String SYSOBJECT_ID_TOKEN = "[sysobject_id_token]";
    private static final String FORMAT_TOKEN = "[format_token]";
    private static final String PAGE_TOKEN = "[page_token]";
    private static final String PAGEMODIFIER_TOKEN = "[page_modifier_token]";
    
}
