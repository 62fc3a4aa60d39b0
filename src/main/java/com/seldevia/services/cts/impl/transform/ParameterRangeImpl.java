package com.seldevia.services.cts.impl.transform;

import com.seldevia.services.dam.df.transform.IParameterRange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements IParameterRange interface. It can be used to 
 * retrieve the minimum and maximum values of a ValueRange element 
 * for a transformation profile.
 * 
 * @see com.seldevia.services.dam.df.transform.IParameterRange
 */

public class ParameterRangeImpl implements IParameterRange
{
  /** 
   * This constructor creates a transformation profile range instance 
   * from scratch. 
   * 
   * @param strMinValue the minimum value of a given transformation 
   * profile range
   * @param strMaxValue the maximum value of a given transformation
   * profile range
   */
  public ParameterRangeImpl(String strMinValue, String strMaxValue)
  {
    // Bounds are kept as strings and are never parsed, so the minimum is not checked against the
    // maximum.
    m_strMinValue = strMinValue;
    m_strMaxValue = strMaxValue;
  }
  
  /** 
   * This method defines how the minimum value of this transformation 
   * profile range can be retrieved for the current transformation 
   * profile range instance.
   * @return String the minimum value of this transformation profile range instance
   */
  public String getMinValue()
  {
    return m_strMinValue;
  }
  
  /** 
   * This method defines how the maximum value of this transformation 
   * profile range can be retrieved for the current transformation 
   * profile range instance.
   * @return String the maximum value of this transformation profile range instance
   */
  public String getMaxValue()
  {
    return m_strMaxValue;
  }
  
  /** 
   * Adds the XML representation of this transformation profile range 
   * to the XML DOM node in which it should be written. 
   * 
   * @param node the XML DOM node to which the XML representation of this 
   * transformation profile range should be added
   * @see com.seldevia.services.dam.df.transform.IParameterRange
   */
  public void addToXMLNode(Node node)
  {
    Document doc = node.getOwnerDocument();
    // Both bounds must be non-null and non-empty, or no ValueRange element is written. A bound of
    // only spaces counts as present.
    if (m_strMinValue != null && !m_strMinValue.equalsIgnoreCase("") && 
        m_strMaxValue != null && !m_strMaxValue.equalsIgnoreCase(""))
    {
      Element valueRangeNode = doc.createElement(VALUERANGE_NODE);
      // MinValue is always written before MaxValue.
      Element minVal = doc.createElement(MINVAL_NODE);
      minVal.appendChild(doc.createTextNode(m_strMinValue));
      valueRangeNode.appendChild(minVal);

      Element maxVal = doc.createElement(MAXVAL_NODE);
      maxVal.appendChild(doc.createTextNode(m_strMaxValue));
      valueRangeNode.appendChild(maxVal);

      node.appendChild(valueRangeNode);
    }
  }
  
  private String m_strMinValue = null;
  private String m_strMaxValue = null;
  
  protected static final String VALUERANGE_NODE= "ValueRange";
  protected static final String MINVAL_NODE = "MinValue";
  protected static final String MAXVAL_NODE = "MaxValue";
}
