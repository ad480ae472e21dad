/*
 * Turns a scenario list reply into ScenarioReference objects. Each direct child of the root named
 * "scenario", in any letter case, becomes a reference with its id and name attributes and its href
 * resolved against the given base URL. A scenario element without an href is logged at SEVERE with
 * its XML and left out, so the list may be shorter than the reply. The XML parser is set not to
 * load external entities, and the empty-list result covers a root with no scenarios.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.DomUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScenarioReferenceFactory {

    private static final Logger log = Logger.getLogger(ScenarioReferenceFactory.class.getName());

    public static final ScenarioReferenceFactory INSTANCE = new ScenarioReferenceFactory();

    public List<ScenarioReference> createListFromXml(String baseURL, String xml) throws IOException, URISyntaxException, ParserConfigurationException,
            SAXException, TransformerException {

        // Returned empty when the root has no usable scenario children.
        List<ScenarioReference> result = new LinkedList<>();

        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        Element root = document.getDocumentElement();

        NodeList childNodes = root.getChildNodes();
        if (childNodes != null) {
            for (int k = 0; k < childNodes.getLength(); k++) {
                Node node = childNodes.item(k);
                // The name check ignores case, so "Scenario" also matches; the instanceof check
                // keeps text and comment nodes out.
                if (node.getNodeName().equalsIgnoreCase("scenario") && (node instanceof Element)) {
                    ScenarioReference scenario = buildScenarioRef(baseURL, (Element) node);
                    if (scenario != null) {
                        result.add(scenario);
                    }
                }
            }
        }
        return result;
    }

    private ScenarioReference buildScenarioRef(String baseURL, Element element) throws URISyntaxException, TransformerException, ParserConfigurationException {
        String href = element.getAttribute("href");
        String name = element.getAttribute("name");
        String id   = element.getAttribute("id");

        // getAttribute returns an empty string when the attribute is missing
        if (href != null && !href.isEmpty()) {
            URI uri = new URI(baseURL);
            href = uri.resolve(href).toString();
            return new ScenarioReference(id, href, name);
        }

        // The element's XML is included so the skipped entry can be identified in the log.
        log.severe("Unable to build StubDefinition from XML, href could not be found: " + DomUtils.toXML(element));
        return null;
    }

}
