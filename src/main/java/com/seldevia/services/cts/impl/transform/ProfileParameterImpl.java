/*
 * Holds one transformation profile parameter: its name, label, control type, data type, value,
 * default, and a value list, range, value label or content objects, of which addToXMLNode writes
 * only one, plus an optional dependency and related parameter. Callers fill it through the setters
 * and run validate to check the current value against the data type and range. validate may
 * rewrite the value or fall back to the default. addToXMLNode then writes the parameter as a
 * Parameter element. Regular and format dependencies share one field and are told apart by the
 * type FORMAT_DEPENDENCY, and the static copy, also used by clone, rebuilds ranges, list entries
 * and regular dependencies as new objects.
 */
package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterDependency;
import com.seldevia.services.dam.df.transform.IParameterListValue;
import com.seldevia.services.dam.df.transform.IParameterRange;
import com.seldevia.services.dam.df.transform.IProfileParameter;

import java.text.NumberFormat;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProfileParameterImpl implements IProfileParameter
{

    public void setParameterName(String parameterName)
    {
        m_parameterName = parameterName;
    }

    public void setParameterLabel(String parameterLabel)
    {
        m_parameterLabel = parameterLabel;
    }

    public void setParameterType(String parameterType)
    {
        m_parameterType = parameterType;
    }

    public void setParameterDefaultValue(String parameterDefaultValue)
    {
        m_parameterDefaultValue = parameterDefaultValue;
    }

    public void setParameterDescription(String parameterDescription)
    {
        m_parameterDescription = parameterDescription;
    }

    public void setParameterDataType(String parameterDataType)
    {
        m_parameterDataType = parameterDataType;
    }

    public void setParameterValue(String parameterValue)
    {
        m_parameterValue = parameterValue;
    }

    public void setParameterValueLabel(String parameterValueLabel)
    {
        m_parameterValueLabel = parameterValueLabel;
    }

    public void setParameterDQL(String dql)
    {
        m_parameterDQL = dql;
    }

    public void setRange(IParameterRange range)
    {
        m_range = range;
    }

    public void setRange(String minValue, String maxValue)
    {
        // Wraps the two bounds in a new ParameterRangeImpl, replacing any range set before.
        m_range = new ParameterRangeImpl(minValue, maxValue);
    }

    public void setList(IParameterListValue options[])
    {
        m_options = options;
    }

    /**
     * Grows the list by exactly one slot per call, copying the old entries: with two entries a
     * three-slot array is made, the two are copied to slots 0 and 1, and the new entry goes into
     * slot 2; a null list starts with one slot.
     */
    public void addListEntry(String optionName, String optionValue)
    {
        if(m_options == null)
        {
            m_options = new IParameterListValue[1];
        } else
        {
            IParameterListValue newOptions[] = new IParameterListValue[m_options.length + 1];
            System.arraycopy(m_options, 0, newOptions, 0, m_options.length);
            m_options = newOptions;
        }
        m_options[m_options.length - 1] = new ParameterListValueImpl(optionName, optionValue);
    }

    /**
     * Builds an entry without adding it to this parameter's list; use setList or addListEntry to
     * attach values.
     */
    public IParameterListValue newListEntry(String optionName, String optionValue)
    {
        return new ParameterListValueImpl(optionName, optionValue);
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through here, and copy
     * passes the same array on.
     */
    public void setContentObjects(IParameterContent contentObjects[])
    {
        m_contentObjects = contentObjects;
    }

    public void setParameterDependency(IParameterDependency parameterDependency)
    {
        m_paramDependency = parameterDependency;
    }

    /**
     * Builds a dependency without attaching it; pass the result to setParameterDependency.
     */
    public IParameterDependency newDependency(String action, String relatedParamName, IParameterListValue paramValues[])
    {
        return new ParameterDependencyImpl(action, relatedParamName, paramValues);
    }

    public void setRelatedProfileParameter(IProfileParameter relatedProfileParameter)
    {
        m_relatedProfileParameter = relatedProfileParameter;
    }

    public void setRequired(boolean required)
    {
        m_required = required;
    }

    public boolean isRequired()
    {
        return m_required;
    }

    public String getParameterName()
    {
        return m_parameterName;
    }

    public String getParameterLabel()
    {
        return m_parameterLabel;
    }

    public String getParameterType()
    {
        return m_parameterType;
    }

    public String getParameterDefaultValue()
    {
        return m_parameterDefaultValue;
    }

    public String getParameterDescription()
    {
        return m_parameterDescription;
    }

    public String getParameterDataType()
    {
        return m_parameterDataType;
    }

    public String getParameterValue()
    {
        return m_parameterValue;
    }

    public String getParameterValueLabel()
    {
        return m_parameterValueLabel;
    }

    public String getParameterDQL()
    {
        return m_parameterDQL;
    }

    public IParameterRange getRange()
    {
        return m_range;
    }

    public IParameterListValue[] getList()
    {
        return m_options;
    }

    public IParameterContent[] getContentObjects()
    {
        return m_contentObjects;
    }

    /**
     * Hides a format dependency: returns the stored dependency only when its type is not
     * FORMAT_DEPENDENCY, so at most one of this and getParameterFormatDependency is non-null.
     */
    public IParameterDependency getParameterDependency()
    {
        if(m_paramDependency != null && "FORMAT_DEPENDENCY".equals(m_paramDependency.getType()))
            return null;
        else
            return m_paramDependency;
    }

    /**
     * Counterpart of getParameterDependency: returns the stored dependency only when its type is
     * FORMAT_DEPENDENCY.
     */
    public IParameterDependency getParameterFormatDependency()
    {
        if(m_paramDependency != null && "FORMAT_DEPENDENCY".equals(m_paramDependency.getType()))
            return m_paramDependency;
        else
            return null;
    }

    public IProfileParameter getRelatedProfileParameter()
    {
        return m_relatedProfileParameter;
    }

    /**
     * Returns true when the current value is acceptable: object parameters check each content
     * object, list, listbox, text and text-block types pass, and other types compare the value
     * with the range under the data type. On a failed check with a non-null default, the default
     * replaces the value and the result becomes true without the default itself being checked. A
     * data type other than string, integer, float or hex leaves the result true.
     */
    public boolean validate(Locale uiLocale)
        throws DfException
    {
        boolean isValid = true;
        // parameters fed from a transform request are not validated
        if(getXmlFeeder() == 1)
            return isValid;
        String parameterType;
        parameterType = getParameterType();
        // An empty type is an error rather than a failed check, so callers get a DfException
        // instead of false.
        if(parameterType == null || parameterType.equals(""))
            throw new DfException("Parameter type can't be empty");
        if(parameterType.equals("object"))
        {
            // A null content array counts as valid; the first content object that fails makes the
            // whole parameter invalid, and the default is not tried in that case.
            if(m_contentObjects != null)
            {
                for(int i = 0; i < m_contentObjects.length; i++)
                {
                    IParameterContent contentObject = m_contentObjects[i];
                    if(!contentObject.validate())
                        return false;
                }
            }
            return true;
        }
        // These control types pass with no look at their value, so range and data type are not
        // read for them.
        if(parameterType.equals("list") || parameterType.equals("listbox") || parameterType.equals("text") || parameterType.equals("text-block"))
            return true;
        String value = getParameterValue();
        String dataType;
        // Each data type branch ends with break checkValue, so the default fallback below runs
        // after exactly one check.
        checkValue:
        {
            // A null or empty value goes to the else branch and is invalid, so an empty field
            // falls back to the default when one exists.
            if(value != null && !value.equals(""))
            {
                dataType = getParameterDataType();
                String minValue = getRange().getMinValue();
                String maxValue = getRange().getMaxValue();
                if(dataType.equals("string"))
                {
                    // Plain lexicographic String comparison: with range "1" to "9", value "10"
                    // passes because "10" sorts before "9".
                    isValid = value.compareTo(minValue) >= 0 && value.compareTo(maxValue) <= 0;
                    break checkValue;
                }
                if(dataType.equals("integer"))
                {
                    try
                    {
                        // A leading plus is dropped from value, min and max before parsing, so
                        // "+5" with range "+1" to "10" becomes 5 in 1..10 and is valid. A parse
                        // failure, including a number beyond int range, is logged and makes the
                        // value invalid.
                        if(value.startsWith("+"))
                            value = value.substring(1);
                        int intValue = Integer.parseInt(value);
                        if(minValue.startsWith("+"))
                            minValue = minValue.substring(1);
                        if(maxValue.startsWith("+"))
                            maxValue = maxValue.substring(1);
                        int intMinValue = Integer.parseInt(minValue);
                        int intMaxValue = Integer.parseInt(maxValue);
                        isValid = intValue >= intMinValue && intValue <= intMaxValue;
                    }
                    catch(Exception e)
                    {
                        DfLogger.warn(this, "Failed to parse the integer value: " + e.toString(), null, null);
                        isValid = false;
                    }
                    break checkValue;
                }
                if(dataType.equals("float"))
                {
                    try
                    {
                        if(minValue.startsWith("+"))
                            minValue = minValue.substring(1);
                        if(maxValue.startsWith("+"))
                            maxValue = maxValue.substring(1);
                        // Blanks around each text are trimmed and each remaining space becomes the
                        // no-break space U+00A0, the character some locale number formats use to
                        // group digits.
                        minValue = minValue.trim().replace(' ', '\240');
                        maxValue = maxValue.trim().replace(' ', '\240');
                        value = value.trim().replace(' ', '\240');
                        // Parsing follows the caller's UI locale, so in Locale.GERMANY "1,5" reads
                        // as 1.5; NumberFormat.parse reads the longest valid leading part and
                        // ignores any text after it.
                        NumberFormat format = NumberFormat.getInstance(uiLocale);
                        float floatValue = format.parse(value).floatValue();
                        float floatMinValue = format.parse(minValue).floatValue();
                        float floatMaxValue = format.parse(maxValue).floatValue();
                        // On success the value is rewritten in the locale's own format, so "1,50"
                        // under Locale.GERMANY becomes "1,5"; on failure it is cleared to an empty
                        // string before the default check.
                        setParameterValue(format.format(floatValue));
                        isValid = floatValue >= floatMinValue && floatValue <= floatMaxValue;
                    }
                    catch(Exception e)
                    {
                        DfLogger.warn(this, "Failed to parse the float value: " + e.toString(), null, null);
                        setParameterValue("");
                        isValid = false;
                    }
                    break checkValue;
                }
                if(dataType.equals("hex"))
                {
                    // A hex value must start with #; the first character of value, min and max is
                    // dropped and the rest read in base 16, so #0A with range #00 to #FF gives 10
                    // in 0..255 and is valid.
                    if(!value.startsWith("#"))
                    {
                        isValid = false;
                        break checkValue;
                    }
                    try
                    {
                        int intValue = Integer.parseInt(value.substring(1), 16);
                        int intMinValue = Integer.parseInt(minValue.substring(1), 16);
                        int intMaxValue = Integer.parseInt(maxValue.substring(1), 16);
                        isValid = intValue >= intMinValue && intValue <= intMaxValue;
                    }
                    catch(Exception e)
                    {
                        DfLogger.warn(this, "Failed to parse the hex value: " + e.toString(), null, null);
                        isValid = false;
                    }
                    break checkValue;
                }
            } else
            {
                isValid = false;
            }
        }
        // The default is applied whenever the check failed and a default exists, even an empty
        // one, and the method then reports success.
        if(!isValid)
        {
            String defaultValue = getParameterDefaultValue();
            if(defaultValue != null)
            {
                setParameterValue(defaultValue);
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Appends one Parameter element, built in node's owner document, to node; each text attribute
     * is written only when non-null and non-empty, while isRequired is always written as true or
     * false. Only one value form is written, chosen in the order value list, range, value label,
     * content objects, and for content objects only the first array element is written.
     */
    public void addToXMLNode(Node node)
    {
        Document doc = node.getOwnerDocument();
        Element paramNode = doc.createElement("Parameter");
        if(m_parameterName != null && !m_parameterName.equalsIgnoreCase(""))
            paramNode.setAttribute("name", m_parameterName);
        if(m_parameterLabel != null && !m_parameterLabel.equalsIgnoreCase(""))
            paramNode.setAttribute("label", m_parameterLabel);
        if(m_parameterDescription != null && !m_parameterDescription.equalsIgnoreCase(""))
            paramNode.setAttribute("description", m_parameterDescription);
        if(m_parameterType != null && !m_parameterType.equalsIgnoreCase(""))
            paramNode.setAttribute("controltype", m_parameterType);
        if(m_parameterDataType != null && !m_parameterDataType.equalsIgnoreCase(""))
            paramNode.setAttribute("datatype", m_parameterDataType);
        if(m_parameterDQL != null && !m_parameterDQL.equalsIgnoreCase(""))
            paramNode.setAttribute("dql", m_parameterDQL);
        if(m_parameterDefaultValue != null && !m_parameterDefaultValue.equalsIgnoreCase(""))
            paramNode.setAttribute("default", m_parameterDefaultValue);
        paramNode.setAttribute("isRequired", Boolean.toString(m_required));
        if(m_options != null)
        {
            Element valueList = doc.createElement("ValueList");
            paramNode.appendChild(valueList);
            IParameterListValue options[] = m_options;
            int count = options.length;
            for(int i = 0; i < count; i++)
            {
                IParameterListValue option = options[i];
                option.addToXMLNode(valueList);
            }

        } else
        if(m_range != null)
            m_range.addToXMLNode(paramNode);
        else
        if(m_parameterValueLabel != null && !m_parameterValueLabel.equalsIgnoreCase(""))
        {
            // A value label produces a Value element carrying the label as an attribute and the
            // value as text when the value is non-empty.
            Element val = doc.createElement("Value");
            val.setAttribute("label", m_parameterValueLabel);
            if(m_parameterValue != null && !m_parameterValue.equals(""))
                val.appendChild(doc.createTextNode(m_parameterValue));
            paramNode.appendChild(val);
        } else
        if(m_contentObjects != null)
            m_contentObjects[0].addToXMLNode(paramNode);
        // The dependency follows the value form, using the format writer for FORMAT_DEPENDENCY and
        // the general writer otherwise.
        if(m_paramDependency != null)
            if(m_paramDependency.getType() != null && m_paramDependency.getType().equals("FORMAT_DEPENDENCY"))
                m_paramDependency.addFormatToXMLNode(paramNode);
            else
                m_paramDependency.addToXMLNode(paramNode);
        node.appendChild(paramNode);
    }

    /**
     * Copies org into dest, or into a new instance when dest is null, and returns it. Scalar
     * fields and the required flag always overwrite dest. Range, list entries and a regular
     * dependency are rebuilt as new objects, content objects and a format dependency are shared
     * with org, and the related parameter is copied recursively. When org has no range, list,
     * content or dependency, dest keeps what it already held there, and the XML feeder setting is
     * not copied.
     */
    public static IProfileParameter copy(IProfileParameter org, ProfileParameterImpl dest)
    {
        ProfileParameterImpl result = dest == null ? new ProfileParameterImpl() : dest;
        result.setParameterName(org.getParameterName());
        result.setParameterLabel(org.getParameterLabel());
        result.setParameterType(org.getParameterType());
        result.setParameterDefaultValue(org.getParameterDefaultValue());
        result.setParameterDescription(org.getParameterDescription());
        result.setParameterDataType(org.getParameterDataType());
        result.setParameterValue(org.getParameterValue());
        result.setParameterValueLabel(org.getParameterValueLabel());
        result.setParameterDQL(org.getParameterDQL());
        result.setRequired(org.isRequired());
        IParameterContent contentObjects[] = org.getContentObjects();
        if(contentObjects != null)
            result.setContentObjects(contentObjects);
        IParameterRange range = org.getRange();
        if(range != null)
            result.setRange(new ParameterRangeImpl(range.getMinValue(), range.getMaxValue()));
        IParameterListValue options[] = org.getList();
        if(options != null)
        {
            IParameterListValue cloneOpts[] = new IParameterListValue[options.length];
            for(int i = 0; i < options.length; i++)
            {
                IParameterListValue option = options[i];
                cloneOpts[i] = new ParameterListValueImpl(option.getOptionName(), option.getOptionValue());
            }

            result.setList(cloneOpts);
        }
        IParameterDependency paramDependency = org.getParameterDependency();
        // A regular dependency is rebuilt only when it carries a non-null value array; otherwise
        // none is set on the result here.
        if(paramDependency != null)
        {
            IParameterListValue depOpts[] = paramDependency.getValuesWithLabels();
            if(depOpts != null)
            {
                IParameterListValue clonedepOpts[] = new IParameterListValue[depOpts.length];
                for(int i = 0; i < depOpts.length; i++)
                {
                    IParameterListValue option = depOpts[i];
                    clonedepOpts[i] = new ParameterListValueImpl(option.getOptionName(), option.getOptionValue());
                }

                IParameterDependency cloneparamDep = new ParameterDependencyImpl(paramDependency.getAction(), paramDependency.getParamName(), clonedepOpts);
                result.setParameterDependency(cloneparamDep);
            }
        }
        // This uses the same single field as the regular dependency, so if org yields both, the
        // format dependency replaces the one set above.
        IParameterDependency formatDependency = org.getParameterFormatDependency();
        if(formatDependency != null)
            result.setParameterDependency(formatDependency);
        IProfileParameter relatedProfileParameter = org.getRelatedProfileParameter();
        if(relatedProfileParameter != null)
            result.setRelatedProfileParameter(copy(relatedProfileParameter, null));
        return result;
    }

    /**
     * Object.clone makes a field-by-field copy, which carries over the feeder setting, and copy
     * then replaces range, list entries and a regular dependency with new objects, so changing
     * them in the clone leaves this instance alone; content objects stay shared.
     */
    @Override
    public Object clone()
    {
        try
        {
            ProfileParameterImpl result = (ProfileParameterImpl)super.clone();
            copy(this, result);
            return result;
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Takes MEDIA_PROFILE_XML_FEEDER (0) or TRANSFORM_REQUEST_XML_FEEDER (1); only 1 changes
     * behavior, making validate return true with no checks.
     */
    public void setXmlFeeder(int feeder)
    {
        m_iXmlFeeder = feeder;
    }

    private int getXmlFeeder()
    {
        return m_iXmlFeeder;
    }

    private String m_parameterName;
    private String m_parameterLabel;
    private String m_parameterType;
    private String m_parameterDefaultValue;
    private String m_parameterDescription;
    private String m_parameterDataType;
    private String m_parameterValue;
    private String m_parameterValueLabel;
    private String m_parameterDQL;
    private IParameterRange m_range;
    private IParameterListValue m_options[];
    private IParameterContent m_contentObjects[];
    private IParameterDependency m_paramDependency;
    private IProfileParameter m_relatedProfileParameter;
    private boolean m_required;
    /**
     * Source that supplied this parameter, compared with 1 in validate; starts at 0, the media
     * profile value.
     */
    private int m_iXmlFeeder;
    public static final int MEDIA_PROFILE_XML_FEEDER = 0;
    public static final int TRANSFORM_REQUEST_XML_FEEDER = 1;
    /**
     * Element and attribute names of the Parameter XML; addToXMLNode writes the same strings as
     * literals.
     */
    protected final String PARAMETER_NODE = "Parameter";
    protected final String CONTENT_OBJECT_NODE = "ContentObject";
    protected final String NAME_ATTR = "name";
    protected final String DESCRIPTION_ATTR = "description";
    protected final String CONTROL_TYPE_ATTR = "controltype";
    protected final String DATA_TYPE_ATTR = "datatype";
    protected final String DQL_ATTR = "dql";
    protected final String DEFAULT_ATTR = "default";
    protected final String IS_REQUIRED_ATTR = "isRequired";
    protected final String VALUE_LIST_NODE = "ValueList";
    protected final String VALUE_NODE = "Value";
    protected final String LABEL_ATTR = "label";

    /**
     * A new parameter starts required and marked as fed from a media profile, with every value
     * form null.
     */
    public ProfileParameterImpl()
    {
        m_parameterValue = null;
        m_parameterValueLabel = null;
        m_parameterDQL = null;
        m_range = null;
        m_options = null;
        m_contentObjects = null;
        m_paramDependency = null;
        m_relatedProfileParameter = null;
        m_required = true;
        m_iXmlFeeder = 0;
    }
}
