/*
 * Turns XML text into StubInstance objects, each built from an href resolved against a base URL
 * and a status string. One DocumentBuilderFactory is shared by all calls. Each call makes its own
 * DocumentBuilder, whose entity resolver supplies empty input for external references.
 * instanceFromXML reads the root as a single instance, instancesFromXML accepts either a lone
 * instance root or a wrapper, and listFromXML reads the root's element children while dropping
 * those that cannot be built. buildStubInstance does the per-element work for all three.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import com.talnoro.ghTester.ant.vie.DomUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * Build object graphs from XML strings
 *
 */
public class StubInstanceFactory {

    private static final Logger log = Logger.getLogger(StubInstanceFactory.class.getName());

    private static final String INSTANCE_ELEMENT_NAME = "instance";
    private static final String HREF_ATTR_NAME = "href";
    private static final String STATUS_ATTR_NAME = "status";

    public static final StubInstanceFactory INSTANCE = new StubInstanceFactory();

    /**
     * Created once with default settings and reused; only newDocumentBuilder is called on it, once
     * per parse.
     */
    private final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    public StubInstance instanceFromXML(String baseUrl, String xml) throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
        DocumentBuilder documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
        // never resolve external entities
        documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));

        Element element = document.getDocumentElement();
        // A root lacking href or status also yields null, via buildStubInstance.
        return element != null ? buildStubInstance(baseUrl, element) : null;
    }

    public List<StubInstance> instancesFromXML(String baseUrl, String xml) throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
        DocumentBuilder documentBuilder = this.documentBuilderFactory.newDocumentBuilder();
        // never resolve external entities
        documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = documentBuilder.parse(new InputSource(new StringReader(xml)));

        Element element = document.getDocumentElement();
        if(element != null) {
            // The name test is exact and case-sensitive, so a root named Instance, or one carrying
            // a namespace prefix, goes down the wrapper path.
            if(INSTANCE_ELEMENT_NAME.equals(element.getNodeName())) {
                StubInstance instance = buildStubInstance(baseUrl, element);
                // singletonList is immutable and keeps a null element if the root lacked href or
                // status, whereas the wrapper path returns a modifiable ArrayList.
                return Collections.singletonList(instance);
            }
            return buildStubInstances(baseUrl, element);
        }
        return null;
    }

    private List<StubInstance> buildStubInstances(String baseUrl, Element element) throws URISyntaxException, TransformerException,
                                                                                         ParserConfigurationException {
        NodeList children = element.getChildNodes();
        // Sized to the child count, which includes text nodes, so the capacity is an upper bound.
        List<StubInstance> instances = new ArrayList<>(children.getLength());
        for(int i=0; i<children.getLength(); i++) {
            Node childNode = children.item(i);
            if(childNode instanceof Element) {
                // Children are not filtered by name, and one that cannot be built is added as
                // null, so callers of instancesFromXML must expect null entries.
                StubInstance instance = buildStubInstance(baseUrl, (Element) childNode);
                instances.add(instance);
            }
        }

        return instances;
    }

    private StubInstance buildStubInstance(String baseUrl, Element element) throws URISyntaxException,
                                                                                  TransformerException,
                                                                                  ParserConfigurationException {
        String href = element.getAttribute(HREF_ATTR_NAME);
        String status = element.getAttribute(STATUS_ATTR_NAME);

        // Both attributes must be present. href then resolves against baseUrl, so base
        // /api/instances/ with href 7 gives /api/instances/7.
        if(element.hasAttribute(HREF_ATTR_NAME) && element.hasAttribute(STATUS_ATTR_NAME)) {
            return new StubInstance(new URI(baseUrl).resolve(href).toString(), status);
        }
        // Reached when either attribute is missing; the element is serialised with DomUtils.toXML
        // for the log line.
        log.severe("Unable to build StubInstance from XML, href could not be found: " + DomUtils.toXML(element));
        return null;
    }

    /**
     * relativeURL serves as the base URI for every href, exactly as baseUrl does in the other
     * methods.
     */
    public List<StubInstance> listFromXML(String relativeURL, String xml) throws URISyntaxException, IOException, TransformerException, ParserConfigurationException, SAXException {
        DocumentBuilder builder = this.documentBuilderFactory .newDocumentBuilder();
        // never resolve external entities
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        List<StubInstance> result = new LinkedList<StubInstance>();
        Element element = document.getDocumentElement();
        NodeList nodes = element.getChildNodes();
        if(nodes != null) {
            for(int i=0;i<nodes.getLength();i++) {
                Node n = nodes.item(i);
                if(n instanceof Element) {
                    Element el = (Element) n;
                    if(el != null) {
                        StubInstance instance = buildStubInstance(relativeURL, el);
                        // Null instances are skipped here, so the returned LinkedList holds only
                        // built instances and is empty when none qualify.
                        if(instance!=null) {
                            result.add(instance);
                        }
                    }
                }
            }
        }

        return result;
    }
}
