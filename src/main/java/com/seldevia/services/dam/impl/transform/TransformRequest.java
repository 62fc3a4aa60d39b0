/*
 * Models one transformation request stored as a repository object. The setters collect the source
 * object, formats, profile, pages, priority, locale and parameters, and each one raises a changed
 * flag. save() validates the request and builds the content. When the service reports itself
 * unavailable, the content is an argument text file. Otherwise it is an XML submission built from
 * an exported template, which is set and checked in. save() then links the object into the user's
 * folder, saves it, removes the temp file and relates it to the source object. Most getters lazily
 * rebuild the fields from the stored content through initFromXML, at most once per successful
 * parse. The template file and the DocApp folder per repository are cached in static fields shared
 * by all instances.
 */
package com.seldevia.services.dam.impl.transform;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinNode;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfExportNode;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfXMLUtils;
import com.seldevia.services.cts.df.profile.ICTSProfile;
import com.seldevia.services.cts.impl.Version;
import com.seldevia.services.cts.impl.transform.ParameterContentImpl;
import com.seldevia.services.cts.impl.transform.ProfileParameterImpl;
import com.seldevia.services.cts.impl.transform.TransformationUtils;
import com.seldevia.services.cts.impl.transform.XMLUtils;
import com.seldevia.services.cts.impl.util.CTSStringUtils;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.services.dam.df.transform.IMediaProfile;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;
import com.seldevia.services.dam.df.transform.IParameterListValue;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.services.dam.df.transform.ITransformRequest;
import com.seldevia.services.dam.df.transform.ITransformRequestInternal;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Save, link, setFile, checkout and the type and session accessors come from DfSysObject. This
 * class adds the request fields and the logic that turns them into content.
 */
public class TransformRequest extends DfSysObject implements ITransformRequest, ITransformRequestInternal
{
	private static final long serialVersionUID = 263512296842456L;

	/**
	 * Fields start from their initializers: priority 1, pages 0, notify_result "false", and
	 * everything else null or false.
	 */
	public TransformRequest()
	{
	}

	/**
	 * Sets the objectID of the source object
	 * 
	 * @param sourceObjectId
	 */
	public void setSourceObjectId(String sourceObjectId)
	{
		// Every setter in this group raises the changed flag. save() uses that flag to decide
		// whether to rebuild the content, link the object and create the relation, or only persist
		// pending attribute changes.
		m_sourceObjectId = sourceObjectId;
		setIsParamChanged(true);
	}

	/**
	 * Sets the mediaProfileId.
	 * 
	 * @param mediaProfileId
	 *            The mediaProfileId to set
	 */
	public void setMediaProfileId(String mediaProfileId)
	{
		m_mediaProfileId = mediaProfileId;
		setIsParamChanged(true);
	}

	/**
	 * Sets the related object id
	 * 
	 * @param strRelatedObjectId
	 */
	public void setRelatedObjectId(String strRelatedObjectId)
	{
		m_strRelatedObjectId = strRelatedObjectId;
		setIsParamChanged(true);
	}

	/**
	 * Set a target format of the ITransformRequest.
	 * 
	 * @param targetFormat
	 *            the targetFormat to set
	 */
	public void setTargetFormat(String targetFormat)
	{
		m_targetFormat = targetFormat;
		setIsParamChanged(true);
	}

	/**
	 * Set the source format
	 * 
	 * @param sourceFormat
	 */
	public void setSourceFormat(String sourceFormat)
	{
		m_sourceFormat = sourceFormat;
		setIsParamChanged(true);
	}

	/**
	 * Sets the priority to a transform request.
	 * 
	 * @param priority
	 *            The priority to set
	 */
	public void setPriority(int priority)
	{
		m_priority = priority;
		setIsParamChanged(true);
	}

	/**
	 * sets source page
	 * 
	 * @param sourcePage
	 */
	public void setSourcePage(int sourcePage)
	{
		m_sourcePage = sourcePage;
		setIsParamChanged(true);
	}

	/**
	 * sets target page
	 * 
	 * @param targetPage
	 */
	public void setTargetPage(int targetPage)
	{
		m_targetPage = targetPage;
		setIsParamChanged(true);
	}

	/**
	 * sets source page modifier
	 * 
	 * @param sourcePageModifier
	 */
	public void setSourcePageModifier(String sourcePageModifier)
	{
		m_sourcePageModifier = sourcePageModifier;
		setIsParamChanged(true);
	}

	/**
	 * sets target page modifier
	 * 
	 * @param targetPageModifier
	 */
	public void setTargetPageModifier(String targetPageModifier)
	{
		m_targetPageModifier = targetPageModifier;
		setIsParamChanged(true);
	}

	/**
	 * sets the profile label
	 * 
	 * @param mediaProfileLabel
	 */
	public void setMediaProfileLabel(String mediaProfileLabel)
	{
		m_mediaProfileLabel = mediaProfileLabel;
		setIsParamChanged(true);
	}

	/**
	 * sets the profile name
	 * 
	 * @param mediaProfileName
	 */
	public void setMediaProfileName(String mediaProfileName)
	{
		m_mediaProfileName = mediaProfileName;
		setIsParamChanged(true);
	}

	/**
	 * sets the notify result flag ("true" or "false")
	 * 
	 * @param notify_result
	 */
	public void setNotifyResult(String notify_result)
	{
		m_notify_result = notify_result;
		setIsParamChanged(true);
	}

	/**
	 * Sets the user locale
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale)
	{
		m_locale = locale;
		setIsParamChanged(true);
	}

	/**
	 * sets the profile parameters
	 * 
	 * @param parameters
	 *            array of parameters
	 */
	public void setParameters(IProfileParameter[] parameters)
	{
		// A null array throws NullPointerException here. An empty array is accepted and yields an
		// empty parameter set.
		IProfileParameter[] tmpParams = new IProfileParameter[parameters.length];
		for (int i = 0; i < parameters.length; i++)
		{
			try
			{
				tmpParams[i] = parameters[i];
			}
			catch (Exception e)
			{
				DfLogger.debug(
						this,
						"Different versons of the profile parameter implementations: "
								+ e.toString(), null, null);
				try
				{
					tmpParams[i] = ProfileParameterImpl
							.copy(parameters[i], null);
				}
				catch (Exception copyEx)
				{
					String errMsg = "Failed to set parameters";
					DfLogger.error(this, errMsg, null, copyEx);
					throw new RuntimeException(errMsg, copyEx);
				}
			}
		}
		// Repoints each dependent parameter's related parameter to the element in this same array
		// that has the same name. For example, a parameter whose related parameter is an outside
		// object named "size" ends up pointing at this set's "size" element. If no name matches,
		// the old reference stays. Parameters that lack either a related parameter or a dependency
		// are skipped.
		for (IProfileParameter param : tmpParams)
		{
			if (param.getRelatedProfileParameter() != null
					&& param.getParameterDependency() != null)
			{
				IProfileParameter originalRelatedParameter = param
						.getRelatedProfileParameter();
				for (IProfileParameter candidateParam : tmpParams)
				{
					if (originalRelatedParameter.getParameterName().equals(
							candidateParam.getParameterName()))
					{
						param
								.setRelatedProfileParameter(candidateParam);
						break;
					}
				}
			}
		}
		// The array is new, but in the normal path its elements are the caller's own objects, so
		// later changes made through either reference are shared.
		m_parameters = tmpParams;
		setIsParamChanged(true);
	}

