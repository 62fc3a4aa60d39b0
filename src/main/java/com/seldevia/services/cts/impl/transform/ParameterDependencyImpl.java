package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.dam.df.transform.IParameterDependency;
import com.seldevia.services.dam.df.transform.IParameterListValue;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A dependency on the values of another parameter or format, 
 * associated with an action.
 *  
 *  @see com.seldevia.services.dam.df.transform.IParameterDependency
 *  
 */

public class ParameterDependencyImpl implements IParameterDependency 
{  
  /** 
   * This constructor creates a dependency instance from scratch.
   * 
   * @param strAction the action
   * @param paramName the name of the corresponding parameter
   * @param values the IParameterListValue instances
   */ 
  public ParameterDependencyImpl(String strAction, String  paramName, 
                                 IParameterListValue[] values)
  {
    // The type stays null with this constructor, so getType() returns null.
    m_strAction = strAction;
    m_paramName = paramName;
  	// The array is kept by reference. It must not be null for getValues() or either XML writer.
  	m_Values = values;
  }

  /** 
   * This constructor creates a dependency instance from scratch.
   * 
   * @param strAction the action
   * @param paramName the name of the corresponding parameter
   * @param values the IParameterListValue instances
   * @param strType the type
   */
  public ParameterDependencyImpl(String strAction, String paramName, 
                                 IParameterListValue[] values, String strType)
  {
    m_strAction = strAction;
    m_paramName = paramName;
  	m_Values = values;
  	m_strType = strType;
  }

  /**
   * Get the type.
   * @return String the type
   */
  public String getType()
  {
  	return m_strType;
  }

  /** 
   * Get the action.
   * @return String the action
   */
  public String getAction()
  {
    return m_strAction;
  }

  /** 
   * Get the value list for this dependency (without labels).
   * 
   * @return String[] the values
   */
  public String[] getValues()
  {
    // Same length and order as the stored values, with labels dropped. For example, labels
    // "Low"/"High" with values "1"/"2" give {"1", "2"}.
    String[] values = new String[m_Values.length];
    for(int i=0;i<m_Values.length;i++)
    {
      values[i] = (m_Values[i]).getOptionValue();
    }
    return values;
  }
 
   /** 
   * Get the value list for this dependency (with labels).
   * 
   * @return IParameterListValue[] the values including labels
   */  
  public IParameterListValue[] getValuesWithLabels()
  {
    // Returns the internal array, not a copy.
    return m_Values; 
  }

  /**
   * Get the name of the corresponding parameter.
   * @return String the parameter name
   */
  public String getParamName()
  { 
        return m_paramName;
  }

  /**
   * Writes a depends-on-param element with param-name and action attributes. Values go directly
   * under it, with no ValueList wrapper, and the type is not written.
   */
  public void addToXMLNode(Node node)
  {
    org.w3c.dom.Document doc = node.getOwnerDocument();

    Element paramDependecyNode = doc.createElement(DEPENDS_ON_PARAM_NODE);
    paramDependecyNode.setAttribute(PARAM_NAME_ATTR, m_paramName); // Name of parameter 
    paramDependecyNode.setAttribute(ACTION_ATTR, m_strAction);
    for(int i=0; i < m_Values.length; i++) {
      IParameterListValue value = m_Values[i];
      value.addToXMLNode(paramDependecyNode);
    }

    // Appended only after its attributes and values are in place.
    node.appendChild(paramDependecyNode);
  }

  /** 
   * Adds the XML representation for the format dependency to the 
   * XML DOM node in which it should be written. 
   * @param node the XML DOM node to which the XML representation for the format dependency 
   * should be added.
   */
  public void addFormatToXMLNode(Node node)
  {
    Element paramDependecyNode = node.getOwnerDocument().createElement(DEPENDS_ON_FORMAT_NODE);
    // The same stored name is written as the format name here.
    paramDependecyNode.setAttribute(FORMATNAME_ATTR, m_paramName); // Name of format
    paramDependecyNode.setAttribute(ACTION_ATTR, m_strAction);

    // Values are nested inside ValueList. The ValueList element is written even when there are no
    // values.
    Element valueList = node.getOwnerDocument().createElement(VALUE_LIST_NODE);
    paramDependecyNode.appendChild(valueList);
    for(int i=0; i < m_Values.length; i++) {
      IParameterListValue value = m_Values[i];
      value.addToXMLNode(valueList);
    }

    node.appendChild(paramDependecyNode);
  }

  private String m_strAction = null;
  private String m_strType = null;
  private String m_paramName = null;
  private IParameterListValue[] m_Values = null;
      
  /**
   * Element and attribute names used in the XML written by both writers.
   */
  protected final String DEPENDS_ON_PARAM_NODE = "depends-on-param";
  protected final String ACTION_ATTR = "action";
  protected final String PARAM_NAME_ATTR = "param-name";
  protected final String DEPENDS_ON_FORMAT_NODE = "depends-on-format";
  protected final String FORMATNAME_ATTR = "format-name";
  protected final String VALUE_LIST_NODE = "ValueList";
}
