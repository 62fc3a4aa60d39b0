/*
 * Stand-in for the platform's client library: the XML utilities. An XML application is a folder below
 * /System/Applications (at any depth; its "Application Support Documents" folder holds its DTDs and templates).
 * The two getApplicationList forms give the applications in the form their callers read: by name, the ids
 * (IDfId elements; a caller takes get(0).toString() as an object id); by document type, the text
 * "<id>,<object_name>" (a caller splits getString(0) at the comma). An application fits a document type when
 * its support documents hold an object named as the system id's file. The import and checkin operations set an
 * object's attributes from its XML file by the rules of its application (applyRules).
 */
package com.seldevia.operations;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DfXMLUtils implements IDfXMLUtils, IDfXMLUtilsInternal
{
    private static final String APPLICATIONS = "/System/Applications";
    private static final String SUPPORT = "Application Support Documents";
    private static final String RULES = "rules";

    private IDfSession session;

    public void setSession(IDfSession session) { this.session = session; }

    public IDfList getApplicationList(String applicationName) throws DfException
    {
        IDfList list = new DfList();
        for (IDfFolder app : applications(applicationName))
            list.append(app.getObjectId());
        return list;
    }

    public IDfList getApplicationList(IDfXMLDocType docType) throws DfException
    {
        if (!(docType instanceof DocType))
            throw new DfException("DM_API_E_BADARG: no document type read by getXMLDoctypeFromFile");
        String systemId = ((DocType) docType).systemId;
        IDfList list = new DfList();
        if (systemId == null || systemId.isEmpty())
            return list;
        String dtdName = new File(systemId).getName();
        for (IDfFolder app : applications(null))
            if (supportDocuments(app).containsKey(dtdName))
                list.appendString(app.getObjectId().getId() + "," + app.getObjectName());
        return list;
    }

    /** Reads the DOCTYPE of the file (its system id; none: null); no DTD is read. */
    public IDfXMLDocType getXMLDoctypeFromFile(String path) throws DfException
    {
        DocType docType = new DocType();
        DefaultHandler2 handler = new DefaultHandler2()
        {
            public void startDTD(String name, String publicId, String systemId)
            {
                docType.systemId = systemId;
            }

            public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
            {
                throw new Stop();
            }

            public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
            {
                return new InputSource(new StringReader(""));
            }
        };
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.setEntityResolver(handler);
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            reader.parse(new InputSource(new File(path).toURI().toString()));
        } catch (Stop e) {
            // the root element is reached
        } catch (SAXException | IOException | ParserConfigurationException e) {
            throw new DfException("DM_XML_E_CANT_READ: cannot read the document type of {0}", new Object[] {path}, e);
        }
        return docType;
    }

    public IDfList downloadXMLApplicationSupportDocuments(String applicationName, String systemId, File folder)
        throws DfException
    {
        List<IDfFolder> apps = applications(applicationName);
        if (apps.isEmpty())
            throw new DfException("DM_XML_E_NO_APPLICATION: there is no XML application {0}",
                                  new Object[] {applicationName});
        String dtdName = systemId == null ? "" : new File(systemId).getName();
        Map<String, IDfSysObject> documents = supportDocuments(apps.get(0));
        List<String> names = new ArrayList<>(documents.keySet());
        if (names.remove(dtdName))
            names.add(0, dtdName);
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new DfException("DM_XML_E_NO_FOLDER: cannot create {0}", new Object[] {folder.getPath()});
        IDfList files = new DfList();
        for (String name : names)
            files.append(new DfFile(documents.get(name).getFile(new File(folder, name).getAbsolutePath())));
        return files;
    }

    /**
     * Sets the object's attributes from the XML file by the rules of its XML application (a_application_type): the
     * document "rules" in the application's folder, one rule a line, "attribute <- XPath". A repeating attribute
     * takes the text of every match, a single one that of the first (none: unset). No application or rules: nothing.
     */
    void applyRules(IDfSysObject object, String path) throws DfException
    {
        setSession(object.getSession());
        String name = object.getString("a_application_type");
        List<IDfFolder> apps = name.isEmpty() ? List.of() : applications(name);
        IDfSysObject rules = apps.isEmpty() || apps.get(0).getFolderPathCount() == 0 ? null
            : (IDfSysObject) session.getObjectByPath(apps.get(0).getFolderPath(0) + "/" + RULES);
        if (rules == null)
            return;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document xml = factory.newDocumentBuilder().parse(new File(path));
            XPath xpath = XPathFactory.newInstance().newXPath();
            for (String rule : new String(rules.getContent().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                int arrow = rule.indexOf("<-");
                if (arrow < 0)
                    continue;
                String attr = rule.substring(0, arrow).trim();
                NodeList matches = (NodeList) xpath.evaluate(rule.substring(arrow + 2).trim(), xml,
                                                             XPathConstants.NODESET);
                if (!object.isAttrRepeating(attr))
                    object.setString(attr, matches.getLength() == 0 ? null : matches.item(0).getTextContent());
                else {
                    object.removeAll(attr);
                    for (int i = 0; i < matches.getLength(); i++)
                        object.appendString(attr, matches.item(i).getTextContent());
                }
            }
        } catch (SAXException | IOException | ParserConfigurationException | XPathExpressionException e) {
            throw new DfException("DM_XML_E_CANT_APPLY_RULES: cannot apply the rules of {0} to {1}",
                                  new Object[] {name, path}, e);
        }
    }

    /** The applications (of that name; null: all), in the order made. */
    private List<IDfFolder> applications(String name) throws DfException
    {
        if (session == null)
            throw new DfException("DM_XML_E_NO_SESSION: the XML utilities have no session");
        List<IDfFolder> apps = new ArrayList<>();
        if (session.getFolderByPath(APPLICATIONS) == null)
            return apps;
        String dql = "select r_object_id from dm_folder where folder('" + APPLICATIONS + "', descend) and object_name <> '"
            + SUPPORT + "'" + (name == null ? "" : " and object_name = '" + name.replace("'", "''") + "'")
            + " order by r_object_id";
        for (IDfId id : ids(dql))
            apps.add((IDfFolder) session.getObject(id));
        return apps;
    }

    /** The objects with content in the application's support documents folder, by name (in name order). */
    private Map<String, IDfSysObject> supportDocuments(IDfFolder app) throws DfException
    {
        Map<String, IDfSysObject> documents = new LinkedHashMap<>();
        if (app.getFolderPathCount() == 0)
            return documents;
        String path = app.getFolderPath(0) + "/" + SUPPORT;
        if (session.getFolderByPath(path) == null)
            return documents;
        for (IDfId id : ids("select r_object_id from dm_sysobject where folder('" + path.replace("'", "''")
                            + "') and r_page_cnt > 0 order by object_name")) {
            IDfSysObject document = (IDfSysObject) session.getObject(id);
            documents.putIfAbsent(document.getObjectName(), document);
        }
        return documents;
    }

    private List<IDfId> ids(String dql) throws DfException
    {
        List<IDfId> ids = new ArrayList<>();
        IDfCollection c = new DfQuery(dql).execute(session, IDfQuery.DF_READ_QUERY);
        try {
            while (c.next())
                ids.add(new DfId(c.getString("r_object_id")));
        } finally {
            c.close();
        }
        return ids;
    }

    /** The document type read from a file. */
    private static final class DocType implements IDfXMLDocType
    {
        String systemId;
    }

    /** Ends the reading of a file at its root element. */
    private static final class Stop extends SAXException
    {
    }
}
