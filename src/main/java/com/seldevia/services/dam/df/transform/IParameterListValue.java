package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Represents the markup corresponding to the VALUE-LIST of the profiles.
 */
public interface IParameterListValue extends Serializable
{
	/**
	 * Retrieves the readable name of the list value.
	 * 
	 * @return readable name of the list value.
	 */
	public String getOptionName();

	/**
	 * Retireves the value of the list entry.
	 * 
	 * @return numeric or other value of the list.
	 */
	public String getOptionValue();

	/**
	 * Sets the option name of the represented list.
	 * 
	 * @param optValue
	 *            the name of the listed value.
	 */
	public void setOptionName(String optValue);

	/**
	 * Sets the value of the represented list.
	 * 
	 * @param optValue
	 *            the value of the option.
	 */
	public void setOptionValue(String optValue);

	/**
	 * Creates XML markup corresponding to the represented list option value and
	 * adds it to the node calling this.
	 * 
	 * @param parent
	 *            the parent node to have this markup appended to.
	 */
	public void addToXMLNode(Node parent);
}
