/*
 * Parses an environment XML document into an EnvironmentDefinition. The root element supplies the
 * name and description. Its direct children "base-environment", "tags" and "lock" supply the base
 * environment, a tag map and the lock state, matched by element name regardless of case. The
 * String overload only turns the base URL into a URI before delegating. The lock's href is
 * resolved against that base URI, and when no lock element is present the method logs the XML and
 * returns null instead of throwing.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EnvironmentDefinitionFactory {

    private static final Logger log = Logger.getLogger(EnvironmentDefinitionFactory.class.getName());

    /**
     * Shared instance; the class has no instance fields, so callers can use this one instead of
     * constructing their own.
     */
    public static final EnvironmentDefinitionFactory INSTANCE = new EnvironmentDefinitionFactory();

    public EnvironmentDefinition createFromXml(final String baseURL, final String href, final String xml) throws ParserConfigurationException,
            SAXException, IOException, URISyntaxException {

        final URI baseUri = new URI(baseURL);
        return createFromXml(baseUri, href, xml);
    }

    public EnvironmentDefinition createFromXml(final URI baseUri, final String href, final String xml) throws ParserConfigurationException,
            SAXException, IOException {

        // A new factory and builder are created on every call, and external entities and external
        // DTD loading are switched off before parsing.
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs from the server response
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        final DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // Malformed XML surfaces to the caller as a SAXException.
        final Document document = builder.parse(new InputSource(new StringReader(xml)));

        final Element root = document.getDocumentElement();
        final String name = root.getAttribute("name");
        final String desc = root.getAttribute("description");

        final NodeList childNodes = root.getChildNodes();
        String baseEnvName = null;
        String baseEnvHref = null;
        Map<String, String> tags = null;
        String locked = null;
        String lockHref = null;
        String deletePending = null;
        // Only direct children of the root are scanned, and a later element with the same name
        // overwrites the values taken from an earlier one.
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                final Node node = childNodes.item(i);
                if (node.getNodeName().equalsIgnoreCase("base-environment")) {
                    if (node instanceof Element) {
                        final Element element = (Element) node;
                        baseEnvName = element.getAttribute("name");
                        baseEnvHref = element.getAttribute("href");
                    }
                } else if (node.getNodeName().equalsIgnoreCase("tags")) {
                    if (node instanceof Element) {
                        // The map is created only when a tags element exists, so tags stays null
                        // if the XML has none; when tag names repeat, the last value wins.
                        tags = new HashMap<String, String>();
                        final NodeList tagNodes = ((Element) node).getChildNodes();
                        for (int t = 0; t < tagNodes.getLength(); t++) {
                            final Node tagNode = tagNodes.item(t);
                            if (tagNode.getNodeName().equalsIgnoreCase("tag") && tagNode instanceof Element) {
                                final Element tagElement = (Element) tagNode;
                                final String tagName = tagElement.getAttribute("name");
                                final String tagValue = tagElement.getAttribute("value");
                                tags.put(tagName, tagValue);
                            }
                        }
                    }
                } else if (node.getNodeName().equalsIgnoreCase("lock")) {
                    if (node instanceof Element) {
                        final Element element = (Element) node;
                        locked = element.getAttribute("locked");
                        lockHref = element.getAttribute("href");
                        lockHref = baseUri.resolve(lockHref).toString();
                    }
                }
            }
        }

        // locked and lockHref are assigned only in the lock branch, so this test checks that a
        // lock element was seen.
        if (locked != null && lockHref != null) {
            return new EnvironmentDefinition(href, name, baseEnvName, baseEnvHref, desc, tags,
                    Boolean.parseBoolean(locked), lockHref, Boolean.parseBoolean(deletePending));
        }

        // Without a lock element the result is null, and callers check for that.
        log.severe("Unable to build EnvironmentDefinition from XML: " + xml);
        return null;
    }
}
