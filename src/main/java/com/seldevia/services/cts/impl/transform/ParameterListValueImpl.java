package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.dam.df.transform.IParameterListValue;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements IParameterListValue interface. It can be used to 
 * retrieve value and option name for a transformation profile value.
 * 
 * @see com.seldevia.services.dam.df.transform.IParameterListValue
 * 
 */
public class ParameterListValueImpl implements IParameterListValue 
{  
  /** 
   * This constructor creates a transformation profile list value 
   * instance from scratch. 
   * 
   * @param optionName the name of this transformation profile list value
   * @param optionValue the value of this transformation profile list value
   */    
  public ParameterListValueImpl(String optionName, String optionValue)
  {
    // Either argument may be null; addToXMLNode handles each case differently.
    m_optionName = optionName;
    m_optionValue = optionValue;
  }

  /** 
   * This method returns the name of this transformation profile 
   * value instance.
   * 
   * @return String the name of this transformation profile value 
   * instance
   */
  public String getOptionName()
  { 
        return m_optionName;
  }

  /** 
   * This method returns the value of this transformation profile 
   * value instance.
   * 
   * @return String the value of this transformation profile value 
   * instance
   */
  public String getOptionValue()
  { 
        return m_optionValue;
  }
  
  /** 
   * This method sets the name of this transformation profile 
   * value instance.
   */
  public void setOptionName(String optionName)
  {
  	m_optionName = optionName;
  }
  
  /** 
   * This method sets the value of this transformation profile 
   * value instance.
   */
  public void setOptionValue(String optionValue)
  {
  	m_optionValue = optionValue;
  }
  
  /** 
   * Adds the XML representation of this transformation profile 
   * value to the XML DOM node in which it should be written. 
   * 
   * @param node the XML DOM node to which the XML representation 
   * of this transformation profile value should be added
   * @see com.seldevia.services.dam.df.transform.IParameterListValue
   */
  public void addToXMLNode(Node node)
  {
    Document doc = node.getOwnerDocument();
    // Without a label nothing is written, so a value whose option name is null drops out of the
    // XML. An empty label is still written as label="".
    if (m_optionName != null)
    {
      Element valueNode = doc.createElement(VALUE_NODE);
      valueNode.setAttribute(LABEL_ATTR, m_optionName);
      // A null value gives a Value element with only its label, such as <Value label="x"/>.
      if(m_optionValue != null)
        valueNode.appendChild(doc.createTextNode(m_optionValue));
      node.appendChild(valueNode);
    }
  }
            
  private String m_optionName = null;
  private String m_optionValue = null;
      
  /**
   * Element and attribute names shared by all instances when writing XML.
   */
  protected static final String VALUE_NODE= "Value";
  protected static final String LABEL_ATTR = "label";    
}
