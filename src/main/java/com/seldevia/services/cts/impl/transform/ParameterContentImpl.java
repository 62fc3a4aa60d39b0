package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.IParameterContent;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class implements IParameterContent interface. It can be used to retrieve 
 * the content attributes for a transformation profile.
 * 
 * @see com.seldevia.services.dam.df.transform.IParameterContent
 * @see com.seldevia.services.dam.df.transform.IParameterContentAttribute
 *
 */
public class ParameterContentImpl implements IParameterContent
{
  /**
   * Attribute read from every child element of the content node; its value becomes the attribute
   * token.
   */
  private final String NAME_ATTRIBUTE = "name"; 
  private IParameterContentAttribute[] m_ParameterContentAttributes = null;
  /**
   * Exact number of attributes that validate() requires.
   */
  public static final int CONTENT_ATTRIBUTE_LENGTH = 5;
  
  /** 
   * This constructor creates a transformation profile content instance 
   * from scratch.
   * 
   * @param ParameterContentAttributes the array of IParameterContentAttribute
   */
  public ParameterContentImpl(IParameterContentAttribute[] ParameterContentAttributes)
  {     
    // The array is kept as passed, so later changes the caller makes to it show through this
    // instance.
    m_ParameterContentAttributes = ParameterContentAttributes;
  }

  /**
   * This constructor creates a transformation profile content instance 
   * by parsing an XML node passed to the constructor.
   * 
   * @param contentNode the XML node representing the transformation profile 
   * content element
   * @throws DfException if the content node cannot be parsed
   */  
  public ParameterContentImpl(Node contentNode) throws DfException
  {
    initContentObject(contentNode);
  }
  
  /**
   * This method creates a list of IParameterContentAttribute by reading through
   * an XML node passed to it.
   * 
   * @throws DfException if the content node cannot be parsed
   * @param contentNode the XML node representing the transformation profile 
   * content element
   */
  private void initContentObject(Node contentNode) throws DfException
  {    
    // Any exception here becomes a DfException. This includes a child element without a name
    // attribute, where getNamedItem returns null.
    try   {
      Vector list = new Vector();
      NodeList nodeList = contentNode.getChildNodes();
      for (int i=0; i < nodeList.getLength(); i++) {
        Node node = nodeList.item(i);
        // Only element children become attributes; whitespace text and comment nodes are skipped.
        if(node.getNodeType() == Node.ELEMENT_NODE)
        {
          String name = node.getNodeName();
          String token = node.getAttributes().getNamedItem(NAME_ATTRIBUTE).getNodeValue();          
          Node firstChild = node.getFirstChild();
          // An element with no children, such as <x name="a"/>, gets an empty value rather than
          // null.
          String value = "";
          if(firstChild != null){
            // Only the first child is read. Text split over several children keeps only its first
            // part, and an element as first child yields null.
            value = node.getFirstChild().getNodeValue(); 
          }
          ParameterContentAttributeImpl attribute = new ParameterContentAttributeImpl(name, token, value);
          list.add(attribute);
        }
      }
      // One entry per element child, in document order. No element children gives an empty array,
      // which validate() then rejects.
      m_ParameterContentAttributes =  new ParameterContentAttributeImpl[list.size()];
      list.copyInto(m_ParameterContentAttributes);
    }
    catch (Exception x){
      // Only the message of the cause is kept; the original exception is not chained.
      throw new DfException("Unable to create a Content Object from Content node: " + x.getMessage());
    }
  }
  
  /**
   * This method checks whether the number of attributes is same as 5 and ensures that there is 
   * a valid name associated to each IParameterContentAttribute object.
   * 
   * @return boolean the validation status of this instance
   * @throws DfException if the attributes are missing or invalid
   */
  public boolean validate() throws DfException
  {
    boolean bResult = false;
    if(m_ParameterContentAttributes == null)
      throw new DfException("ParameterContentImpl must be set properly");
    else if(m_ParameterContentAttributes.length != CONTENT_ATTRIBUTE_LENGTH)
      throw new DfException("ParameterContentImpl attributes length MUST " + 
                            "be " + CONTENT_ATTRIBUTE_LENGTH);
    else{
      Vector ParameterContentAttributeNames = new Vector();
      for (int i = 0; i < CONTENT_ATTRIBUTE_NAMES.length; i++) {
        ParameterContentAttributeNames.add(CONTENT_ATTRIBUTE_NAMES[i]);
      }
      // Each attribute's name must be among CONTENT_ATTRIBUTE_NAMES. Order is not checked, and two
      // attributes with the same allowed name both pass.
      for (int i = 0; i < CONTENT_ATTRIBUTE_NAMES.length; i++) {
        String attribteName = m_ParameterContentAttributes[i].getName();
        if(!ParameterContentAttributeNames.contains(attribteName))
          throw new DfException("There is no Content Attribute " + attribteName);
      }
      // The method never returns false; every failed check throws instead.
      bResult = true;
    }
    return bResult;
  }
  
  /** 
   * This method defines how the attributes can be retrieved for the 
   * current transformation profile content instance.
   * @return IParameterContentAttribute[]
   */
  public IParameterContentAttribute[] getParameterContentAttributes()
  {
    // Returns the internal array itself, so edits by callers change this instance.
    return m_ParameterContentAttributes;
  }  
  
  /** 
   * Adds an empty ContentObject element for this transformation profile content 
   * to the XML DOM node in which it should be written. 
   * @param node the XML DOM node to which the ContentObject element should be added.
   */
  public void addToXMLNode(Node node)
  {
    // getOwnerDocument() is null when node is itself a Document, so node must be a node inside a
    // document.
    Document doc = node.getOwnerDocument();

    Element contentNode = doc.createElement(CONTENTOBJECT_NODE);

    node.appendChild(contentNode);
 }

 protected final String CONTENTOBJECT_NODE = "ContentObject";
}