	/**
	 * Like getPriority, getLocale, getRelatedObjectId and getSourceObjectId, this getter does not
	 * call initFromXML. It returns the current field value, which may still be the default on a
	 * loaded request.
	 */
	public boolean getDefaultProxy()
	{
		return m_defaultProxy;
	}

	/**
	 * Gets the rendition name
	 * 
	 * @return The rendition name
	 */
	public String getRenditionName()
	{
		return m_renditionName;
	}

	/**
	 * Sets the rendition name being generated
	 * 
	 * @param renditionName
	 */
	public void setRenditionName(String renditionName)
	{
		// Unlike the profile setters, this one does not raise the changed flag. Changing only the
		// rendition name therefore does not make save() rebuild the content.
		m_renditionName = renditionName;
	}

	/**
	 * Gets the rendition description
	 * 
	 * @return Returns the rendition description
	 */
	public String getRenditionDescription()
	{
		return m_renditionDescription;
	}

	/**
	 * Sets the rendition description of the rendition being generated
	 * 
	 * @param description
	 */
	public void setRenditionDescription(String description)
	{
		m_renditionDescription = description;
	}

	/**
	 * Sets the default proxy flag
	 * 
	 * @param defaultProxy
	 */
	public void setDefaultProxy(boolean defaultProxy)
	{
		m_defaultProxy = defaultProxy;
	}

	/**
	 * Gets the sourceObject ID
	 * 
	 * @return sourceObjectId
	 */
	public String getSourceObjectId()
	{
		// initFromXML never assigns this field, so a request loaded from the repository returns
		// null here until it is set again.
		return m_sourceObjectId;
	}

	/**
	 * Gets the mediaProfileId.
	 * 
	 * @return The mediaProfileId
	 * @throws DfException
	 */
	@Override
	public String getMediaProfileId() throws DfException
	{
		// On a persisted request, the first call of any lazy getter parses the stored content and
		// overwrites all parsed fields, including values set earlier through setters.
		initFromXML();
		return m_mediaProfileId;
	}

	public String getRelatedObjectId()
	{
		return m_strRelatedObjectId;
	}

	/**
	 * Gets the target format
	 * 
	 * @return The target format
	 * @throws DfException
	 */
	public String getTargetFormat() throws DfException
	{
		initFromXML();
		return m_targetFormat;
	}

	/**
	 * Gets the source format
	 * 
	 * @return The source format
	 * @throws DfException
	 */
	public String getSourceFormat() throws DfException
	{
		initFromXML();
		return m_sourceFormat;
	}

	/**
	 * Gets the priority of a transform request.
	 * 
	 * @return The priority
	 */
	public int getPriority()
	{
		return m_priority;
	}

	/**
	 * Gets the source page
	 * 
	 * @return The source page
	 * @throws DfException
	 */
	public int getSourcePage() throws DfException
	{
		initFromXML();
		return m_sourcePage;
	}

	/**
	 * Gets the target page
	 * 
	 * @return The target page
	 * @throws DfException
	 */
	public int getTargetPage() throws DfException
	{
		initFromXML();
		return m_targetPage;
	}

	/**
	 * Get the source page modifier
	 * 
	 * @return The source page modifier
	 * @throws DfException
	 */
	public String getSourcePageModifier() throws DfException
	{
		initFromXML();
		return m_sourcePageModifier;
	}

	/**
	 * Get the target page modifier
	 * 
	 * @return The target page modifier
	 * @throws DfException
	 */
	public String getTargetPageModifier() throws DfException
	{
		initFromXML();
		return m_targetPageModifier;
	}

	/**
	 * Gets the user locale
	 * 
	 * @return The user locale
	 */
	public Locale getLocale()
	{
		return m_locale;
	}

	public String getMediaProfileLabel() throws DfException
	{
		initFromXML();
		return m_mediaProfileLabel;
	}

	public String getMediaProfileName() throws DfException
	{
		initFromXML();
		return m_mediaProfileName;
	}

	public String getNotifyResult() throws DfException
	{
		initFromXML();
		return m_notify_result;
	}

	/**
	 * Get the profiles parameters
	 * 
	 * @return Array of parameters
	 * @throws DfException
	 */
	public IProfileParameter[] getParameters() throws DfException
	{
		initFromXML();
		// The locale is not restored from stored content, so labels are translated only after
		// setLocale has been called on this instance.
		if (m_locale != null)
		{
			translateParameters();
		}
		return m_parameters;
	}

	protected void translateParameters() throws DfException
	{
		// Requires m_mediaProfileId to name an existing profile and m_parameters to be non-null.
		// The loop below dereferences m_parameters with no null check.
		initFromXML();
		IDfId id = new DfId(m_mediaProfileId);
		ICTSProfile ctsProfile = (ICTSProfile) getDfSession().getObject(id);
		if (ctsProfile == null)
		{
			String errMsg = "Profile with id " + m_mediaProfileId
					+ " doesn't exists.";
			DfLogger.error(this, errMsg, null, null);
			throw new DfException(errMsg);
		}
		// Updates the request's parameter objects in place. A parameter that the profile does not
		// know keeps its own label and value label.
		for (IProfileParameter reqParameter : m_parameters)
		{
			IProfileParameter profileParamter = ctsProfile
					.getParameter(reqParameter.getParameterName());
			if (profileParamter != null)
			{
				reqParameter
						.setParameterLabel(profileParamter.getParameterLabel());
				// if the parameter type is other then list - then the label is the value. Otherwise
				// the parameter label will be the label of the choice
				if ("list".equals(profileParamter.getParameterType())
						|| "listbox".equals(profileParamter.getParameterType()))
				{
					// Takes the display name of the first option whose value equals the request
					// value. For example, an option with value "hi" and name "High" gives value
					// label "High". If no option matches, the value label is not touched.
					for (IParameterListValue option : profileParamter.getList())
					{
						if (option.getOptionValue().equals(
								reqParameter.getParameterValue()))
						{
							reqParameter.setParameterValueLabel(option
									.getOptionName());
							break;
						}
					}
				}
			}
		}
	}

	public boolean isValid() throws DfException
	{
		// validateRequest throws DfException for any missing or out-of-range field, so false here
		// means only that some parameter failed its own validate(locale).
		return validateRequest();
	}

