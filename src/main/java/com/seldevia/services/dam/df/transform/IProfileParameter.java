package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * This class represents the parameters which are used by the IMediaProfile
 * objects to decribe the rendition actions which need to be performed
 */
public interface IProfileParameter extends Cloneable, Serializable
{

	/**
	 * Simple one-line text parameter type.
	 */
	final String PARAM_TYPE_TEXT = "text";

	/**
	 * combo box parameter type.
	 */
	final String PARAM_TYPE_LIST_BOX = "listbox";

	/**
	 * radio button box parameter type.
	 */
	final String PARAM_TYPE_LIST = "list";

	/**
	 * Parameter that describes a range of possible values.
	 */
	final String PARAM_TYPE_RANGE = "range";

	/**
	 * Parameter that is a multi-line text field.
	 */
	final String PARAM_TYPE_TEXT_BLOCK = "text-block";

	/**
	 * Parameter that allows to select a color.
	 */
	final String PARAM_TYPE_COLOR_PICKER = "color-picker";

	/**
	 * Parameter value is a docbase object type.
	 */
	final String PARAM_TYPE_OBJECT = "object";

	/**
	 * String value datatype.
	 */
	final String DATATYPE_STRING = "string";

	/**
	 * Integer number value datatype.
	 */
	final String DATATYPE_INTEGER = "integer";

	/**
	 * Floating point value datatype.
	 */
	final String DATATYPE_FLOAT = "float";

	
	/**
	 * Hexadecimal value datatype.
	 */
	final String DATATYPE_HEX = "hex";

	/**
	 * Tuple sequence value datatype.
	 */
	final String DATATYPE_TUPLE_SEQUENCE = "tupleSequence";
	
	/**
	 * Content Object datatype.
	 */
	final String DATATYPE_CONTENT = "content";


	/**
	 * Set the short internal name of the parameter.
	 * 
	 * @param name
	 *            name of the parameter.
	 */
	public void setParameterName(String name);

	/**
	 * Sets the user-visible label of the parameter.
	 * 
	 * @param label
	 */
	public void setParameterLabel(String label);

	/**
	 * Sets the parameter type.
	 * 
	 * @param type
	 *            the type of the parameter.
	 */

	public void setParameterType(String type);

	/**
	 * Sets the default value of the parameter.
	 * 
	 * @param defaultValue
	 *            the default value.
	 */
	public void setParameterDefaultValue(String defaultValue);

	/**
	 * Sets a free-text description for this parameter.
	 * 
	 * @param description
	 *            the new parameter description.
	 */
	public void setParameterDescription(String description);

	/**
	 * Sets the value data type for the value that is associated to this
	 * parameter.
	 * 
	 * @param dataType
	 *            the new parameter data type.
	 */
	public void setParameterDataType(String dataType);

	/**
	 * Sets the value of the represented parameter.
	 * 
	 * @param value
	 *            the value of the parameter.
	 */
	public void setParameterValue(String value);

	/**
	 * Sets the value label of the represented parameter. This is intended to be
	 * used when the value is selected from a radio box.
	 * 
	 * @param valueLabel
	 *            the value label of the parameter.
	 */
	public void setParameterValueLabel(String valueLabel);

	/**
	 * Sets the DQL value of the represented parameter.
	 * 
	 * @param dql
	 *            the DQL value of the parameter.
	 */
	public void setParameterDQL(String dql);

	/**
	 * Sets the available range of values to choose from for this parameter.
	 * 
	 * @param range
	 */
	public void setRange(IParameterRange range);

	/**
	 * Sets the range between the 2 values for the minimum and maximum for the
	 * parameter.
	 * 
	 * @param min
	 * @param max
	 */
	public void setRange(String min, String max);

	/**
	 * Sets a list of all the possible parameters for a parameter.
	 * 
	 * @param list
	 *            the list with values and labels of the parameter.
	 */
	public void setList(IParameterListValue[] list);

