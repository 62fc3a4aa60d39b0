package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * A Parameter Dependency allows a parameter to be enabled/disabled according to
 * the values selected in another parameter. <br>
 * Two different tpes of dependencies are supported out-of-the-box:
 * <ul>
 * <li>the dependecy to the rendition format: specified using the
 * {@link IParameterDependency#FORMAT_DEPENDENCY} type that is linked to a
 * parameter configured to hold the rendition format. The values for this
 * dependency don't use internally document world format name.
 * <li>the dependency to a combo box: specified using the type of the combo box.
 * When the combo box is selected a different parameter is enabled.
 * </ul>
 * The allowed actions on the parameter for the IProfileParameter
 * populated with a IParameterDependency object are:
 * <ul>
 * <li> It can be hidden or shown.
 * <li> It's preset value can be altered.
 * </ul>
 * 
 */
public interface IParameterDependency extends Serializable
{
	/**
	 * Special DependencyType that specifies that the selected value are to be
	 * compared to the taregt format selected by the user as an output format
	 * for the requested endition.
	 */
	final static String FORMAT_DEPENDENCY = "FORMAT_DEPENDENCY";

	/**
	 * Retrieves the type of the dependency. For dependencies based on format
	 * this will be {@link #FORMAT_DEPENDENCY}. For other type of dependencies
	 * this will be the name of the parameter which controls the dependency.
	 * 
	 * @return the format dependency type.
	 */
	public String getType();
	/**
	 * A IProfileParameter populated with an IParameterDependency
	 * object can have the following actions on the dependent parameter:
	 * <ul>
	 * <li>Hide the dependent parameter ("hide" is set as action), that will
	 * prevent the dependent parameter from appearing in the GUI.
	 * <li> Show the dependent parameter ("show" is set as action).
	 * <li>Set the value of the dependent parameter enabled.
	 * </ul>
	 * @return the action to be performed on the dependent element.
	 */
	public String getAction();
	/**
	 * Get the values on which the action for the parameter dependency is
	 * triggered.
	 * 
	 * @return an array with the values on which the action will become
	 *         available.
	 */
	public String[] getValues();

	/**
	 * Paramter name which is available to be enabled when the value selected in
	 * the parent param has the values in {@link #getValues()}.
	 * @return the name of the parameter.
	 */
	public String getParamName();
	/**
	 * 
	 * @return a list of values with the option labels that can be seleced to
	 *         trigger the dependency with the
	 *         {@link IParameterDependency#getParamName()} parameter.
	 */
	public IParameterListValue[] getValuesWithLabels();

	/**
	 * Creates the corresponding XML markup for the represented dependency.
	 * 
	 * @param node
	 *            the parent node to which the markup will be inserted.
	 */
	public void addToXMLNode(Node node);

	/**
	 * Creates the corresponding XML markup for the represented dependency, when
	 * the dependency is the FORMAT_DEPENDENCY.
	 * 
	 * @param parent
	 *            the parent node to which the markup will be inserted.
	 */
	public void addFormatToXMLNode(Node parent);
}