	@Override
	public void save() throws DfException
	{
		// Validate request
		try
		{
			// Requests that are invalid or unchanged skip content generation, linking and the
			// relation, and only persist attribute changes that are pending. A request with
			// missing fields never reaches this branch, because validateRequest throws first.
			if (!validateRequest() || !getIsParamChanged())
			{
				if (isDirty())
				{
					super.save();
				}
				return;
			}
		}
		catch (DfException e)
		{
			DfLogger.error(this, "Failed to validate request", null, e);
			throw e;
		}
		// check if CTS is available or not
		IDfClient client = DfClient.getLocalClient();
		// The service is looked up from the local client on each save. The user folder is fetched
		// before the branch because the link step below needs it in both cases.
		ICTSService ctsService = (ICTSService) client.newService(ICTSService.class
				.getName(), getDfSession().getSessionManager());
		IDfFolder userFolder = ctsService.getUserFolder(getDfSession());
		// create the XML or Text rendition
		String filePath = null;
		try
		{
			// With the service unavailable, the request becomes a fixed-name text object holding
			// command-line style arguments. The flag is cleared here because no checkin follows.
			// In the XML path, saveXMLContent clears it instead.
			if (!ctsService.isCTSServiceAvailable(getDfSession()))
			{
				filePath = createTextRendition();
				setObjectName("messageTextDocument.txt");
				setTitle("Transformation Request");
				setSubject("Text Request to transform object");
				setContentType("text");
				setFile(filePath);
				setIsParamChanged(false);
			}
			else
			{
				filePath = createXMLRendition();
			}
		}
		catch (DfException ex)
		{
			DfLogger.error(this, "Failed to save the transformation request",
					null, ex);
			throw ex;
		}
		// link the request to the user folder
		try
		{
			// Links into the first folder path of the user folder. A failure is only logged as a
			// warning, so the request can be saved without that link.
			link(userFolder.getFolderPath(0));
		}
		catch (DfException dd)
		{
			DfLogger.warn(this,
					"Failed to link the tranformation request: " + dd.toString(), null,
					null);
		}

		// save the request
		super.save();

		// delete the temp file
		if (filePath != null)
		{
			// The temp file is removed only after super.save() has stored this object. A failed
			// delete is logged at debug level only, and the path is left behind.
			File file = new File(filePath);
			if (file.exists() && !file.delete())
			{
				DfLogger.debug(this,
						"Failed to delete " + file.getAbsolutePath(),
						null, null);
			}
		}

		// add the sourceObject relation
		createTransformRelation();

		// Reached only after the object is saved and related. Marking the fields as initialized
		// stops later getters from reparsing stored content over the values just written.
		m_initialized = true;
	}