	/**
	 * Adds one parameter entry to the list of the parameters that are available
	 * for a parameter of type list.
	 * 
	 * @param optionName
	 * @param optionValue
	 */
	public void addListEntry(String optionName, String optionValue);

	
	/**
	 * Gets a new empty IParameterListValue object that can be later populated with data.
	 * @param optionName
	 * @param optionValue
	 * @return
	 */
	public IParameterListValue newListEntry(String optionName, String optionValue);
	
	/**
	 * Sets the list of Content objects to for a parameter of type object.
	 * 
	 * @param contentObjects
	 *            the array of the content objects.
	 */
	public void setContentObjects(IParameterContent[] contentObjects);

	/**
	 * Sets the paramters on which this parameter depends.
	 * 
	 * @param dependency
	 */
	public void setParameterDependency(IParameterDependency dependency);

	/**
	 * Gets a new IParameterDependecy object that can be used to fill in 
	 * containing certain parameter values.
	 * @param paramName
	 * @param action
	 * @param parameterValues
	 * @return a new IParameterDependency that is configured with the values given.
	 */
	public IParameterDependency newDependency(String paramName, String action, IParameterListValue[] parameterValues);
	/**
	 * Setup reference to another profile parameter based on the given
	 * parameter.
	 * 
	 * @param relatedParam
	 *            the paramter with the related profile parameters.
	 */
	public void setRelatedProfileParameter(IProfileParameter relatedParam);

	/**
	 * Gets the parameter name.
	 */
	public String getParameterName();

	/**
	 * Get the label of the profile parameter.
	 * 
	 * @return
	 */
	public String getParameterLabel();

	/**
	 * Gets the type of the parameter.
	 */
	public String getParameterType();

	/**
	 * Gets the default value of the parameter.
	 * 
	 * @return the default value for this parameter.
	 */
	public String getParameterDefaultValue();

	/**
	 * Gets the free-text description of the parameter.
	 * 
	 * @return the description of the represented parameter.
	 */
	public String getParameterDescription();

	/**
	 * Retrieves the data type for the value that is associated to this
	 * parameter.
	 * 
	 * @return the date type of the parameter.
	 */
	public String getParameterDataType();

	/**
	 * Gets the parameter current value.
	 */
	public String getParameterValue();

	/**
	 * The value label that is displayed in case the parameter is a radio box.
	 * 
	 * @return a label for the value that is used in this parameter.
	 */
	public String getParameterValueLabel();

	/**
	 * Gets the DQL statement to obtain this parameter current value.
	 */
	public String getParameterDQL();

	/**
	 * Gets the value range of the parameter
	 */
	public IParameterRange getRange();

	/**
	 * Gets a list of the possible values for this parameter.
	 */
	public IParameterListValue[] getList();

	/**
	 * Retrieves an array with the list of the content objects on this
	 * parameter.
	 */
	public IParameterContent[] getContentObjects();

	/**
	 * Returns the dependency information of this parameter.
	 * 
	 * @return the dependency information.
	 */
	public IParameterDependency getParameterDependency();

	/**
	 * Retrieves a format dependency information of this parameter.
	 * 
	 * @return the format dependency information.
	 */
	public IParameterDependency getParameterFormatDependency();

	/**
	 * Gets the reference to the related parameter.
	 * 
	 * @return reference to the related parameter.
	 */
	public IProfileParameter getRelatedProfileParameter();

	/**
	 * Sets the status of the parameter being required or not for the request
	 * creation.
	 * 
	 * @param required
	 *            the status of the parameter.
	 */
	public void setRequired(boolean required);

	/**
	 * Verifies if the represented parameter is required on the profile.
	 * 
	 * @return <code>true</code> if the parameter is required on the profile
	 * 
	 * @return <code>false</code> if the parameter is not required on the
	 *         profile
	 */
	public boolean isRequired();

	/**
	 * Check that the parameter value is legal
	 * 
	 * @param locale
	 *            is used to know what the separators will be for the numbers.
	 * @return
	 */
	public boolean validate(Locale locale) throws DfException;

	/**
	 * Creates XML markup corresponding to the represented parameter.
	 * 
	 * @param parent
	 *            the parent node to be appended.
	 */
	public void addToXMLNode(Node parent);

	/**
	 * Creates a copy of this parameter.
	 * 
	 * @return
	 */
	public Object clone();

}
