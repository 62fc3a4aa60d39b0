/*
 * Stand-in for the platform's BPM extension of the client library: sets a workflow's process data from
 * an XML document. The stand-in keeps the process data as the document's XML text in the workflow's
 * process_data attribute; the workflow's next save stores it.
 */
package com.seldevia.bpm.utils;

import com.seldevia.bpm.IDfWorkflowEx;
import com.seldevia.fc.common.DfException;

import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

public final class ProcessDataHelper
{
    private ProcessDataHelper() { }

    /** The process data of the workflow before it is first saved. */
    public static void setWorkflowExecutionDataFromXMLDocument(IDfWorkflowEx workflow, Document processData)
        throws DfException, ParserConfigurationException, XPathExpressionException, TransformerException
    {
        workflow.setString("process_data", toXml(processData));
    }

    /** The process data given to the manual initiate activity of a saved workflow (none without one). */
    public static void setXMLInstanceDocumentForManualInitiate(IDfWorkflowEx workflow, Document processData)
        throws DfException, ParserConfigurationException, XPathExpressionException, TransformerException
    {
        if (!workflow.getInitiateAct().isEmpty())
            workflow.setString("process_data", toXml(processData));
    }

    private static String toXml(Document document) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }
}
