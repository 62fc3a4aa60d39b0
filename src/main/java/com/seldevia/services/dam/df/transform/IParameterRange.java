package com.seldevia.services.dam.df.transform;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * Represents the RANGE data type.
 */
public interface IParameterRange extends Serializable
{

	/**
	 * Retrieves the lower restraint bound.
	 * 
	 * @return value of the lower restraint bound.
	 */
	public String getMinValue();

	/**
	 * Retrieves the upper restraint bound.
	 * 
	 * @return the value fo the upper restraint bound.
	 */
	public String getMaxValue();

	/**
	 * Adds XML markup corresponding to the content of this range.
	 * 
	 * @param parent
	 *            the parent node to which the markup should be appended to.
	 */
	public void addToXMLNode(Node parent);
}