	/**
	 * Initializes the transformReqObject from the xml file
	 * 
	 * @throws DfException
	 * 
	 */
	protected void initFromXML() throws DfException
	{
		// Both temp files are tracked so that the finally block removes them whether parsing
		// succeeds or fails.
		File xmlFile = null;
		File dtdFile = null;
		try
		{
			IDfClient client = DfClient.getLocalClient();
			ICTSService ctsService = (ICTSService) client.newService(ICTSService.class
					.getName(), getDfSession().getSessionManager());
			// first check that the transform request type exists
			if (!TransformationUtils.transformRequestTypeExists(getDfSession()))
			{
				// When the request type is missing from the repository, the method returns with
				// the fields unchanged and m_initialized still false.
				return;
			}

			// if we are new dont do anything. If we weren't initialized - then do the init.
			if (!m_initialized && !isNew())
			{
				// The export file name is the object name plus a hex thread hash plus ".xml". For
				// example, object "req" on a thread whose hash is 255 exports to "req.ff.xml".
				// Threads exporting the same object therefore use different files.
				if (ctsService.isCTSServiceAvailable(getDfSession()))
				{
					// export the XML content to a local file

					IDfClientX clientX = new DfClientX();
					IDfExportOperation operation = clientX.getExportOperation();
					IDfExportNode node = (IDfExportNode) operation.add(this);
					node.setFilePath(clientX.getClientRegistry()
							.getExportDirectory()
							+ File.separatorChar
							+ getObjectName()
							+ "."
							+ Integer.toHexString(Thread.currentThread()
									.hashCode())
							+ ".xml");
					executeOperation(operation);
					String xmlFilePath = node.getFilePath();
					xmlFile = new File(xmlFilePath);
					if (!xmlFile.exists())
					{
						throw new DfException("File " + xmlFilePath
								+ " doesn't exists.");
					}
				}
				else
				// CTS service isn't available
				{
					// get the content
					String xmlFilePath = getFile(null);
					// Only the presence of the file at the returned path is checked before it is
					// parsed.
					xmlFile = new File(xmlFilePath);
					if (!xmlFile.exists())
					{
						throw new DfException("File " + xmlFilePath
								+ " doesn't exists.");
					}
					// get the DTD
					IDfSysObject profileDTD = getProfileDTD(this
							.getDfSession());
					// get dir
					String profileDir = xmlFilePath.substring(0, xmlFilePath
							.lastIndexOf(File.separator) + 1);
					// The profile DTD is written beside the content file. For a content path
					// "/tmp/x/a.txt", the DTD goes to "/tmp/x/ProfileSchema.dtd". If the path has
					// no separator, lastIndexOf gives -1, the prefix is empty and the DTD lands in
					// a relative path. getProfileDTD must find the DTD object, since its result is
					// used without a null check.
					String dtdPath = profileDTD.getFile(profileDir
							+ "ProfileSchema.dtd");
					dtdFile = new File(dtdPath);
					if (!dtdFile.exists())
					{
						throw new DfException("File " + dtdPath
								+ " doesn't exists.");
					}
				}
				XMLUtils utils = new XMLUtils(xmlFile);
				utils.parseFile();
				// Attribute names match the ones createXMLRendition writes, so parsing reverses
				// that method for the profile, format, page, proxy and parameter data.
				m_mediaProfileId = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, PROFILE_OBJECT_ID_ATTRIBUTE);
				m_mediaProfileLabel = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, LABEL_ATTRIBUTE);
				m_mediaProfileName = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, NAME_ATTRIBUTE);
				m_notify_result = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, NOTIFY_RESULT_ATTRIBUTE);
				m_sourceFormat = utils.getNodeAttributeValue(FORMAT_NODE,
						SOURCE_ATTRIBUTE);
				m_targetFormat = utils.getNodeAttributeValue(FORMAT_NODE,
						TARGET_ATTRIBUTE);
				m_sourcePageModifier = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, SOURCE_PAGEMODIFIER_ATTRIBUTE);
				m_targetPageModifier = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, TARGET_PAGEMODIFIER_ATTRIBUTE);
				// A missing or non-numeric page or priority attribute makes parseInt throw
				// NumberFormatException. The outer catch turns that into a DfException, and
				// m_initialized stays false.
				m_sourcePage = Integer.parseInt(utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, SOURCE_PAGE_ATTRIBUTE));
				m_targetPage = Integer.parseInt(utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, TARGET_PAGE_ATTRIBUTE));
				// Boolean.valueOf returns true only for "true" in any letter case. A missing
				// attribute (null) reads as false.
				m_defaultProxy = Boolean.valueOf(
						utils.getNodeAttributeValue(PROFILE_SUBMISSION_NODE,
								DEFAULT_PROXY_ATTRIBUTE)).booleanValue();
				m_destroyPlaceHolderOnError = Boolean
						.valueOf(
								utils
										.getNodeAttributeValue(
												PROFILE_SUBMISSION_NODE,
												DELETE_PLACEHOLDER_ATTRIBUTE))
						.booleanValue();
				m_versionUp = Boolean.valueOf(
						utils.getNodeAttributeValue(PROFILE_SUBMISSION_NODE,
								VERSION_UP_ATTRIBUTE)).booleanValue();
				// The version-up details are read only when version_up is true, just as
				// createXMLRendition writes them only in that case.
				if (m_versionUp)
				{
					m_versionUpObjectName = utils.getNodeAttributeValue(
							PROFILE_SUBMISSION_NODE, VERSION_UP_OBJNAME);
					try
					{
						m_versionUpCheckinVersion = Integer.parseInt(utils
								.getNodeAttributeValue(
										PROFILE_SUBMISSION_NODE,
										VERSION_UP_CHECKIN_VER));
					}
					catch (Exception e)
					{
						// A missing or unparseable checkin version falls back to 1.
						m_versionUpCheckinVersion = 1;
					}
					m_versionUpCheckinVersionLabels = utils
							.getNodeAttributeValue(PROFILE_SUBMISSION_NODE,
									VERSION_UP_VER_LABELS);
				}
				m_priority = Integer.parseInt(utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, PRIORITY_ATTRIBUTE));
				m_strRelatedObjectId = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, RELATED_OBJECT_ID);
				// These two attributes use literal names that match the ones createXMLRendition
				// adds.
				m_renditionDescription = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, "rendition_description_name");
				m_renditionName = utils.getNodeAttributeValue(
						PROFILE_SUBMISSION_NODE, "rendition_name");
				// Each Parameter element becomes a new parameter object, kept in document order.
				NodeList paramList = utils.getNodeList(PARAMETER_NODE);
				ArrayList<IProfileParameter> arrParams = new ArrayList<IProfileParameter>();
				for (int i = 0; i < paramList.getLength(); i++)
				{
					IProfileParameter param = new ProfileParameterImpl();
					((ProfileParameterImpl) param).setXmlFeeder(1);
					Node paramNode = paramList.item(i);
					String paramDataType = utils.getNodeAttributeValue(
							paramNode, DATATYPE_ATTRIBUTE);
					String paramLabel = utils.getNodeAttributeValue(paramNode,
							LABEL_ATTRIBUTE);
					String paramName = utils.getNodeAttributeValue(paramNode,
							NAME_ATTRIBUTE);
					param.setParameterDataType(paramDataType);
					param.setParameterLabel(paramLabel);
					param.setParameterName(paramName);
					Node valueNode = utils
							.getChildNode(paramNode, VALUE_NODE);
					NodeList contentObjectList = utils.getChildNodes(paramNode,
							CONTENT_OBJECT_NODE);
					// A Value child wins. Without one, the ParameterContentImpl children become
					// the content objects. Lacking both, parsing fails.
					if (valueNode == null)
					{
						// handle content objects
						if (contentObjectList == null)
						{
							throw new DfException(
									"Can't locate parameter value or content object");
						}
						ArrayList<IParameterContent> contentObjList = new ArrayList<IParameterContent>();
						for (int j = 0; j < contentObjectList.getLength(); j++)
						{
							IParameterContent contObject = new ParameterContentImpl(
									contentObjectList.item(j));
							contentObjList.add(contObject);
						}
						param.setContentObjects(contentObjList
								.toArray(new IParameterContent[contentObjList
										.size()]));
					}
					else
					{
						String paramValue = utils.getNodeAttributeValue(
								valueNode, LABEL_ATTRIBUTE);
						// The parameter value is stored in the label attribute of the Value
						// element, which is how createXMLRendition writes it.
						param.setParameterValue(paramValue);
					}
					arrParams.add(param);
				}
				m_parameters = arrParams
						.toArray(new IProfileParameter[arrParams.size()]);
				// Set only after every field and parameter has been read. A failure part-way
				// leaves some fields overwritten but lets the next getter parse again.
				m_initialized = true;
			}
		}
		catch (Exception e)
		{
			// Any failure, including a DfException thrown above, is wrapped again in a new
			// DfException carrying this message.
			String errMsg = "Can't initialize transform object from xml";
			DfLogger.error(this, errMsg, null, e);
			throw new DfException(errMsg, e);
		}
		finally
		{
			// Runs on every exit. Failed deletes are logged at debug level and otherwise ignored.
			if (xmlFile != null && xmlFile.exists() && !xmlFile.delete())
			{
				DfLogger.debug(this,
						"Failed to delete " + xmlFile.getAbsolutePath(),
						null, null);
			}
			if (dtdFile != null && dtdFile.exists() && !dtdFile.delete())
			{
				DfLogger.debug(this,
						"Failed to delete " + dtdFile.getAbsolutePath(),
						null, null);
			}
		}
	}

	private IDfSysObject getProfileDTD(IDfSession session) throws DfException
	{
		IDfCollection coll = null;
		IDfSysObject profileDTD = null;
		try
		{
			// Looks up the DTD by folder path and object name and uses the first row only. The
			// method returns null when nothing matches.
			IDfQuery query = new DfQuery();
			StringBuffer queryBuffer = new StringBuffer();
			queryBuffer.append("select r_object_id from dm_sysobject ");
			queryBuffer
					.append(" where  FOLDER ('/System/Media Server/Profiles') ");
			queryBuffer.append(" AND object_name = 'ProfileSchema.dtd'");
			query.setDQL(queryBuffer.toString());
			coll = query.execute(session, IDfQuery.DF_EXECREAD_QUERY);
			if (coll.next())
			{
				IDfId oid;
				oid = coll.getId("r_object_id");
				profileDTD = (IDfSysObject) session.getObject(oid);
			}
		}
		catch (DfException dfe)
		{
			throw new DfException(
					"Unable to get the command line files from the docbase",
					dfe);
		}
		finally
		{
			// The collection is closed even when the query or getObject throws.
			if (coll != null)
			{
				coll.close();
			}
		}
		return profileDTD;
	}

	private boolean validateRequest() throws DfException
	{
		// Checks run in a fixed order, and the first missing field throws. Fields are read
		// directly, without initFromXML.
		if (m_sourceObjectId == null)
		{
			throw new DfException(
					"Source Object Id must be set before using Transformation");
		}
		if (m_sourceFormat == null || m_sourceFormat.trim().length() == 0)
		{
			throw new DfException(
					"Source format must be set before using Transformation");
		}
		if (m_targetFormat == null || m_targetFormat.trim().length() == 0)
		{
			throw new DfException(
					"Target format must be set before using Transformation");
		}
		if (m_mediaProfileId == null)
		{
			throw new DfException(
					"Media Profile object Id must be set before using Transformation");
		}
		if (m_locale == null)
		{
			throw new DfException(
					"Locale must be set before using Transformation");
		}
		if (m_parameters == null)
		{
			throw new DfException(
					"Parameters must be set before using Transformation");
		}
		// Priority must lie in the inclusive range MIN_PRIORITY to MAX_PRIORITY. For example, 0
		// throws "less than 1", 10 throws "more than 9", and 1 and 9 both pass.
		if (m_priority < MIN_PRIORITY)
		{
			throw new DfException("Priority can't be less than "
					+ MIN_PRIORITY);
		}
		if (m_priority > MAX_PRIORITY)
		{
			throw new DfException("Priority can't be more than "
					+ MAX_PRIORITY);
		}
		// The match is exact and case-sensitive, so "TRUE" is rejected. m_notify_result must be
		// non-null here.
		if (!m_notify_result.equals("true")
				&& !m_notify_result.equals("false"))
		{
			throw new DfException(
					"Notify result can't be other than true or false");
		}
		boolean isValid = true;
		// Stops at the first parameter whose validate(locale) returns false, and the request is
		// then reported invalid.
		for (IProfileParameter param : m_parameters)
		{
			if (!param.validate(m_locale))
			{
				isValid = false;
				break;
			}
		}
		return isValid;
	}

	/**
	 * Writes the profile id and the parameters as command line arguments to a temporary text
	 * file.
	 * 
	 * @return the path of the text file
	 * @throws DfException
	 */
	public String createTextRendition() throws DfException
	{
		try
		{
			// Builds a single line of the form -profile_id="p1" -width="640" with a trailing space
			// after each argument. A null parameter value becomes an empty pair of quotes, and
			// values are inserted as they are.
			StringBuffer argumentMessage = new StringBuffer();
			argumentMessage.append("-profile_id=\"");
			argumentMessage.append(m_mediaProfileId);
			argumentMessage.append("\" ");
			StringBuffer temp = new StringBuffer();
			// getParameters may run initFromXML and, when a locale is set, replace labels through
			// translateParameters.
			for (IProfileParameter param : getParameters())
			{
				temp.setLength(0);
				temp.append("-");
				temp.append(param.getParameterName());
				temp.append("=\"");
				String strValue = param.getParameterValue();
				if (strValue != null)
				{
					temp.append(strValue);
				}
				temp.append("\" ");
				argumentMessage.append(temp.toString());
			}
			// add the target format if we are now going to do transformation
			if ((getMediaProfileName() != null)
					&& getMediaProfileName().equals(TRANSFORM_TO))
			{
				temp.setLength(0);
				temp.append("-");
				temp.append(TRANSFORM_TO_TARGET_FORMAT_PARAM);
				temp.append("=\"");
				temp.append(getTargetFormat());
				temp.append("\" ");
				argumentMessage.append(temp.toString());
			}
			// The file goes to the default temp directory under a unique name. It is written as
			// UTF-8, and save() deletes it after storing.
			File textFile = File.createTempFile("messageTextDocument", ".txt");
			String filePath = textFile.getAbsolutePath();
			BufferedWriter outputStream = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(textFile),
							"UTF-8"));

			outputStream.write(argumentMessage.toString());
			outputStream.flush();
			outputStream.close();
			return filePath;
		}
		catch (Exception ex)
		{
			String errMsg = "Failed to create a text rendition";
			DfLogger.error(this, errMsg, null, ex);
			throw new DfException(errMsg, ex);
		}
	}

	/**
	 * Builds the XML submission from the template and saves it as the content of this object.
	 */
	private String createXMLRendition() throws DfException
	{
	
		// The template is a shared static file, and each call parses its own DOM copy, so edits
		// below never reach the cached file.
		XMLUtils utils = new XMLUtils(getTemplateFile());
		try
		{
			utils.parseFile();
		}
		catch (DfException e)
		{
			// Clearing the cache on a parse failure makes the next call export the template again
			// instead of reusing a bad file.
			s_fTemplateFile = null;
			throw e;
		}
		
		

		// The profile object supplies the transcode name and label, the object id, the profile
		// description and the object name used below.
		IDfId id = new DfId(m_mediaProfileId);
		IMediaProfile mediaProfile = (IMediaProfile) getDfSession().getObject(id);
		int paramNum = m_parameters.length;

		// One Parameter element per request parameter is appended under Transcode, in array order.
		// m_parameters is non-null here because validation has passed.
		Node transcodeNode = utils.getNode(TRANSCODE_NODE);
		for (int i = 0; i < paramNum; i++)
		{
			Node paramNode = utils.createNewNode(PARAMETER_NODE);
			transcodeNode.appendChild(paramNode);
			utils.addNodeAttribute(paramNode, NAME_ATTRIBUTE,
					m_parameters[i].getParameterName());
			utils.addNodeAttribute(paramNode, LABEL_ATTRIBUTE,
					m_parameters[i].getParameterLabel());
			utils.addNodeAttribute(paramNode, DATATYPE_ATTRIBUTE,
					m_parameters[i].getParameterDataType());
			// if content objects then do that - otherwise do the value thing
			IParameterContent[] contentObjects = m_parameters[i]
					.getContentObjects();
			// A parameter that has content objects gets one ParameterContentImpl element per
			// object. Each content attribute becomes a child element named after it, with the
			// token in its name attribute and the value as text. Otherwise the parameter gets a
			// Value element whose label holds the value. initFromXML reads back exactly this
			// shape.
			if (contentObjects != null)
			{
				for (IParameterContent object : contentObjects)
				{
					Node contentObjectNode = utils
							.createNewNode(CONTENT_OBJECT_NODE);
					paramNode.appendChild(contentObjectNode);
					for (int index = 0; index < object
							.getParameterContentAttributes().length; index++)
					{
						IParameterContentAttribute contentAttr = object
								.getParameterContentAttributes()[index];
						Node attributeNode = utils.createNewNode(contentAttr
								.getName());
						contentObjectNode.appendChild(attributeNode);
						utils.addNodeAttribute(attributeNode, NAME_ATTRIBUTE,
								contentAttr.getToken());
						Node cdataNode = utils.createTextNode(contentAttr
								.getValue());
						attributeNode.appendChild(cdataNode);
					}
				}
			}
			else
			{
				Node valueNode = utils.createNewNode(VALUE_NODE);
				paramNode.appendChild(valueNode);
				utils.addNodeAttribute(valueNode, LABEL_ATTRIBUTE,
						m_parameters[i].getParameterValue());
			}
		}
		// set the attributes
		String transcodeName = mediaProfile.getTranscodeName();
		String transcodeLabel = mediaProfile.getTranscodelabel();
		utils.setNodeAttribute(TRANSCODE_NODE, NAME_ATTRIBUTE, transcodeName);
		utils.setNodeAttribute(TRANSCODE_NODE, LABEL_ATTRIBUTE, transcodeLabel);
		utils.setNodeAttribute(FORMAT_NODE, SOURCE_ATTRIBUTE, m_sourceFormat);
		utils.setNodeAttribute(FORMAT_NODE, TARGET_ATTRIBUTE, m_targetFormat);
		// The profile id is taken from the loaded profile object rather than copied from
		// m_mediaProfileId.
		utils.setNodeAttribute(PROFILE_SUBMISSION_NODE,
				PROFILE_OBJECT_ID_ATTRIBUTE, mediaProfile.getObjectId()
						.getId());
		utils.setNodeAttribute(PROFILE_SUBMISSION_NODE, NAME_ATTRIBUTE,
				m_mediaProfileName);
		utils.setNodeAttribute(PROFILE_SUBMISSION_NODE, LABEL_ATTRIBUTE,
				m_mediaProfileLabel);
		utils.setNodeAttribute(PROFILE_SUBMISSION_NODE,
				NOTIFY_RESULT_ATTRIBUTE, m_notify_result);
		// Numbers are written as decimal strings, so priority 5 becomes "5". initFromXML parses
		// them back with Integer.parseInt.
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE, PRIORITY_ATTRIBUTE,
				new Integer(m_priority).toString());
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE, SOURCE_PAGE_ATTRIBUTE,
				new Integer(m_sourcePage).toString());
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE, TARGET_PAGE_ATTRIBUTE,
				new Integer(m_targetPage).toString());
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				SOURCE_PAGEMODIFIER_ATTRIBUTE, m_sourcePageModifier);
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				TARGET_PAGEMODIFIER_ATTRIBUTE, m_targetPageModifier);
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				DEFAULT_PROXY_ATTRIBUTE, Boolean.toString(getDefaultProxy()));
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				VERSION_UP_ATTRIBUTE, Boolean.toString(m_versionUp));
		// The version-up details are written only when the flag is set, which matches the
		// condition used when reading them.
		if (m_versionUp)
		{
			utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
					VERSION_UP_OBJNAME, m_versionUpObjectName);
			utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
					VERSION_UP_VER_LABELS, m_versionUpCheckinVersionLabels);
			utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
					VERSION_UP_CHECKIN_VER, new Integer(
							m_versionUpCheckinVersion).toString());
		}
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				DELETE_PLACEHOLDER_ATTRIBUTE, Boolean
						.toString(m_destroyPlaceHolderOnError));
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE,
				"rendition_description_name", getRenditionDescription());
		utils.addNodeAttribute(PROFILE_SUBMISSION_NODE, "rendition_name",
				getRenditionName());
		// The related object id is written only when it is set, so requests without one have no
		// such attribute.
		if (m_strRelatedObjectId != null)
		{
			utils.addNodeAttribute(PROFILE_SUBMISSION_NODE, RELATED_OBJECT_ID,
					m_strRelatedObjectId);
		}

		// The file name joins a pseudo-random number and the profile object name, adding ".xml"
		// when it is missing. For example, 42 and "thumb" give "cts_submission_42_thumb.xml". The
		// number can be negative, which gives a name like "cts_submission_-7_thumb.xml".
		int uniqueName = getRandomFilenameElement();
		String objectName = mediaProfile.getString("object_name");
		if (!objectName.endsWith(".xml"))
		{
			objectName += ".xml";
		}
		utils.stripNodeAttribute(PROFILE_SUBMISSION_NODE, "dctm:");
		File xmlRendition = utils.transform("cts_submission_" + uniqueName
				+ "_" + objectName, PROFILE_SUBMISSION_DTD);
		// The object name is the written file name minus its last extension. For example,
		// "cts_submission_42_thumb.xml" becomes "cts_submission_42_thumb". A name without a dot is
		// kept whole.
		String fileName = xmlRendition.getName();
		int index = fileName.lastIndexOf('.');
		if (index != -1)
		{
			fileName = fileName.substring(0, index);
		}

		// set file name and profile description

		this.setObjectName(fileName);
		this.setTitle("Transformation Request");
		IDfType trType = this.getType();
		// The profile description is trimmed to the declared length of the subject attribute for
		// this object's type, so it fits the column.
		int subjectLen = trType.getTypeAttrLength("subject");
		this.setSubject(CTSStringUtils.trimByUTF8(mediaProfile
				.getProfileDescription(), subjectLen));

		// The content is stored before the path is returned. save() deletes this file once the
		// object is saved.
		saveXMLContent(xmlRendition.getAbsolutePath());
		return xmlRendition.getAbsolutePath();
	}

	
	/**
	 * 
	 * Returns an empty temporary file that is deleted on exit
	 */
	protected static synchronized File getNullFile() throws Exception
	{
		// The file is created again if it was deleted. deleteOnExit removes it when the JVM exits,
		// and synchronization on the class keeps one instance per JVM.
		if (s_nullFile == null || !s_nullFile.exists())
		{
			s_nullFile = File.createTempFile("CTSTR", ".xml");
			s_nullFile.deleteOnExit();
		}
		return s_nullFile;
	}
	
	/**
	 * Get a psuedo-random component to be addeed to the filename of the
	 * submission rendition.
	 * 
	 * In a heavy update environment you have to worry about the risk of two
	 * threads getting the same file name for temp files. This attempts to
	 * insert businees sensed pseduo random file name for the temp renditions
	 *  
	 */
	private synchronized int getRandomFilenameElement()
	{
		// A random int plus a per-instance counter, with int overflow wrapping. For example,
		// nextInt() = -5 with counter 2 gives -3, and the counter becomes 3.
		int nextInt = _randomizer.nextInt() + _tCounter;
		_tCounter++;
		return nextInt;
	}

	private void saveXMLContent(String strXMLPath) throws DfException
	{
		if (isDirty())
		{
			if (isNew())
			{
				if (compareDocbaseVersion("6.0.0.000",
						(this.getSession()).getServerVersion()))
				{
					setContentType("xml");
					try
					{
						setFile(strXMLPath);
					}
					catch (Exception e)
					{
						throw new DfException("saveXMLContent failed", e);
					}
				}
				else
				{
					setContentType("xml");
				}
			}
			super.save();
		}
		// When the parameters changed, the flag is cleared and the XML file is checked in as new
		// content. The object is checked out first unless it already is. A failed checkin surfaces
		// through executeOperation as a DfException.
		if (getIsParamChanged())
		{
			setIsParamChanged(false);
			IDfClientX clientX = new DfClientX();
			if (!isCheckedOut())
			{
				checkout();
			}
			IDfCheckinOperation opCheckIn = clientX.getCheckinOperation();
			opCheckIn.setCheckinVersion(2);
			IDfCheckinNode nodeCheckin = (IDfCheckinNode) opCheckIn.add(this);
			nodeCheckin.setFilePath(strXMLPath);
			executeOperation(opCheckIn);
		
		}
	}

	private void executeOperation(IDfOperation operation) throws DfException
	{
		// On failure, each error's message is appended, followed by its exception's message when
		// there is one, and each piece is preceded by a line separator. For example, two errors
		// "A" and "B" give "<LS>A<LS>B". If no errors are listed, the message is empty.
		boolean execute = operation.execute();
		if (!execute)
		{
			IDfList errorList = operation.getErrors();
			String message = "";
			String LS = System.getProperty("line.separator");

			for (int j = 0; j < errorList.getCount(); j++)
			{
				IDfOperationError error = (IDfOperationError) errorList.get(j);
				message += LS + error.getMessage();
				if (error.getException() != null)
				{
					String exceptionMsg = error.getException().getMessage();
					message += LS + exceptionMsg;
				}
			}
			throw new DfException(message);
		}
	}

	/**
	 * Add a relation between the transform request and the source.
	 * 
	 * @throws DfException
	 */
	public void createTransformRelation() throws DfException
	{
		IDfQuery query = new DfQuery();
		// The source id is escaped because it comes from a setter. The child id is this object's
		// own id, which exists only after the save in save().
		String strQuery = "SELECT r_object_id FROM dm_relation "
				+ "WHERE relation_name ='cts_transform_request' " + "AND parent_id = '"
				+ escapeDqlLiteral(getSourceObjectId()) + "' AND child_id = '" + getObjectId()
				+ "'";
		IDfCollection coll = null;
		boolean bExists = false;
		try
		{
			query.setDQL(strQuery);
			// Any matching row means the relation already exists, so repeated saves do not create
			// duplicates.
			coll = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			if (coll.next())
			{
				bExists = true;
			}
		}
		catch (DfException e)
		{
			DfLogger.error(this, "Failed to get the transform relation", null, e);
			throw e;
		}
		finally
		{
			if (coll != null)
			{
				coll.close();
			}
		}

		// A new relation gets an order_no one past the largest existing one for this source
		// object.
		if (!bExists)
		{
			try
			{
				IDfId parentId = new DfId(getSourceObjectId());
				// The parent object is loaded so that its id comes from the repository rather than
				// straight from the string.
				IDfPersistentObject parentObj = getDfSession().getObject(parentId);
				IDfRelation relation = (IDfRelation) getDfSession().newObject(
						"dm_relation");
				relation.setRelationName("cts_transform_request");
				relation.setChildId(getObjectId());
				relation.setParentId(parentObj.getObjectId());
				relation.setInt("order_no", getLastIndex(getDfSession(),
						getSourceObjectId()));
				relation.save();
			}
			catch (DfException e)
			{
				DfLogger.error(this, "Failes to create the transform relation", null, e);
				throw e;
			}
		}
	}

	private int getLastIndex(IDfSession session, String parentID)
			throws DfException
	{

		// Returns max(order_no) + 1 over this source's request relations. For example, existing
		// values 0, 1 and 4 give 5. If the query returns no row, the result stays 0.
		String dql = "SELECT max(order_no) FROM dm_relation WHERE relation_name='cts_transform_request'"
				+ " AND parent_id='" + escapeDqlLiteral(parentID) + "'";
		IDfQuery q = new DfQuery();
		q.setDQL(dql);

		IDfCollection c = null;
		int retVal = 0;

		try
		{
			c = q.execute(session, IDfQuery.DF_READ_QUERY);
			if (c.next())
			{
				retVal = c.getValueAt(0).asInteger() + 1;
			}
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
		return retVal;
	}

	// doubles single quotes so the value can be placed inside a DQL string literal
	private static String escapeDqlLiteral(String value)
	{
		// For example, O'Brien becomes O''Brien. null passes through as null, and a string without
		// quotes comes back unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Return the version string.
	 */
	public String getVersion()
	{
		return "1.1";
	}

	/**
	 * Return the vendor string
	 */
	public String getVendorString()
	{
		return "(c) Copyright Example Vendor Corp. 2004.  All Rights reserved.";
	}

	/**
	 * Always compatible
	 */
	public boolean isCompatible(String version)
	{
		// The version argument is ignored, and every version is reported compatible.
		return true;
	}

	/**
	 * Supports every feature
	 */
	public boolean supportsFeature(String feature)
	{
		// The feature argument is ignored, and every feature is reported supported.
		return true;
	}

	/**
	 * Retuns a boolean indicating whether the Transformation services should be checkedout before
	 * modification and checked in after
	 */
	public boolean getDoCheckoutCheckin()
	{
		return m_doCheckoutCheckin;
	}
	/**
	 * Set whether the transformation services should be checked out before modification and
	 * checked in after
	 * 
	 * @param doCheckoutCheckin
	 */
	public void setDoCheckoutCheckin(boolean doCheckoutCheckin)
	{
		this.m_doCheckoutCheckin = doCheckoutCheckin;
	}
	
	@Override
	public boolean getUpdateRenditionStatusFlag() 
	{
		return m_updateRenditionStatus;
	}
	public void setUpdateRenditionStatusFlag(boolean updateRenditionStatus) 
	{
		this.m_updateRenditionStatus = updateRenditionStatus;
		
	}
	public void setDfSession(IDfSession dfSession) 
	{
			// A session set here takes precedence in getDfSession over the object's own session.
			// The field is transient and is not serialized.
			m_DfSession = dfSession;
	}

	// use either the session set through setDfSession or the session from
	// the object
	private IDfSession getDfSession()
	{
		// Used by most repository calls in this class. getDocAppFolder and saveXMLContent call
		// getSession() directly instead.
		if (m_DfSession != null)
		{
			return m_DfSession;
		}
		return this.getSession();
	}

	protected void setIsParamChanged(boolean bParamChanged)
	{
		m_bParamChanged = bParamChanged;
	}

	private boolean getIsParamChanged() throws DfException
	{
		return m_bParamChanged;
	}
	protected String getDocAppFolder()
	{
		String docAppFolder = null;
		// Uses the object's own session, not the one set through setDfSession.
		IDfSession session = getSession();
		String repository = null;
				
		try
		{
			repository = session.getDocbaseName();
			// only get the xml application location from the repository if we have 
			// never asked before
			docAppFolder  = s_docAppFolders.get(repository);
	        if (docAppFolder  == null)
	        {
	            IDfXMLUtils xmlUtils = (new DfClientX()).getXMLUtils();
	            xmlUtils.setSession(session);
	            IDfList lstAppIds = xmlUtils.getApplicationList(CTSTR_XML_APP_TYPE);
	            if ((lstAppIds != null) && (lstAppIds.getCount() > 0))
	            {
	                // Just use the first one if there are multiple.
	                String strAppID = lstAppIds.get(0).toString();
	                IDfFolder xmlApp = (IDfFolder)session.getObject(new DfId(strAppID));
	                // An application without a folder path leaves docAppFolder null, so the
	                // default below is used.
	                if (xmlApp.getFolderPathCount() > 0)
	                {
	                    docAppFolder = xmlApp.getFolderPath(0);
	                    s_docAppFolders.put(repository, docAppFolder);
	                }
	            }        
	        }
		} 
		catch(Exception e)
		{
			// Any failure is logged as a warning and falls through to the default folder.
			DfLogger.warn(this, "Failed to get the DocApp folder: " + e.toString() , null, e);
		}
		// When the repository name is unknown, the default path is returned without being cached,
		// so the next call tries again.
		if (docAppFolder == null)
		{
			docAppFolder = DEFAULT_DOCAPP_FOLDER;
			if (repository != null)
			{
				s_docAppFolders.put(repository, docAppFolder);
			}
		}		return docAppFolder;
	}

	private boolean compareDocbaseVersion(String versionStringMinimum, String serverVersionString) 
	{
			boolean isLessEquolToDocbaseVaersion = false;
			
			Version version = new Version(versionStringMinimum);
			if (version.compareTo(serverVersionString) < 0) {
				isLessEquolToDocbaseVaersion = true;				
			}
			
			return isLessEquolToDocbaseVaersion;
	}

	protected File getTemplateFile() throws DfException 

	{
		// Double-checked locking on the class, with the volatile field, exports the template at
		// most once per JVM until createXMLRendition clears it. The cache is not keyed by
		// repository, unlike s_docAppFolders.
		if (s_fTemplateFile == null)
		{
			synchronized(TransformRequest.class) 
			{
				if (s_fTemplateFile == null)
				{

					IDfClientX clientX = new DfClientX();
					       
		            StringBuffer queryBuffer = new StringBuffer();
		            queryBuffer.append("dm_sysobject where folder('").append(getDocAppFolder()).append("')");
		            queryBuffer.append(" AND object_name = '").append(SUBMISSION_TEMPLATE  + "'"); 
		            // The template is found by name in the DocApp folder. A missing object throws
		            // before any export is attempted.
		            IDfSysObject templateObj = (IDfSysObject) getDfSession().getObjectByQualification(queryBuffer.toString());
				    if (templateObj == null)
					{					
			            throw new DfException(SUBMISSION_TEMPLATE + "can't be found.");
					}
					
					
					
					IDfExportOperation operation = clientX.getExportOperation();
					IDfExportNode node = (IDfExportNode) operation.add(templateObj);
					String desiredPath = clientX.getClientRegistry().getExportDirectory() + File.separatorChar + templateObj.getObjectName();
					node.setFilePath(desiredPath);
					// A leftover file at the target path is removed before the export. A failed
					// delete is only logged, and the export then proceeds.
					File file = new File(desiredPath);
					if (file.exists() && !file.delete())
					{
						DfLogger.debug(this,"Failed to delete " + file.getAbsolutePath(), null, null);
					}
					executeOperation(operation);
					String templateFileName = node.getFilePath();           
					DfLogger.debug(this,"Exported template object: " + templateFileName, null, null);
					File tempFile = new File(templateFileName);
					if (!tempFile.exists())
					{
						throw new DfException("File " + templateFileName + " doesn't exists.");
					}           
		            // export the DTD from the Application Support Documents folder
		            // next to the template if it isn't there yet
		            File dtdFile = new File(tempFile.getParent()+ File.separator + PROFILE_SUBMISSION_DTD);           
		            if (!dtdFile.exists()) 
					{
						queryBuffer = new StringBuffer();
			            queryBuffer.append("dm_sysobject where folder('").append(getDocAppFolder()).append("/Application Support Documents')") ;
			            queryBuffer.append(" AND object_name = '").append(PROFILE_SUBMISSION_DTD + "'"); 
			            IDfSysObject dtdObject = (IDfSysObject) getDfSession().getObjectByQualification(queryBuffer.toString());            
				        if (dtdObject != null)
						{	
							operation = clientX.getExportOperation();
							operation.add(dtdObject);
							operation.setDestinationDirectory(tempFile.getParent());						
							executeOperation(operation);
					
						}
					}            
					DfLogger.debug(this, "Template file exists, dtd is present - setting template reference ...", null, null);
					// The cached reference points at the path the export reported, which may
					// differ from desiredPath.
					s_fTemplateFile = new File(templateFileName);
				}
			}
		
		}
		
		return s_fTemplateFile;
	}
	/* member vars */



	private int _tCounter = 0;
	/**
	 * Each instance has its own generator and counter, which together feed
	 * getRandomFilenameElement.
	 */
	private Random _randomizer = new Random();
	private String m_mediaProfileId = null;
	private String m_sourceObjectId = null;
	private String m_targetFormat = null;
	private String m_sourceFormat = null;
	private String m_strRelatedObjectId = null;
	private Locale m_locale = null;
	private String m_sourcePageModifier = null;
	private String m_targetPageModifier = null;
	private String m_renditionDescription = null;
	private String m_renditionName = null;
	/**
	 * The default priority of 1 equals MIN_PRIORITY, so an untouched priority passes validation.
	 */
	private int m_priority = 1;
	private int m_sourcePage = 0;
	private int m_targetPage = 0;
	private IProfileParameter[] m_parameters = null;
	private String m_mediaProfileLabel = null;
	private String m_mediaProfileName = null;
	/**
	 * The default "false" passes validation, which accepts only "true" or "false".
	 */
	private String m_notify_result = "false";
	private boolean m_doCheckoutCheckin = true;
	private boolean m_updateRenditionStatus = false;
	/**
	 * True after a completed parse or save. While false, the lazy getters parse the stored content
	 * of persisted objects.
	 */
	private boolean m_initialized = false;
	private boolean m_defaultProxy = false;
	protected boolean m_versionUp = false;
	protected String m_versionUpObjectName = null;
	protected int m_versionUpCheckinVersion = 1;
	protected String m_versionUpCheckinVersionLabels = null;
	protected boolean m_destroyPlaceHolderOnError = false;
	/**
	 * Raised by the request setters, cleared by the text path in save() or by saveXMLContent. It
	 * decides whether save() regenerates the content.
	 */
	private boolean m_bParamChanged = false;
	private transient IDfSession m_DfSession = null;
	protected static File s_nullFile = null;
	/**
	 * Maps repository name to DocApp folder path. Hashtable synchronizes each call, but the lookup
	 * and the insert in getDocAppFolder are separate calls.
	 */
	protected static Hashtable<String, String>s_docAppFolders = new Hashtable<String,String>();
	
	/**
	 * Used when no XML application of type CTSTR_XML_APP_TYPE gives a folder path.
	 */
	public static final String DEFAULT_DOCAPP_FOLDER = "/System/Applications/Transformation/CTSTransformRequest";
	public static final String DOCAPP_NAME = "CTSTransformRequest";
	public static final String SUBMISSION_TEMPLATE = "submission_template.xml";
	public static final String PROFILE_SUBMISSION_DTD = "ProfileSubmission.dtd";

	/**
	 * DTD attributes and nodes
	 */
	private static final String TRANSCODE_NODE = "Transcode";
	private static final String PARAMETER_NODE = "Parameter";
	/**
	 * This element name is shared by createXMLRendition and initFromXML, so changing it breaks
	 * parsing of content that is already stored.
	 */
	private static final String CONTENT_OBJECT_NODE = "ParameterContentImpl";
	private static final String VALUE_NODE = "Value";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String DATATYPE_ATTRIBUTE = "datatype";
	private static final String FORMAT_NODE = "Format";
	private static final String PROFILE_SUBMISSION_NODE = "ProfileSubmission";
	private static final String PROFILE_OBJECT_ID_ATTRIBUTE = "profile_object_id";
	private static final String NOTIFY_RESULT_ATTRIBUTE = "notify_result";	
	private static final String SOURCE_ATTRIBUTE = "source";
	private static final String TARGET_ATTRIBUTE = "target";
	private static final String PRIORITY_ATTRIBUTE = "priority";
	private static final String SOURCE_PAGE_ATTRIBUTE = "source_page";
	private static final String TARGET_PAGE_ATTRIBUTE = "target_page";
	private static final String SOURCE_PAGEMODIFIER_ATTRIBUTE = "source_pagemodifier";
	private static final String TARGET_PAGEMODIFIER_ATTRIBUTE = "target_pagemodifier";
	private static final String DEFAULT_PROXY_ATTRIBUTE = "default_proxy";
	private static final String VERSION_UP_ATTRIBUTE = "version_up";
	private static final String VERSION_UP_OBJNAME = "version_up_obj_name";
	private static final String VERSION_UP_CHECKIN_VER = "version_up_checkin_ver";
	private static final String VERSION_UP_VER_LABELS = "version_up_ver_labels";
	private static final String RELATED_OBJECT_ID = "related_object_id";
	private static final String DELETE_PLACEHOLDER_ATTRIBUTE = "delete_placeholder";

	/**
	 * These are inclusive bounds enforced by validateRequest.
	 */
	private static final int MIN_PRIORITY = 1;
	private static final int MAX_PRIORITY = 9;

	private static final String TRANSFORM_TO = "transformTo";
	private static final String TRANSFORM_TO_TARGET_FORMAT_PARAM = "doc_token_targetFormat";
	private static final String PROFILE_SCHEMA_DTD = "ProfileSchema.dtd";
	protected static final String CTSTR_XML_APP_TYPE = "CTSTransformRequest";
	/**
	 * volatile is required for the double-checked locking in getTemplateFile. createXMLRendition
	 * resets the field to null after a parse failure.
	 */
	protected volatile static File s_fTemplateFile = null;
}
