package com.seldevia.services.cts.impl.profile;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.IDfXMLDocType;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.operations.IDfXMLUtilsInternal;
import com.seldevia.services.cts.df.profile.ICTSProfile;
import com.seldevia.services.cts.df.profile.ICTSProfileCommandFilePath;
import com.seldevia.services.cts.df.profile.ICTSProfileFilter;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerProfileEntry;
import com.seldevia.services.cts.df.profile.ICTSProfileInnerTokenMapping;
import com.seldevia.services.cts.df.profile.ICTSProfileOuterProfileEntry;
import com.seldevia.services.cts.impl.Version;
import com.seldevia.services.cts.impl.transform.ProfileFormatImpl;
import com.seldevia.services.cts.impl.transform.ProfileParameterImpl;
import com.seldevia.services.cts.impl.transform.ProfileTypeImpl;
import com.seldevia.services.dam.df.transform.IProfileFormat;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.IProfileType;
import com.seldevia.services.dam.impl.transform.MediaProfile;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A CTS profile stored as an XML document in the repository. Its body is either a list of command
 * file paths or one outer (chain or sequence) entry. Setting a non-null value for one of them
 * clears the other.
 */
public class CTSProfile extends MediaProfile implements ICTSProfile
{
    /**
     * These stay null until parsed or set. The getters then return null rather than an empty
     * array.
     */
    protected ArrayList<ICTSProfileCommandFilePath> m_cmdFilePaths;
    protected ICTSProfileOuterProfileEntry m_outerProfileEntry;
    protected ArrayList<ICTSProfileFilter> m_profileFilters;

    protected static final String CMD_FILE_PATH_NODE = "CommandFilePath";
    protected static final String PROFILE_CHAIN_NODE = "ProfileChain";
    protected static final String PROFILE_SEQUENCE_NODE = "ProfileSequence";
    protected static final String INNER_PROFILE_NODE = "InnerProfile";
    protected static final String INNER_TOKEN_MAPPING_NODE = "InnerTokenMapping";
    protected static final String FILTERS_NODE = "Filters";
    protected static final String FILTER_NODE = "Filter";
    protected static final String MPTYPE_ATTR = "mptype";
    protected static final String PATH_ATTR = "path";
    protected static final String WAIT_ON_COMPLETION_ATTR = "waitOnCompletion";
    protected static final String USE_TARGET_FORMAT_ATTR = "useTargetFormat";
    protected static final String LOCAL_PROFILE_TOKEN_ATTR = "LocalProfileToken";
    protected static final String INNER_PROFILE_TOKEN_ATTR = "InnerProfileToken";
    protected static final String LITERAL_ATTR = "Literal";

    protected static final String    PROFILE_XML_APP_TYPE = "MediaProfile";
    /**
     * Holds the category attribute of each MediaEnabled element. transformToXML writes each one
     * back as a MediaEnabled element.
     */
    protected              String[]  m_categories         = null;

    /**
     * An empty temp file shared by all instances. saveXMLContent gives it to a new object as
     * placeholder content. It is recreated if it disappears and deleted at JVM exit.
     */
    protected static File s_nullFile = null;

    private static final String VERSION_6_0   = "6.0";
    /**
     * The placeholder path in saveXMLContent runs only for servers strictly newer than this
     * version. A server reporting exactly this version takes the other branch.
     */
    private static final String BUILD_VERSION = "6.0.0.000";


    public CTSProfile()
    {
        m_cmdFilePaths = null;
        m_outerProfileEntry = null;
        m_profileFilters = null;

    }

    /**
     * Filters and categories are read first, then command file paths. The composite entry is read
     * only when no command file path was found. On failure both body fields are reset to null
     * before the exception is rethrown, so a half-parsed body is not kept.
     */
    protected void parseParameters(Document document)
        throws Exception
    {
        super.parseParameters(document);
        try
        {
            initProfileFiltersFromXml(document);
            initProfileCategoriesFromXML(document);
            if (!initCommandFilePaths(document))
                initOuterProfileEntries(document);
        }
        catch (Exception e)
        {
            m_cmdFilePaths = null;
            m_outerProfileEntry = null;
            DfLogger.error(this, "Failed to parse parameters", null, e);
            throw e;
        }
    }

    protected void initProfileCategoriesFromXML(Document document)
    {
        // Matches MediaEnabled elements anywhere in the document. DOM getAttribute returns an
        // empty string for a missing category.
        NodeList mediaEnabledList = document.getElementsByTagName("MediaEnabled");
        if (mediaEnabledList != null)
        {
            if (m_categories == null)
                m_categories = new String[mediaEnabledList.getLength()];
            for (int i = 0; i < mediaEnabledList.getLength(); i++)
            {
                Element mediaEnabled = (Element)mediaEnabledList.item(i);
                String category = mediaEnabled.getAttribute("category");
                m_categories[i] = category;
            }
        }
    }

    /**
     * Matches Filter elements anywhere in the document. addProfileFilter drops an entry with an
     * empty name or value.
     */
    protected void initProfileFiltersFromXml(Document document)
    {
        NodeList filterList = document.getElementsByTagName(FILTER_NODE);
        if (filterList != null)
        {
            for (int i = 0; i < filterList.getLength(); i++)
            {
                Element filter = (Element)filterList.item(i);
                addProfileFilter(filter.getAttribute("name"), filter.getAttribute("value"));
            }

        }
    }

