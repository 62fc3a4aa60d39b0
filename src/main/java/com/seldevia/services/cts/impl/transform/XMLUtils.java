package com.seldevia.services.cts.impl.transform;

import com.seldevia.fc.common.DfException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML DOM utility methods
 * Basic DOM API
 * 
 */
public class XMLUtils 
{
	/**
	 * Only stores the path; nothing is read until parseFile is called.
	 */
	public XMLUtils(String fileName)
	{
		m_file = new File(fileName);
	}
	
	/**
	 * Constructor requires File object
	 * @param file
	 */
	public XMLUtils(File file)
	{
		m_file = file;
	}
	
	/**
	 * Parses the file and get the DOM tree object
	 * @throws DfException
	 */
	public void parseFile() throws DfException
	{
		// Each call builds a new factory and builder and replaces m_document, discarding any
		// changes made to the previously parsed tree.
		try
		{
			m_factory = DocumentBuilderFactory.newInstance();
			// external general entities are not resolved
			m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_builder = m_factory.newDocumentBuilder();
			m_document = m_builder.parse( m_file );
		}
		catch ( Exception ex )
		{
			// Any parse or configuration failure, including an unreadable file, surfaces as
			// DfException carrying only the message of the cause.
			throw new DfException( ex.getMessage() );
		}
	}
	
