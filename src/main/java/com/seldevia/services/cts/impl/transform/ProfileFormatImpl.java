package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.IProfileFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements IProfileFormat interface. It can be used to 
 * retrieve the source and target format attributes for a 
 * transformation profile.
 * 
 * @see com.seldevia.services.dam.df.transform.IProfileFormat
 */

public class ProfileFormatImpl implements IProfileFormat 
{
  
  /** 
   * This constructor creates a transformation profile format 
   * instance from scratch. 
   * 
   * @param sourceFormat the name of a source format type (ex: MS_Word6)
   * @param targetFormat the name of a target format type (ex: pdf)
   */  
  public ProfileFormatImpl(String sourceFormat, String targetFormat)
  {
        m_sourceFormat = sourceFormat;
        m_targetFormat = targetFormat;
  }

  /** 
   * This method returns the name of the source format in this 
   * transformation profile format instance.
   * 
   * @return String the name of the source format in this 
   * transformation profile format instance
   */
  public String getSourceFormat()
  { 
        return m_sourceFormat;
  }
  
  /** 
   * This method returns the name of the target format in this 
   * transformation profile format instance.
   * 
   * @return String the name of the target format in this 
   * transformation profile format instance
   */
  public String getTargetFormat()
  { 
        return m_targetFormat;
  }  
  
  /** 
   * This method returns the extension which corresponds to the name of 
   * the target format in this transformation profile format instance. 
   * Returns null if the session argument is null, if the target format 
   * name is null, or if the format is not found.
   * 
   * @param dfSession the current active session
   * @return String the extension of the target format
   * @throws DfException if the format lookup fails
   */
  public String getTargetDosExtension(IDfSession dfSession) 
                                      throws DfException
  {
    // With no session or no target format, the result is null and the session is not consulted.
    if (dfSession != null && m_targetFormat != null)
    {      
      IDfFormat dfFormat = dfSession.getFormat(m_targetFormat);
      // A null format is treated like a missing session: no extension.
      if (dfFormat != null)
        return dfFormat.getDOSExtension();
    }
    return null;
  }
    
  /** This method acts as a copy constructor by making a shallow 
    * copy of the current instance.
    * 
    * @return a shallow copy of the current instance
    */
  @Override
  public Object clone() 
  {
    ProfileFormatImpl profileFormat;
    try {
      // super.clone() already copies both fields. The strings are immutable, so sharing them
      // between copies leaves nothing mutable in common.
      profileFormat = (ProfileFormatImpl)super.clone();
      profileFormat.m_sourceFormat = m_sourceFormat;
      profileFormat.m_targetFormat = m_targetFormat;
    }
    catch(CloneNotSupportedException e) {
      // Rethrown unchecked so clone() declares no checked exception.
      throw new InternalError(e.toString());
    }
    return profileFormat;
  }
  
  /** 
   * Adds the XML representation of this transformation profile format 
   * to the XML DOM node in which it should be written. 
   * @param node the XML DOM node to which the XML representation 
   * of this transformation profile format should be added
   */
  public void addToXMLNode(Node node)
  {
    Document doc = node.getOwnerDocument();
    // Both formats must be non-null and non-empty, or no Format element is written. A format of
    // only spaces counts as present.
    if (m_sourceFormat != null && !m_sourceFormat.equalsIgnoreCase("") &&
        m_targetFormat != null && !m_targetFormat.equalsIgnoreCase(""))
    {
      Element formatNode = doc.createElement(FORMAT_NODE);
  
      formatNode.setAttribute(SOURCE_ATTR, m_sourceFormat);
      formatNode.setAttribute(TARGET_ATTR, m_targetFormat);
      node.appendChild(formatNode);
    }
  }
      
  private String m_sourceFormat = null;
  private String m_targetFormat = null;
  
  /**
   * Element and attribute names of the Format node.
   */
  protected static final String FORMAT_NODE = "Format";
  protected static final String SOURCE_ATTR = "source";
  protected static final String TARGET_ATTR = "target";
}