    /**
     * Returns true only when at least one CommandFilePath yields a path. Otherwise m_cmdFilePaths
     * keeps its previous value.
     */
    protected boolean initCommandFilePaths(Document document)
    {
        boolean bResult = false;
        NodeList cmdFilePathList = document.getElementsByTagName("CommandFilePath");
        if (cmdFilePathList != null && cmdFilePathList.getLength() > 0)
        {
            ArrayList<ICTSProfileCommandFilePath> alCmdFilePaths = new ArrayList<ICTSProfileCommandFilePath>();
            for (int i = 0; i < cmdFilePathList.getLength(); i++)
            {
                Element elm = (Element)cmdFilePathList.item(i);
                String filePath = getNodeText(elm);
                String mpType = elm.getAttribute("mptype");
                // getAttribute returns an empty string, never null, for a missing mptype, so such
                // paths are still kept. Only elements without a text child are dropped.
                if (filePath != null && mpType != null)
                    alCmdFilePaths.add(new CTSProfileCommandFilePath(mpType, filePath));
            }

            if (alCmdFilePaths.size() > 0)
            {
                m_cmdFilePaths = alCmdFilePaths;
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * ProfileChain takes precedence, and ProfileSequence is the fallback. Only the first matching
     * element is used.
     */
    protected boolean initOuterProfileEntries(Document document)
    {
        boolean bResult = false;
        boolean isChainProfile = true;
        NodeList outerProfiles = document.getElementsByTagName("ProfileChain");
        if (outerProfiles == null || outerProfiles.getLength() == 0)
        {
            outerProfiles = document.getElementsByTagName("ProfileSequence");
            isChainProfile = false;
        }
        if (outerProfiles != null && outerProfiles.getLength() > 0)
        {
            Element elmOuterProfile = (Element)outerProfiles.item(0);
            // Collects descendants at any depth. Their document order becomes the order of the
            // entries.
            NodeList innerProfiles = elmOuterProfile.getElementsByTagName("InnerProfile");
            m_outerProfileEntry = newOuterProfileEntry(isChainProfile);
            for (int i = 0; i < innerProfiles.getLength(); i++)
            {
                Element elmInnerProfile = (Element)innerProfiles.item(i);
                String path = elmInnerProfile.getAttribute("path");
                String attrValue = elmInnerProfile.getAttribute("waitOnCompletion");
                // An absent or empty attribute means true. Any value other than "true" in any case
                // means false.
                boolean waitOnCompletion = attrValue.length() == 0 || Boolean.valueOf(attrValue).booleanValue();
                attrValue = elmInnerProfile.getAttribute("useTargetFormat");
                boolean useTargetFormat = attrValue.length() == 0 || Boolean.valueOf(attrValue).booleanValue();
                ICTSProfileInnerProfileEntry innerProfile = m_outerProfileEntry.newInnerProfileEntry(path, waitOnCompletion, useTargetFormat);
                NodeList tokenMappings = elmInnerProfile.getElementsByTagName("InnerTokenMapping");
                for (int k = 0; tokenMappings != null && k < tokenMappings.getLength(); k++)
                {
                    Element elmTokenMapping = (Element)tokenMappings.item(k);
                    String localProfileToken = elmTokenMapping.getAttribute("LocalProfileToken");
                    String innerProfileToken = elmTokenMapping.getAttribute("InnerProfileToken");
                    // A missing Literal attribute reads as false.
                    boolean literal = Boolean.valueOf(elmTokenMapping.getAttribute("Literal")).booleanValue();
                    innerProfile.addInnerTokenMapping(innerProfile.newInnerTokenMapping(localProfileToken, innerProfileToken, literal));
                }

                m_outerProfileEntry.appendInnerProfileEntry(innerProfile);
            }

        }
        return bResult;
    }

    /**
     * Returns a new array on each call, so resizing it does not change the profile. Returns null
     * when no command file paths are set.
     */
    public ICTSProfileCommandFilePath[] getCommandFilePaths()
        throws DfException
    {
        getParameters();
        return m_cmdFilePaths != null ? m_cmdFilePaths.toArray(new ICTSProfileCommandFilePath[m_cmdFilePaths.size()]) : null;
    }

    public ICTSProfileOuterProfileEntry getOuterProfileEntry()
        throws DfException
    {
        getParameters();
        return m_outerProfileEntry;
    }

    public void setProfileLabel(String profileLabel)
    {
        m_profileLabel = profileLabel;
    }

    public void setProfileDescription(String profileDescription)
    {
        m_profileDescription = profileDescription;
    }

    /**
     * Filters are loaded from the repository attributes only while the list is still null. After
     * that the in-memory list is used.
     */
    public ICTSProfileFilter[] getProfileFilters()
        throws DfException
    {
        if (m_profileFilters == null)
            initProfileFiltersFromObject();
        return m_profileFilters != null ? m_profileFilters.toArray(new ICTSProfileFilter[m_profileFilters.size()]) : null;
    }

    protected void initProfileFiltersFromObject()
        throws DfException
    {
        // filter_names and filter_values are parallel repeating attributes: index i of one pairs
        // with index i of the other. A name that repeats collects several values in a single
        // filter.
        int nFilterCount = getValueCount("filter_names");
        for (int i = 0; i < nFilterCount; i++)
            addProfileFilter(getRepeatingString("filter_names", i), getRepeatingString("filter_values", i));

    }

    /**
     * Replaces all filters. Null value arrays are skipped, and a filter whose values are all empty
     * ends up absent.
     */
    public void setProfileFilters(ICTSProfileFilter profileFilters[])
    {
        m_profileFilters = null;
        if (profileFilters != null)
        {
            for (ICTSProfileFilter profileFilter : profileFilters)
            {
                String filterValues[] = profileFilter.getFilterValues();
                if (filterValues != null)
                {
                    String filterName = profileFilter.getFilterName();
                    for (String filterValue : filterValues)
                    {
                        addProfileFilter(filterName, filterValue);
                    }

                }
            }

        }
    }

    /**
     * Linear search for the first filter with the exact, case-sensitive name. Returns null if
     * there is no match or filterName is null.
     */
    public ICTSProfileFilter getProfileFilter(String filterName)
    {
        ICTSProfileFilter filter = null;
        if (m_profileFilters != null && filterName != null)
        {
            for (int i = 0; i < m_profileFilters.size() && filter == null; i++)
            {
                ICTSProfileFilter profileFilter = m_profileFilters.get(i);
                if (filterName.equals(profileFilter.getFilterName()))
                    filter = profileFilter;
            }

        }
        return filter;
    }

    /**
     * A null or empty name or value is ignored. A known name gains the value, and a new name
     * creates a filter.
     */
    public void addProfileFilter(String filterName, String filterValue)
    {
        if (filterName != null && filterName.length() > 0 && filterValue != null && filterValue.length() > 0)
        {
            ICTSProfileFilter filter = getProfileFilter(filterName);
            if (filter == null)
            {
                filter = new CTSProfileFilter(filterName, filterValue);
                if (m_profileFilters == null)
                    m_profileFilters = new ArrayList<ICTSProfileFilter>();
                m_profileFilters.add(filter);
            }
            else
            {
                filter.addFilterValue(filterValue);
            }
        }
    }

    /**
     * With a value, only that value is removed. With a null or empty value, the whole filter is
     * removed. A filter stays in the list even after its last value is removed.
     */
    public void removeProfileFilter(String filterName, String filterValue)
    {
        ICTSProfileFilter theFilter = getProfileFilter(filterName);
        if (theFilter != null)
            if (filterValue != null && filterValue.length() > 0)
                theFilter.removeFilterValue(filterValue);
            else
            if (m_profileFilters != null)
                m_profileFilters.remove(theFilter);
    }

    public void setFormats(IProfileFormat formats[])
    {
        m_formats = formats;
    }

    /**
     * Appends only when the exact source/target pair is not already present (case-sensitive). For
     * example, with [(pdf,jpeg)], adding (pdf,png) grows the array to two entries. Once any format
     * exists, a null argument throws NullPointerException.
     */
    public void addFormat(String sourceFormat, String targetFormat)
    {
        if (m_formats != null)
        {
            boolean bExists = false;
            for (int i = 0; i < m_formats.length && !bExists; i++)
                if (sourceFormat.equals(m_formats[i].getSourceFormat()) && targetFormat.equals(m_formats[i].getTargetFormat()))
                    bExists = true;

            if (!bExists)
            {
                IProfileFormat newFormats[] = new IProfileFormat[m_formats.length + 1];
                System.arraycopy(m_formats, 0, newFormats, 0, m_formats.length);
                newFormats[m_formats.length] = new ProfileFormatImpl(sourceFormat, targetFormat);
                m_formats = newFormats;
            }
        }
        else
        {
            m_formats = new IProfileFormat[1];
            m_formats[0] = new ProfileFormatImpl(sourceFormat, targetFormat);
        }
    }

    public void setTypes(String types[])
    {
        if (types != null)
        {
            m_types = new IProfileType[types.length];
            for (int i = 0; i < types.length; i++)
                m_types[i] = new ProfileTypeImpl(types[i]);

        }
        else
        {
            m_types = null;
        }
    }

    /**
     * Case-sensitive duplicate check. The array grows by one element for each new type.
     */
    public void addType(String type)
    {
        if (m_types != null)
        {
            boolean bExists = false;
            for (IProfileType iType : m_types)
            {
                if (type.equals(iType.getType()))
                    bExists = true;
            }

            if (!bExists)
            {
                IProfileType newTypes[] = new IProfileType[m_types.length + 1];
                System.arraycopy(m_types, 0, newTypes, 0, m_types.length);
                newTypes[m_types.length] = new ProfileTypeImpl(type);
                m_types = newTypes;
            }
        }
        else
        {
            m_types = new IProfileType[1];
            m_types[0] = new ProfileTypeImpl(type);
        }
    }

    public void setParameters(IProfileParameter parameters[])
    {
        m_parameters = parameters;
    }

    /**
     * A parameter with the same name replaces the existing one in place, keeping its position.
     * Otherwise it is appended.
     */
    public void addParameter(IProfileParameter parameter)
    {
        if (m_parameters != null)
        {
            boolean bExists = false;
            for (int i = 0; i < m_parameters.length && !bExists; i++)
            {
                String paramName = parameter.getParameterName();
                if (paramName.equals(m_parameters[i].getParameterName()))
                {
                    bExists = true;
                    m_parameters[i] = parameter;
                }
            }

            if (!bExists)
            {
                IProfileParameter newParameters[] = new IProfileParameter[m_parameters.length + 1];
                System.arraycopy(m_parameters, 0, newParameters, 0, m_parameters.length);
                newParameters[m_parameters.length] = parameter;
                m_parameters = newParameters;
            }
        }
        else
        {
            m_parameters = new IProfileParameter[1];
            m_parameters[0] = parameter;
        }
    }

    /**
     * A failure to load the parameters is only logged, and the lookup runs on whatever
     * m_parameters holds. Returns null if there is no match. A null parameterName throws once any
     * parameter exists.
     */
    public IProfileParameter getParameter(String parameterName)
    {
        try
        {
            getParameters();
        }
        catch (DfException e)
        {
            DfLogger.warn(this, "Failed to get parameters", null, e);
        }
        if (m_parameters != null)
        {
            for (IProfileParameter iParameter : m_parameters)
            {
                if (parameterName.equals(iParameter.getParameterName()))
                    return iParameter;
            }

        }
        return null;
    }

    public IProfileParameter newParameter()
    {
        return new ProfileParameterImpl();
    }

    public IProfileFormat newFormat(String source, String target)
    {
        return new ProfileFormatImpl(source, target);
    }

    /**
     * Only "true" in any case stays true. Anything else, including null, becomes "false".
     */
    public void setNotifyResult(String notifyResult)
    {
        m_notifyResult = Boolean.valueOf(notifyResult).toString();
    }

    /**
     * The field is set before the attribute, so it keeps the new value even when setBoolean fails.
     * That failure is only logged.
     */
    public void setRelatedObjectsOnly(boolean relatedObjectsOnly)
    {
        try
        {
            m_relatedObjectsOnly = relatedObjectsOnly;
            setBoolean("related_objects_only", relatedObjectsOnly);
        }
        catch (DfException e)
        {
            DfLogger.warn(this, (new StringBuilder()).append("Failed to set the related objects only flag - ").append(e.toString()).toString(), null, null);
        }
    }

    public void setTranscodeName(String transcodeName)
    {
        m_transcodeName = transcodeName;
    }

    public void setTranscodeLabel(String transcodeLabel)
    {
        m_transcodelabel = transcodeLabel;
    }

    public void setOperation(String operation)
    {
        m_operation = operation;
    }

    public void setTaskImpl(String taskImpl)
    {
        m_taskImpl = taskImpl;
    }

    /**
     * A non-null array clears the outer entry. A null array clears only the command file paths.
     */
    public void setCommandFilePaths(ICTSProfileCommandFilePath commandFiles[])
    {
        if (commandFiles != null)
        {
            m_cmdFilePaths = new ArrayList<ICTSProfileCommandFilePath>();
            m_cmdFilePaths.addAll(Arrays.asList(commandFiles));
            m_outerProfileEntry = null;
        }
        else
        {
            m_cmdFilePaths = null;
        }
    }

    public void appendCommandFilePath(ICTSProfileCommandFilePath commandFile)
    {
        if (m_cmdFilePaths == null)
            m_cmdFilePaths = new ArrayList<ICTSProfileCommandFilePath>();
        m_cmdFilePaths.add(commandFile);
        m_outerProfileEntry = null;
    }

    /**
     * index follows ArrayList.add and must lie between 0 and the current size. Like append, this
     * drops the outer entry.
     */
    public void insertCommandFilePath(ICTSProfileCommandFilePath commandFile, int index)
    {
        if (m_cmdFilePaths == null)
            m_cmdFilePaths = new ArrayList<ICTSProfileCommandFilePath>();
        m_cmdFilePaths.add(index, commandFile);
        m_outerProfileEntry = null;
    }

    public ICTSProfileCommandFilePath newCommandFilePath(String mpType, String filePath)
    {
        return new CTSProfileCommandFilePath(mpType, filePath);
    }

    /**
     * A non-null entry clears the command file paths. Null leaves them unchanged.
     */
    public void setOuterProfileEntry(ICTSProfileOuterProfileEntry outerProfileEntry)
    {
        m_outerProfileEntry = outerProfileEntry;
        if (outerProfileEntry != null)
            m_cmdFilePaths = null;
    }

    public ICTSProfileOuterProfileEntry newOuterProfileEntry(boolean isChainProfile)
    {
        return new CTSProfileOuterProfileEntry(isChainProfile);
    }

    /**
     * Child elements come in this order: Formats, MediaEnabled, Filters, Transcodings, then the
     * body. Optional attributes with empty values are omitted. related_objects_only is always
     * written.
     */
    public Document transformToXML()
        throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.newDocument();
        Element elmProfile = doc.createElement("Profile");
        elmProfile.setAttribute("name", getObjectName());
        if (m_profileLabel != null && !m_profileLabel.equalsIgnoreCase(""))
            elmProfile.setAttribute("label", m_profileLabel);
        if (m_profileDescription != null && !m_profileDescription.equalsIgnoreCase(""))
            elmProfile.setAttribute("description", m_profileDescription);
        if (m_notifyResult != null && !m_notifyResult.equalsIgnoreCase(""))
            elmProfile.setAttribute("notify_result", m_notifyResult);
        elmProfile.setAttribute("related_objects_only", Boolean.toString(m_relatedObjectsOnly));
        if (m_operation != null && !m_operation.equalsIgnoreCase(""))
            elmProfile.setAttribute("operation", m_operation);
        if (m_taskImpl != null && !m_taskImpl.equalsIgnoreCase(""))
            elmProfile.setAttribute("taskImpl", m_taskImpl);
        if (m_formats != null && m_formats.length > 0)
        {
            Node formatsNode = doc.createElement("Formats");
            for (IProfileFormat iFormat : m_formats)
            {
                iFormat.addToXMLNode(formatsNode);
            }

            elmProfile.appendChild(formatsNode);
        }

        if (m_categories != null)
        {
            for (String category : m_categories)
            {
                Element mediaEnabled = doc.createElement("MediaEnabled");
                mediaEnabled.setAttribute("category", category);
                elmProfile.appendChild(mediaEnabled);
            }

        }
        // If every value is empty, an empty Filters element is still written.
        if (m_profileFilters != null && m_profileFilters.size() > 0)
        {
            Node filtersNode = doc.createElement("Filters");
            for (ICTSProfileFilter filter : m_profileFilters)
            {
                String values[] = filter.getFilterValues();
                String name = filter.getFilterName();
                if (values != null)
                {
                    for (String value : values)
                    {
                        if (name != null && !name.equalsIgnoreCase("") && value != null && !value.equalsIgnoreCase(""))
                        {
                            Element filterNode = doc.createElement("Filter");
                            filterNode.setAttribute("name", name);
                            filterNode.setAttribute("value", value);
                            filtersNode.appendChild(filterNode);
                        }
                    }

                }
            }
            elmProfile.appendChild(filtersNode);
        }

        if (m_transcodeName != null && !m_transcodeName.equalsIgnoreCase(""))
        {
            Element transcodingsElement = doc.createElement("Transcodings");
            Element transcodeElement = doc.createElement("Transcode");
            transcodeElement.setAttribute("name", m_transcodeName);
            transcodeElement.setAttribute("label", m_transcodelabel);
            if (m_parameters != null && m_parameters.length > 0)
            {
                for (IProfileParameter iParameter : m_parameters)
                {
                    iParameter.addToXMLNode(transcodeElement);
                }

            }
            transcodingsElement.appendChild(transcodeElement);
            elmProfile.appendChild(transcodingsElement);
        }
        // Command file paths take precedence over a composite (chain/sequence) definition
        if (m_cmdFilePaths != null && m_cmdFilePaths.size() > 0)
        {
            for (ICTSProfileCommandFilePath cmdFilePath : m_cmdFilePaths)
            {
                cmdFilePath.addToXMLNode(elmProfile);
            }
        }
        else
        if (m_outerProfileEntry != null)
            m_outerProfileEntry.addToXMLNode(elmProfile);
        doc.appendChild(elmProfile);
        return doc;
    }

    /**
     * Either returns true or throws DfException. Every command file path must resolve to a
     * repository object, and a composite body must pass validateInnerProfile.
     */
    public boolean isValid()
        throws DfException
    {
        super.isValid();
        if (m_cmdFilePaths != null)
        {
            for (ICTSProfileCommandFilePath cmdFilePath : m_cmdFilePaths)
            {
                String path = cmdFilePath.getFilePath();
                IDfDocument cmdFile = (IDfDocument)getSession().getObjectByPath(path);
                if (cmdFile == null)
                {
                    String errMsg = (new StringBuilder()).append("Command file path ").append(path).append(" doesn't exists.").toString();
                    DfLogger.error(this, errMsg, null, null);
                    throw new DfException(errMsg);
                }
            }

        }
        if (m_outerProfileEntry != null)
            validateInnerProfile();
        return true;
    }

    /**
     * If writing or saving fails, any checkout is cancelled and the object is destroyed, so no
     * partial profile remains. Cleanup errors are only logged, and the original error is rethrown
     * as DfException. The temp XML file is deleted in every case.
     */
    public void add()
        throws DfException
    {
        String localPath = null;
        try
        {
            Document xmlDoc = transformToXML();
            localPath = createXMLFile(xmlDoc);
            saveXMLContent(localPath, 2);
        }
        catch (Exception ex)
        {
            try
            {
                if (isCheckedOut())
                    cancelCheckout();
                destroy();
            }
            catch (Exception e2)
            {
                DfLogger.warn(this, (new StringBuilder()).append("Failed to clean the profile - ").append(e2.toString()).toString(), null, null);
            }
            DfLogger.error(this, "Failed to add the profile to the repository", null, ex);
            throw new DfException(ex.getMessage(), ex);
        }
        finally
        {
            if (localPath != null)
            {
                File f = new File(localPath);
                try
                {
                    if (f.exists() && !f.delete())
                        DfLogger.debug(this, (new StringBuilder()).append("Failed to delete - ").append(f.getAbsolutePath()).toString(), null, null);
                }
                catch (Exception e) { }
            }
        }
    }

    /**
     * Unlike add, a failed update only cancels the checkout and keeps the object. Returns the id
     * of the checked-in version.
     */
    public String update(int version)
        throws DfException
    {
        String localPath = null;
        try
        {
            Document xmlDoc = transformToXML();
            localPath = createXMLFile(xmlDoc);
            return saveXMLContent(localPath, version);
        }
        catch (Exception ex)
        {
            try
            {
                if (isCheckedOut())
                    cancelCheckout();
            }
            catch (Exception e2)
            {
                DfLogger.warn(this, (new StringBuilder()).append("Failed to clean the profile - ").append(e2.toString()).toString(), null, null);
            }
            DfLogger.error(this, "Failed to update the profile", null, ex);
            throw new DfException(ex.getMessage(), ex);
        }
        finally
        {
            if (localPath != null)
            {
                File f = new File(localPath);
                try
                {
                    if (f.exists() && !f.delete())
                        DfLogger.debug(this, (new StringBuilder()).append("Failed to delete - ").append(f.getAbsolutePath()).toString(), null, null);
                }
                catch (Exception e) { }
            }
        }
    }

    @Override
    public String getVersion()
    {
        return VERSION_6_0;
    }

    protected static File getNullFile()
        throws Exception
    {
        // Recreated when the file is missing, for example after the temp folder was cleaned.
        if (s_nullFile == null || !s_nullFile.exists())
        {
            s_nullFile = File.createTempFile("CTS", ".xml");
            s_nullFile.deleteOnExit();
        }
        return s_nullFile;
    }

    /**
     * A new, modified object is saved once with placeholder content before the real file is
     * checked in. In that case the caller's version is overridden. Existing objects go straight to
     * checkout and checkin. Returns the id of the new version.
     */
    protected String saveXMLContent(String localPath, int version)
        throws DfException
    {
        if (isDirty() && isNew()){
             // Newer servers need a placeholder content before the first save
             if(compareDocbaseVersion(BUILD_VERSION,getSession().getServerVersion())) {
                String applicationType = getApplicationType();
                // An application type that is already set is kept. Only a missing one defaults to
                // MediaProfile.
                if(applicationType == null || applicationType.length() == 0)
                    setApplicationType(PROFILE_XML_APP_TYPE);
                setContentType("xml");
                try
                {
                    setFile(getNullFile().getAbsolutePath());
                }
                catch (Exception e)
                {
                    String errMsg = "saveXMLContent failed";
                    DfLogger.error(this, errMsg, null, e);
                    throw new DfException(errMsg, e);
                }
            } else
             {
                 setContentType("xml");
             }
            // Overrides the caller's value for the first checkin of a new object.
            version = 2;
            super.save();
        }
        IDfClientX clientX = new DfClientX();
        // Skipping an existing checkout lets a profile that is already checked out be checked in
        // without a second checkout.
        if (!isCheckedOut())
            checkout();
        IDfCheckinOperation opCheckIn = clientX.getCheckinOperation();
        opCheckIn.setCheckinVersion(version);
        IDfCheckinNode nodeCheckin = (IDfCheckinNode)opCheckIn.add(this);
        nodeCheckin.setFilePath(localPath);
        executeOperation(opCheckIn);
        return nodeCheckin.getNewObjectId().toString();
    }

    /**
     * The parser does not load external general or parameter entities or XIncludes. A DTD resolver
     * is installed only when getEntityResolver finds one. The reader is closed even when parsing
     * fails.
     */
    public void initProfileFromXML(String xmlPath)
        throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setXIncludeAware(false);
        dbf.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();
        EntityResolver er = getEntityResolver(xmlPath);
        if (er != null)
            docBuilder.setEntityResolver(er);
        FileReader reader = null;
        try
        {
            reader = new FileReader(xmlPath);
            InputSource sourceXML = new InputSource(reader);
            Document document = docBuilder.parse(sourceXML);
            parseParameters(document);
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
    }

    /**
     * Returns true or throws DfException. Each inner profile must resolve and pass its own
     * isValid. A chain's first inner profile must accept every outer source format, and its last
     * must produce every outer target format. Some path of formats must run through the chain. A
     * sequence needs at least one outer source format in some inner profile. Finally the tree is
     * checked for cycles. m_formats must not be null.
     */
    public boolean validateInnerProfile()
        throws DfException
    {
        if (m_outerProfileEntry == null)
        {
            String errMsg = "This is not a composite profile";
            DfLogger.error(this, errMsg, null, null);
            throw new DfException(errMsg);
        }
        boolean isChain = m_outerProfileEntry.getIsChainProfile();
        // Reads the stored filter_values attribute, not m_profileFilters, so unsaved filter
        // changes are not seen. A System profile passes every target check.
        boolean isSystem = findString("filter_values", "System") > -1;
        ICTSProfileInnerProfileEntry innerProfiles[] = m_outerProfileEntry.getInnerProfileEntries();
        if (innerProfiles == null || innerProfiles.length == 0)
        {
            String errMsg = "There are no inner profiles!";
            DfLogger.error(this, errMsg, null, null);
            throw new DfException(errMsg);
        }
        StringBuilder srcFormatsNotFound = new StringBuilder();
        StringBuilder tgtFormatsNotFound = new StringBuilder();
        boolean innerSourceMatchFound = false;
        boolean innerTargetMatchFound = false;
        Set<String> possibleTargets = new TreeSet<String>();
        Set<String> prevPossibleTargets = new TreeSet<String>();
        for (int i = 0; i < innerProfiles.length; i++)
        {
            ICTSProfile profileObj = (ICTSProfile)getSession().getObjectByPath(innerProfiles[i].getPath());
            if (profileObj == null)
            {
                String errMsg = (new StringBuilder()).append("Inner profile ").append(innerProfiles[i].getPath()).append(" doesn't exists.").toString();
                DfLogger.error(this, errMsg, null, null);
                throw new DfException(errMsg);
            }
            profileObj.isValid();
            // Only a literal mapping fixes the output format. A non-literal mapping leaves the
            // token null, and every target stays possible.
            ICTSProfileInnerTokenMapping tokenMapping = innerProfiles[i].getInnerTokenMapping("doc_token_targetFormat");
            String outputFormatToken = null;
            if (tokenMapping != null)
                outputFormatToken = tokenMapping.getLiteral() ? tokenMapping.getLocalProfileToken() : null;
            boolean outputFormatTokenFound = false;
            boolean allSourcesFound = true;
            boolean allTargetsFound = true;
            boolean someSourcesFound = false;
            boolean someTargetsFound = false;
            srcFormatsNotFound.delete(0, srcFormatsNotFound.length());
            tgtFormatsNotFound.delete(0, tgtFormatsNotFound.length());
            IProfileFormat innerProfileFormats[] = profileObj.getFormats();
            // The last inner profile of a chain also runs this loop, because its targets are
            // checked after it.
            for (IProfileFormat format : m_formats)
            {
                // In a chain only the first inner profile has to accept the outer source formats
                if (isChain && i > 0 && i < innerProfiles.length - 1)
                    break;
                String source = format.getSourceFormat();
                String target = format.getTargetFormat();
                boolean sourceFound = false;
                boolean targetFound = false;
                for (IProfileFormat innerProfileFormat : innerProfileFormats)
                {
                    sourceFound = sourceFound || innerProfileFormat.getSourceFormat().equalsIgnoreCase(source);
                    targetFound = targetFound || innerProfileFormat.getTargetFormat().equalsIgnoreCase(target) || isSystem;
                    if (sourceFound && targetFound)
                        break;
                }

                someSourcesFound = someSourcesFound || sourceFound;
                someTargetsFound = someTargetsFound || targetFound;
                if (!sourceFound)
                {
                    allSourcesFound = false;
                    if (srcFormatsNotFound.length() > 0)
                        srcFormatsNotFound.append(',');
                    srcFormatsNotFound.append(source);
                }
                if (!targetFound)
                {
                    allTargetsFound = false;
                    if (tgtFormatsNotFound.length() > 0)
                        tgtFormatsNotFound.append(',');
                    tgtFormatsNotFound.append(target);
                }
                // The loop stops once a source and a target have both been missed, so the error
                // lists may name only the formats checked up to that point.
                if (!allSourcesFound && !allTargetsFound)
                    break;
            }

            // Records the formats reachable after this link of the chain. For example, if the
            // first profile has pdf->jpeg and pdf->png and the second has png->gif, the set after
            // the second is {gif}. If the second had only bmp->gif, the set would be empty.
            possibleTargets.clear();
            for (IProfileFormat innerProfileFormat : innerProfileFormats)
            {
                boolean bOutputFormatMatches = outputFormatToken != null && outputFormatToken.equalsIgnoreCase(innerProfileFormat.getTargetFormat());
                outputFormatTokenFound = outputFormatTokenFound || bOutputFormatMatches;
                // The first link keeps all its targets, or with a token only the matching one.
                if (isChain && i == 0 && (outputFormatToken == null || bOutputFormatMatches))
                    possibleTargets.add(innerProfileFormat.getTargetFormat());
                else
                if (isChain && i != 0)
                    updatePossibleTargets(prevPossibleTargets, possibleTargets, innerProfileFormat, outputFormatToken);
            }

            prevPossibleTargets.clear();
            prevPossibleTargets.addAll(possibleTargets);
            if (!outputFormatTokenFound && outputFormatToken != null)
            {
                String errMsg = (new StringBuilder()).append("Output token [").append(outputFormatToken).append("] not found as a target format in the inner profile ").append(profileObj.getObjectName()).append(" !").toString();
                DfLogger.error(this, errMsg, null, null);
                throw new DfException(errMsg);
            }
            if (isChain && i == 0 && !allSourcesFound)
            {
                String errMsg = (new StringBuilder()).append("Source formats [").append(srcFormatsNotFound.toString()).append("] not found on the first inner profile [").append(profileObj.getObjectName()).append("] of the chain [").append(getObjectName()).append("]!").toString();
                DfLogger.error(this, errMsg, null, null);
                throw new DfException(errMsg);
            }
            if (isChain && i == innerProfiles.length - 1 && !allTargetsFound)
            {
                String errMsg = (new StringBuilder()).append("Target formats [").append(tgtFormatsNotFound.toString()).append("] not found on the last inner profile [").append(profileObj.getObjectName()).append("] of the chain [").append(getObjectName()).append("]!").toString();
                DfLogger.error(this, errMsg, null, null);
                throw new DfException(errMsg);
            }
            innerSourceMatchFound = innerSourceMatchFound || someSourcesFound;
            innerTargetMatchFound = innerTargetMatchFound || someTargetsFound;
        }

        // After the loop, possibleTargets holds what the last link reaches. Once any link leaves
        // it empty, every later link stays empty too.
        if (isChain && possibleTargets.isEmpty())
        {
            String errMsg = "This chain profile has a broken link due to a mismatch between a inner profiles formats. It is also possible that a selected ouput format for an inner profile is not valid.";
            DfLogger.error(this, errMsg, null, null);
            throw new DfException(errMsg);
        }
        if (!isChain && !innerSourceMatchFound)
        {
            // srcFormatsNotFound is cleared for each inner profile, so this message lists only the
            // misses of the last one.
            String errMsg = (new StringBuilder()).append("Source formats [").append(srcFormatsNotFound.toString()).append("] not found in the sequence inner profiles!").toString();
            DfLogger.error(this, errMsg, null, null);
            throw new DfException(errMsg);
        }
        checkCircularReference();
        return true;
    }

    /**
     * Adds the inner target when a format reachable from the previous link equals this format's
     * source, ignoring case. When a literal output token is set, the target must also match it.
     */
    private void updatePossibleTargets(Set<String> prevTargets, Set<String> targets, IProfileFormat innerProfileFormat, String targetToken)
    {
        for (String predecessorTarget : prevTargets)
        {
            if (predecessorTarget.equalsIgnoreCase(innerProfileFormat.getSourceFormat()) && (targetToken == null || innerProfileFormat.getTargetFormat().equalsIgnoreCase(targetToken)))
                targets.add(innerProfileFormat.getTargetFormat());
        }

    }

    /**
     * The "circularity" message is the signal between parseProfileTree and this method, so both
     * must use the same text. Any other failure is rethrown as a plain DfException.
     */
    private void checkCircularReference()
        throws DfException
    {
        Set<String> profiles = new HashSet<String>();
        try
        {
            parseProfileTree(this, profiles);
        }
        catch (Exception e)
        {
            if ("circularity".equalsIgnoreCase(e.getMessage()))
            {
                String errMsg = "There is circularity in the composite profile tree";
                DfLogger.error(this, errMsg, null, e);
                throw new DfException(errMsg);
            }
            DfLogger.error(this, "Failed to check the circular reference", null, e);
            throw new DfException(e);
        }
    }

    /**
     * Depth-first walk keyed by object id. Inner paths that do not resolve are skipped here, since
     * validateInnerProfile has already rejected them.
     */
    private void parseProfileTree(ICTSProfile ctsProfile, Set<String> profileSet)
        throws Exception
    {
        String profileId = ctsProfile.getObjectId().getId();
        boolean exists = !profileSet.add(profileId);
        if (exists)
            throw new Exception("circularity");
        ICTSProfileOuterProfileEntry outerEntry = ctsProfile.getOuterProfileEntry();
        if (outerEntry != null)
        {
            ICTSProfileInnerProfileEntry innerProfiles[] = outerEntry.getInnerProfileEntries();
            for (ICTSProfileInnerProfileEntry innerProfile : innerProfiles)
            {
                ICTSProfile profile = (ICTSProfile)getSession().getObjectByPath(innerProfile.getPath());
                if (profile != null)
                    parseProfileTree(profile, profileSet);
            }

        }
        // The id leaves the set on the way back, so it holds only the current path. A profile
        // reached through two branches is therefore allowed, and only a real loop fails.
        profileSet.remove(profileId);
    }

    /**
     * Returns the trimmed text of the first text child, or null when there is none. Text after a
     * comment or child element in the same node is ignored.
     */
    protected static String getNodeText(Node node)
    {
        String strText = null;
        if (node != null)
        {
            // Use the first text child when the node itself is not a text node
            if (node.getNodeType() != 3)
            {
                for (node = node.getFirstChild(); node != null && node.getNodeType() != 3; node = node.getNextSibling());
            }
            if (node != null && node.getNodeType() == 3)
            {
                strText = node.getNodeValue();
                if (strText != null)
                    strText = strText.trim();
            }
        }
        return strText;
    }

    /**
     * Finds the XML application for the file's doctype and downloads its support files into a temp
     * folder named <repository>.<application>. The first downloaded file is used as the DTD. One
     * resolver is cached per key across all instances. Any failure is logged and null is returned,
     * and parsing then continues without a resolver.
     */
    protected EntityResolver getEntityResolver(String xmlPath)
    {
        DTDResolver dtdResolver = null;
        try
        {
            IDfClientX clientX = new DfClientX();
            IDfXMLUtils xmlUtils = clientX.getXMLUtils();
            IDfSession session = getSession();
            xmlUtils.setSession(session);
            IDfXMLDocType xmlDocType = xmlUtils.getXMLDoctypeFromFile(xmlPath);
            IDfList lstApps = xmlUtils.getApplicationList(xmlDocType);
            if (lstApps != null && lstApps.getCount() > 0)
            {
                // Entry has the form "<application id>,<application name>"
                String appResult = lstApps.getString(0);
                // Without a comma, indexOf returns -1 and substring throws. The catch below then
                // yields no resolver.
                int index = appResult.indexOf(',');
                String appId = appResult.substring(0, index);
                String appName = appResult.substring(index + 1);
                IDfSysObject xmlApp = (IDfSysObject)session.getObject(new DfId(appId));
                String systemId = xmlApp.getString("dtd_system_id");
                String key = (new StringBuilder()).append(session.getDocbaseName()).append(".").append(appName).toString();
                if (s_cachedResolver == null)
                    s_cachedResolver = new Hashtable<String, DTDResolver>();
                dtdResolver = s_cachedResolver.get(key);
                // Downloads again when the cached DTD file no longer exists on disk.
                if (dtdResolver == null || !(new File(dtdResolver.dtdPath)).exists())
                {
                    File tempFolder = new File((new StringBuilder()).append(System.getProperty("java.io.tmpdir")).append(File.separatorChar).append(key).toString());
                    if (!tempFolder.exists() && !tempFolder.mkdirs())
                        DfLogger.debug(this, (new StringBuilder()).append("Failed to create the folder: ").append(tempFolder.getAbsolutePath()).toString(), null, null);
                    tempFolder.deleteOnExit();
                    IDfList lstFiles = ((IDfXMLUtilsInternal)xmlUtils).downloadXMLApplicationSupportDocuments(appName, systemId, tempFolder);
                    if (lstFiles != null && lstFiles.getCount() > 0)
                    {
                        IDfFile dtdFile = (IDfFile)lstFiles.get(0);
                        dtdResolver = new DTDResolver(dtdFile.getFullPath());
                        s_cachedResolver.put(key, dtdResolver);
                        for (int i = 0; i < lstFiles.getCount(); i++)
                            (new File(((IDfFile)lstFiles.get(i)).getFullPath())).deleteOnExit();

                    }
                }
            }
        }
        catch (Exception e)
        {
            DfLogger.warn(this, "Failed to get the entity resolver", null, e);
        }
        return dtdResolver;
    }

    protected static Hashtable<String, DTDResolver> s_cachedResolver = null;

    /**
     * Answers every entity lookup with the same cached DTD file, whatever systemId is requested.
     */
    protected static class DTDResolver
        implements EntityResolver
    {

        public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException
        {
            InputSource is = new InputSource(dtdPath);
            if (publicId != null)
                is.setPublicId(publicId);
            return is;
        }

        protected String dtdPath;

        protected DTDResolver(String dtdPath)
        {
            this.dtdPath = dtdPath;
        }
    }
    private boolean compareDocbaseVersion(String versionStringMinimum, String serverVersionString) {
        Version version = new Version(versionStringMinimum);
        return  version.compareTo(serverVersionString) < 0;
    }


}
