package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

import java.io.Serializable;

import org.w3c.dom.Node;

/**
 * This class encapsulate the information about the source ad target formats of a profile
 */
public interface IProfileFormat extends Cloneable, Serializable
{
	/**
	 * Returns the source format for the MediaProfile
	 * 
	 * @return sourceFormat of the rendition
	 */
	public abstract String getSourceFormat();

	/**
	 * Returns the target format of the MediaProfile
	 * 
	 * @return the target format of the rendition
	 */
	public abstract String getTargetFormat();

	/**
	 * Gets the format DOS extension as defined by the given IDfSession. If the
	 * extension cannot be determined the empty string will be returned
	 * 
	 * @param session
	 * @return the format DOS extension
	 * @throws DfException
	 */
	public abstract String getTargetDosExtension(IDfSession session) throws DfException;

	/**
	 * Creates a copy of this profile format.
	 */
	public abstract Object clone();

	/**
	 * Generates an XML representation of the profile format. This XML
	 * representation is used by vary of the CTS clients as input.
	 * 
	 * @param parent
	 *            the node to which the generated markup should be appended
	 */
	public abstract void addToXMLNode(Node parent);

}
