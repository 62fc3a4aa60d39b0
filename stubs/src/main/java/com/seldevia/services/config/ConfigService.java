/*
 * Stand-in for the host application's configuration service: a plain one that reads a small XML
 * configuration, for example
 *   <application name="webtop" parent="webcomponent">
 *     <qualifiers><qualifier class="...AppQualifier"/>...</qualifiers>
 *     <supported_versions><version>6.5</version>...</supported_versions>
 *     <label>generic</label>
 *     <scope docbase="east"><label>east</label></scope>
 *   </application>
 * It creates the qualifiers by class name, hands itself to each IConfigServiceConsumer and tells each
 * IInquisitiveQualifier the values of its scope that the <scope> elements hold. lookupElement takes the path
 * below the <scope> element whose every attribute (a scope name) holds a value of that qualifier's chain for
 * the context (the scope value, its aliases, then its parent's, and so on): the nearest in the chains, the
 * first on a tie; else below the application itself. The current docbase is the one given with its session
 * manager (setDocbase); refresh() reads the configuration anew and tells the refresh listeners.
 */
package com.seldevia.services.config;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ConfigService implements IConfigService, IDocbaseContext, IConfigLookup
{
    private final URL source;
    private Element application;
    private final Map<String, IQualifier> qualifiers = new LinkedHashMap<>();
    private final List<IConfigRefreshListener> listeners = new CopyOnWriteArrayList<>();
    private IDfSessionManager sessionManager;
    private String docbase;
    private IDfSession session;

    public ConfigService(URL source) throws IOException
    {
        this.source = source;
        load();
    }

    private void load() throws IOException
    {
        try (InputStream in = source.openStream()) {
            application = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("bad configuration " + source + ": " + e.getMessage(), e);
        }
        qualifiers.clear();
        Element list = child(application, "qualifiers");
        for (Element element : list == null ? new ArrayList<Element>() : children(list, "qualifier")) {
            try {
                IQualifier qualifier = (IQualifier) Class.forName(element.getAttribute("class"))
                    .getDeclaredConstructor().newInstance();
                qualifiers.put(qualifier.getScopeName(), qualifier);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IOException("bad qualifier " + element.getAttribute("class") + " in " + source, e);
            }
        }
        for (IQualifier qualifier : qualifiers.values()) {
            if (qualifier instanceof IConfigServiceConsumer)
                ((IConfigServiceConsumer) qualifier).setConfigService(this);
            if (qualifier instanceof IInquisitiveQualifier) {
                List<String> values = new ArrayList<>();
                for (Element scope : children(application, "scope"))
                    if (scope.hasAttribute(qualifier.getScopeName())
                        && !values.contains(scope.getAttribute(qualifier.getScopeName())))
                        values.add(scope.getAttribute(qualifier.getScopeName()));
                ((IInquisitiveQualifier) qualifier).onAddScopeValues(values);
            }
        }
    }

    /** Reads the configuration anew (new qualifiers), then tells the refresh listeners. */
    public void refresh() throws IOException
    {
        load();
        for (IConfigRefreshListener listener : listeners)
            listener.onPostRefresh();
    }

    /** The qualifier of the scope, or null. */
    public IQualifier getQualifier(String scopeName)
    {
        return qualifiers.get(scopeName);
    }

    /** The docbase the host works in from now on, with the session manager to reach it (null: none). */
    public void setDocbase(IDfSessionManager sessionManager, String docbase)
    {
        if (session != null)
            this.sessionManager.release(session);
        session = null;
        this.sessionManager = sessionManager;
        this.docbase = docbase;
    }

    public String getAppName()
    {
        return application.getAttribute("name");
    }

    public String getParentAppName(String appName)
    {
        String parent = application.getAttribute("parent");
        return getAppName().equals(appName) && parent.length() > 0 ? parent : null;
    }

    public IDocbaseContext getDocbaseContext()
    {
        return this;
    }

    public IConfigLookup getConfigLookup()
    {
        return this;
    }

    public void addRefreshListener(IConfigRefreshListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeRefreshListener(IConfigRefreshListener listener)
    {
        listeners.remove(listener);
    }

    // IDocbaseContext

    public IDfSession getCurrentDfSession() throws DfException
    {
        if (session == null && docbase != null)
            session = sessionManager.getSession(docbase);
        return session;
    }

    public String getCurrentDocbaseName()
    {
        return docbase;
    }

    public String getCurrentUserName()
    {
        try {
            IDfSession current = getCurrentDfSession();
            return current == null ? null : current.getLoginUserName();
        } catch (DfException e) {
            return null;
        }
    }

    // IConfigLookup

    public IConfigElement lookupElement(String path, IContext context)
    {
        String[] names = path.split("\\.");
        if (!names[0].equals(application.getTagName()))
            return null;
        Map<String, Map<String, Integer>> chains = new HashMap<>();
        Element found = null;
        int nearest = Integer.MAX_VALUE;
        for (Element scope : children(application, "scope")) {
            Element element = find(scope, names);
            NamedNodeMap scopes = scope.getAttributes();
            int distance = 0;
            for (int i = 0; element != null && i < scopes.getLength() && distance >= 0; i++) {
                Attr value = (Attr) scopes.item(i);
                if (!chains.containsKey(value.getName()))
                    chains.put(value.getName(), chain(qualifiers.get(value.getName()), context));
                Integer d = chains.get(value.getName()).get(value.getValue());
                distance = d == null ? -1 : distance + d;
            }
            if (element != null && distance >= 0 && distance < nearest) {
                found = element;
                nearest = distance;
            }
        }
        if (found == null)
            found = find(application, names);
        return found == null ? null : new ConfigElement(found);
    }

    /** The values of the qualifier's scope for the context, each with its distance (0: the scope value). */
    private static Map<String, Integer> chain(IQualifier qualifier, IContext context)
    {
        Map<String, Integer> chain = new HashMap<>();
        String value = qualifier == null ? null : qualifier.getScopeValue(context);
        for (int d = 0; value != null && value.length() > 0 && !chain.containsKey(value); d++) {
            chain.put(value, d);
            String[] aliases = qualifier.getAliasScopeValues(value);
            for (int i = 0; aliases != null && i < aliases.length; i++)
                chain.putIfAbsent(aliases[i], d);
            value = qualifier.getParentScopeValue(value);
        }
        return chain;
    }

    /** The element at names[1..] below the root, or null. */
    private static Element find(Element root, String[] names)
    {
        Element element = root;
        for (int i = 1; element != null && i < names.length; i++)
            element = child(element, names[i]);
        return element;
    }

    private static Element child(Element parent, String name)
    {
        List<Element> children = children(parent, name);
        return children.isEmpty() ? null : children.get(0);
    }

    private static List<Element> children(Element parent, String name)
    {
        List<Element> children = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name))
                children.add((Element) n);
        return children;
    }

    private static class ConfigElement implements IConfigElement
    {
        private final Element element;

        ConfigElement(Element element)
        {
            this.element = element;
        }

        public Iterator<IConfigElement> getChildElements(String name)
        {
            List<IConfigElement> elements = new ArrayList<>();
            for (Element child : children(element, name))
                elements.add(new ConfigElement(child));
            return elements.iterator();
        }

        public String getValue()
        {
            return element.getTextContent().trim();
        }
    }
}
