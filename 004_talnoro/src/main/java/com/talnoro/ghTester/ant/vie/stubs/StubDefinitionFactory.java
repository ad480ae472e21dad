/*
 * Parses XML text into StubDefinition objects, reading either every stub child of the root or the
 * root itself as one stub. Both entry points build a fresh DOM parser per call and pass the chosen
 * elements to buildStubDef. buildStubDef reads the element's attributes and resolves href against
 * the supplied base URL; an element without href is logged and yields null. Parse and URI errors
 * reach the caller as checked exceptions.
 */
package com.talnoro.ghTester.ant.vie.stubs;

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

/**
 * Build object graphs from XML strings
 *
 */
public class StubDefinitionFactory {

    private static final Logger log = Logger.getLogger(StubDefinitionFactory.class.getName());

    /**
     * This instance is shared; the class keeps no per-call state in fields, so every call builds
     * its own parser.
     */
    public static final StubDefinitionFactory INSTANCE = new StubDefinitionFactory();

    public List<StubDefinition> createListFromXml(String baseURL, String xml) throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
        List<StubDefinition> result = new LinkedList<StubDefinition>();
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // never resolve external entities
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        Element list = document.getDocumentElement();
        NodeList children = list.getChildNodes();
        if(children!= null) {
            for(int i=0;i<children.getLength();i++) {
                Node n = children.item(i);
                // Only direct children are scanned, and the name match ignores case, so both stub
                // and STUB count; text and comment nodes fail this test.
                if(n.getNodeName().equalsIgnoreCase("stub")) {
                    if(n instanceof Element) {
                        Element e = (Element) n;
                        StubDefinition stub = buildStubDef(baseURL, e);
                        // A stub without href comes back null and is dropped, so the returned list
                        // never holds nulls and may be empty.
                        if(stub!=null) {
                            result.add(stub);
                        }
                    }
                }
            }
        }
        return result;
    }

    public StubDefinition createFromXml(String baseURL, String xml) throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
        StubDefinition result = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        // never resolve external entities
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        Element element = document.getDocumentElement();
        if(element!=null) {
            // The root's name is not checked here; any root element is read as a stub.
            result = buildStubDef(baseURL, element);
        }

        return result;
    }
    
    public StubDefinition buildStubDef(String baseURL, Element e) throws URISyntaxException, TransformerException, ParserConfigurationException {
        String id = e.getAttribute("id");
        String href = e.getAttribute("href");
        String version = e.getAttribute("version");
        String name = e.getAttribute("name");
        // component and operation stay null unless present, while id, version and name take
        // whatever getAttribute returns.
        String component = null;
        if(e.hasAttribute("component")) {
            component = e.getAttribute("component");
        }
        String operation = null;
        if(e.hasAttribute("operation")) {
            operation = e.getAttribute("operation");
        }
        StubDefinition result=null;
        if(e.hasAttribute("href")) {
            // URI.resolve follows standard relative resolution: base /stubs/list with href s1
            // gives /stubs/s1, and base /stubs/ gives /stubs/s1 too. An href that is not a valid
            // URI throws IllegalArgumentException from resolve.
            href = new URI(baseURL).resolve(href).toString();
            result = new StubDefinition(href, id, version, name, component, operation);
        } else {
            log.severe("Unable to build StubDefinition from XML, href could not be found: " + DomUtils.toXML(e));
        }

        return result;
    }    
}