	/**
	 * Transform method tansforms the dataStream from the file to output file
	 * if you pass it a dtd definition to include, or just pass it null
	 * if you don't want the output to have any dtd definition mentioned
	 * @param transFileName
	 * @param dtdDefinition
	 * @return File
	 * @throws DfException
	 */
	public File transform(String transFileName,String dtdDefinition,boolean makeUnique) throws DfException
	{
		File newFile =null;
		
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			String fileName = m_file.getAbsolutePath();
			// Output goes into the directory of the source file; dir is its absolute path up to
			// the last separator.
			String dir = fileName.substring( 0, fileName.lastIndexOf(File.separatorChar) );
			// The millisecond time is appended after the whole name, extension included, so
			// out.xml becomes out.xml followed by digits. Two calls in the same millisecond get
			// the same name, and the second overwrites the first.
			newFile = new File( dir + File.separatorChar + transFileName + System.currentTimeMillis());
			
			// With null no DOCTYPE is written; otherwise the value becomes the SYSTEM identifier
			// of the output DOCTYPE.
			if ( dtdDefinition != null )
				transformer.setOutputProperty(
					OutputKeys.DOCTYPE_SYSTEM, dtdDefinition);
			// Bytes are always written as UTF-8, whatever the platform default encoding is.
			OutputStreamWriter streamWriter = 
					new OutputStreamWriter(new FileOutputStream( newFile ), "UTF-8");
			// parseFile must have run first, since m_document is only set there.
			transformer.transform(new DOMSource(m_document), new StreamResult(streamWriter));
			streamWriter.flush();
			streamWriter.close();
			return newFile;
		}
		catch ( Exception ex )
		{
			throw new DfException( ex.getMessage() );
		}
	}

	/**
	 * Transform method tansforms the dataStream from the file to output file
	 * if you pass it a dtd definition to include, or just pass it null
	 * if you don't want the output to have any dtd definition mentioned
	 * @param transFileName
	 * @param dtdDefinition
	 * @return File
	 * @throws DfException
	 */
	public File transform(String transFileName,String dtdDefinition) throws DfException
	{
		File newFile =null;
		
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			String fileName = m_file.getAbsolutePath();
			String dir = fileName.substring( 0, fileName.lastIndexOf(File.separatorChar) );
			
			// An existing file with this name in that directory is truncated and overwritten.
			newFile = new File( dir + File.separatorChar + transFileName);
			
			if ( dtdDefinition != null )
				transformer.setOutputProperty(
					OutputKeys.DOCTYPE_SYSTEM, dtdDefinition);
			OutputStreamWriter streamWriter = 
					new OutputStreamWriter(new FileOutputStream( newFile ), "UTF-8");
			transformer.transform(new DOMSource(m_document), new StreamResult(streamWriter));
			streamWriter.flush();
			streamWriter.close();
			return newFile;
		}
		catch ( Exception ex )
		{
			throw new DfException( ex.getMessage() );
		}
	}

	/**
	 * Transform method tansforms the dataStream from the file to output file
	 * if you pass it a dtd definition to include, or just pass it null
	 * if you don't want the output to have any dtd definition mentioned
	 * @param transFileName
	 * @param dtdDefinition
	 * @return File
	 * @throws DfException
	 */
	public File transformToSameName(String transFileName,String dtdDefinition) throws DfException
	{
		File newFile =null;
		
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			String fileName = m_file.getAbsolutePath();
			String dir = fileName.substring( 0, fileName.lastIndexOf(File.separatorChar) );
			
			// The argument is used as a full path as given; a relative one resolves against the
			// working directory, not the source file's directory.
			newFile = new File( transFileName);
			
			if ( dtdDefinition != null )
				transformer.setOutputProperty(
					OutputKeys.DOCTYPE_SYSTEM, dtdDefinition);
			OutputStreamWriter streamWriter = 
					new OutputStreamWriter(new FileOutputStream( newFile ), "UTF-8");
			transformer.transform(new DOMSource(m_document), new StreamResult(streamWriter));
			streamWriter.flush();
			streamWriter.close();
			return newFile;
		}
		catch ( Exception ex )
		{
			throw new DfException( ex.getMessage() );
		}
	}

	/**
	 * Transform method tansforms the dataStream from the file to output file
	 * without any dtd definition
	 * @param transFileName
	 * @return File
	 * @throws DfException
	 */
	public File transformToSameName(String transFileName) throws DfException
	{
		File newFile =null;
		
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			String fileName = m_file.getAbsolutePath();
			String dir = fileName.substring( 0, fileName.lastIndexOf(File.separatorChar) );
			
			newFile = new File( transFileName);
			
			// No DOCTYPE property is set, so the output never carries one.
			OutputStreamWriter streamWriter = 
					new OutputStreamWriter(new FileOutputStream( newFile ), "UTF-8");
			transformer.transform(new DOMSource(m_document), new StreamResult(streamWriter));
			streamWriter.flush();
			streamWriter.close();
			return newFile;
		}
		catch ( Exception ex )
		{
			throw new DfException( ex.getMessage() );
		}
	}

	/**
	 * Transform method tansforms the dataStream from the file to output file
	 * if you pass it a dtd definition to include, or just pass it null
	 * if you don't want the output to have any dtd definition mentioned
	 * @param transFileName
	 * @param dtdDefinition
	 * @return File
	 * @throws DfException
	 */
	public File transform(String transFileName,String dtdDefinition,long theRandom) throws DfException
	{
		File newFile =null;
		
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			String fileName = m_file.getAbsolutePath();
			String dir = fileName.substring( 0, fileName.lastIndexOf(File.separatorChar) );
			
			// The caller's number is appended to the name: transFileName "out.xml" with theRandom
			// 42 gives dir/out.xml42.
			newFile = new File( dir + File.separatorChar + transFileName + theRandom);
			
			if ( dtdDefinition != null )
				transformer.setOutputProperty(
					OutputKeys.DOCTYPE_SYSTEM, dtdDefinition);
			OutputStreamWriter streamWriter = 
					new OutputStreamWriter(new FileOutputStream( newFile ), "UTF-8");
			transformer.transform(new DOMSource(m_document), new StreamResult(streamWriter));
			streamWriter.flush();
			streamWriter.close();
			return newFile;
		}
		catch ( Exception ex )
		{
			throw new DfException( ex.getMessage() );
		}
	}
	
	/**
	 * Creates a new Node object and returns back to the caller
	 * @param nodeName
	 * @return Node
	 */
	public Node createNewNode( String nodeName)
	{
		// The element belongs to this document but is attached nowhere; the caller must append it
		// to a parent.
		Node newNode = m_document.createElement(nodeName);
		return newNode;
	}
	
	/**
	 * Add a new attribute to the node
	 * @param node
	 * @param attrName
	 * @param attrValue
	 */
	public void addNodeAttribute( Node node, String attrName, String attrValue)
	{
		// The node must be an Element or the cast throws ClassCastException. An existing attribute
		// of that name is replaced.
		Element elNode = (Element) node;
		elNode.setAttribute(attrName, attrValue);
	}
	
	/**
	 * Add a new attribute to the first node with the given name
	 * @param nodeName
	 * @param attrName
	 * @param attrValue
	 */
	public void addNodeAttribute(String nodeName, String attrName, String attrValue)
	{
		NodeList nodeList = m_document.getElementsByTagName(nodeName);
		// item(0) is the first match in document order, or null when there is none; with no match
		// the setAttribute call below throws NullPointerException.
		Node node = (Node) nodeList.item(0);
	    	
		Element elNode = (Element) node;
		elNode.setAttribute(attrName, attrValue);
	}

	/**
	 * Creates a new text node
	 * @param data
	 * @return Node
	 */
	public Node createTextNode( String data )
	{
		Node node = m_document.createTextNode(data);
		return node;
	}
	
	/**
	 * Get the matching node from the document object
	 * @param nodeName
	 * @return Node
	 */
	public Node getNode( String nodeName)
	{
		NodeList nodeList = m_document.getElementsByTagName( nodeName );
		// Null when no element has this name.
		return nodeList.item(0);
	}
	
	/**
	 * Gets the nodeList object for the given nodeName
	 * @param nodeName
	 * @return NodeList
	 */
	public NodeList getNodeList( String nodeName )
	{
		NodeList nodeList = m_document.getElementsByTagName( nodeName );
		// The list is live: elements with this name added or removed later show up in it.
		return nodeList;
	}
	
	/**
	 * Gets the child node whose parent is passed and name
	 * of the node is subNodeName
	 * @param node
	 * @param subNodeName
	 * @return Node
	 */
	public Node getChildNode(Node node, String subNodeName)
	{
		// Searches descendants at any depth, not only direct children; the first in document order
		// wins, or null if none.
		NodeList nodeList = ((Element)node).getElementsByTagName( subNodeName);
		return nodeList.item(0);
	}
	
	/**
	 * Gets the nodeList of the child nodes for the given node
	 * @param node
	 * @param subNodeName
	 * @return NodeList
	 */
	public NodeList getChildNodes(Node node, String subNodeName)
	{
		NodeList nodeList = ((Element)node).getElementsByTagName( subNodeName);
		return nodeList;
	}
	
	/**
	 * Set attribute new for a given node
	 * @param nodeName
	 * @param attrName
	 * @param attrValue
	 */
	public void setNodeAttribute( String nodeName, String attrName, String attrValue)
	{
		NodeList list = m_document.getElementsByTagName( nodeName );
		Node node = list.item(0);
		// Unlike addNodeAttribute, a missing element or attribute is silently ignored; no
		// attribute is ever created here.
		if (node != null)
		{
		    NamedNodeMap attributes = node.getAttributes();
		    Node attrNode = attributes.getNamedItem(attrName);
		    if (attrNode != null)
		    {
		    	attrNode.setNodeValue(attrValue);
		    }
		}
	}

	/**
	 * Get the value of the attribute name passed
	 * @param nodeName
	 * @param attrName
	 * @return String
	 */
	public String getNodeAttributeValue(String nodeName, String attrName)
	{
		// Null when either the element or the attribute is absent.
		String attribValue = null;
		NodeList list = m_document.getElementsByTagName( nodeName );
		Node node = list.item(0);
		if ( node != null)
		{
		    NamedNodeMap attributes = node.getAttributes();
		    Node attrNode = attributes.getNamedItem(attrName);
		    if ( attrNode != null )
		    {
		    	attribValue = attrNode.getNodeValue();
		    }
		}
		return attribValue;
	}

	/**
	 * Get the value of the attribute name passed
	 * @param node
	 * @param attrName
	 * @return String
	 */
	public String getNodeAttributeValue(Node node, String attrName)
	{
		String attribValue = null;
		
		    // The node must be non-null and an Element; other node types have null attributes and
		    // the call fails here.
		    NamedNodeMap attributes = node.getAttributes();
		    Node attrNode = attributes.getNamedItem(attrName);
		    if ( attrNode != null )
		    {
		    	attribValue = attrNode.getNodeValue();
		    }
		return attribValue;
	}

	/**
	 * Removes the attributes which contain the string passed
	 * @param nodeName
	 * @param attributeName
	 */
	public void stripNodeAttribute( String nodeName, String attributeName )
	{
		NodeList nodeList = m_document.getElementsByTagName( nodeName );
		if ( nodeList != null && nodeList.getLength() > 0)
		{
			// Only the first element with this name is stripped.
			Node node = (Node) nodeList.item(0);
			if ( node.hasAttributes())
			{
				NamedNodeMap attrs = node.getAttributes();
				// Names are copied first because removing from a NamedNodeMap while indexing it
				// shifts the later items.
				String names[] = new String[attrs.getLength()];
				for ( int i=0;i<names.length;i++)
				{
					names[i] = attrs.item(i).getNodeName();
				}
				for ( int i=0;i<names.length;i++)
				{
					// Substring match: stripping "id" removes both job_id and profile_id.
					if ( names[i].indexOf( attributeName ) != -1 )
						attrs.removeNamedItem(names[i]);
				}
			}
		}
	}
	
	private DocumentBuilderFactory m_factory = null;
	private DocumentBuilder m_builder = null;
	private Document m_document = null;
	private File m_file = null;
}
