/*
 * Turns an XML string into a list of environment references: each direct child of the root element
 * that is an element named "environment", in any letter case, becomes one
 * EnvironmentReferenceDefinition holding a name and an absolute href. createListFromXml parses the
 * text and walks the children. buildEnvDef checks the attributes and resolves each href against
 * the base URL. The shared INSTANCE keeps no per-call state, because a fresh
 * DocumentBuilderFactory is created on every call.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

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

public class EnvironmentReferenceFactory {

  private static final Logger log = Logger.getLogger(EnvironmentReferenceFactory.class.getName());

  /**
   * Shared instance used by callers; the class has only static fields, so calls from different
   * places do not affect each other.
   */
  public static final EnvironmentReferenceFactory INSTANCE = new EnvironmentReferenceFactory();

  /**
   * Builds the environment references listed as "environment" children of the root element,
   * resolving each href against the given base URL.
   */
  public List<EnvironmentReferenceDefinition> createListFromXml(String baseURL, String xml) throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
    // Stays empty, and is returned empty, when the root has no matching children.
    List<EnvironmentReferenceDefinition> result = new LinkedList<EnvironmentReferenceDefinition>();
    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();    
    // do not resolve external entities in the server response
    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builderFactory.setExpandEntityReferences(false);
    DocumentBuilder builder = builderFactory.newDocumentBuilder();
    // Malformed XML is not turned into an empty list; it reaches the caller as a SAXException.
    Document document = builder.parse(new InputSource(new StringReader(xml)));
    Element root = document.getDocumentElement();

    // Only direct children of the root are examined, so an environment element nested deeper is
    // ignored.
    NodeList childNodes = root.getChildNodes();
    if(childNodes == null) {
      return result; 
    }
    for (int k = 0; k < childNodes.getLength(); k++) { 
      Node node = childNodes.item(k);

      // The instanceof test guards the cast below; the name comparison ignores case, so
      // "Environment" also matches.
      if ( node.getNodeName().equalsIgnoreCase("environment") && node instanceof Element ) {
        EnvironmentReferenceDefinition stub = buildEnvDef(baseURL, (Element)node);
        // Elements rejected by buildEnvDef are skipped, so the list can be shorter than the number
        // of matching elements.
        if ( stub != null ) {
          result.add( stub );
        }
      }
    }

    return result;        
  }

  /**
   * Both href and name must be present; otherwise the element is logged in full and null is
   * returned so the caller skips it.
   */
  private EnvironmentReferenceDefinition buildEnvDef(String baseURL, Element element) throws URISyntaxException, TransformerException, ParserConfigurationException {
    String href = element.getAttribute("href");
    String name = element.getAttribute("name");
    if ( !element.hasAttribute("href") || !element.hasAttribute("name") ) {
      log.severe("Unable to build StubDefinition from XML, href could not be found: " + DomUtils.toXML(element));
      return null;
    }

    // A malformed base URL throws URISyntaxException here, which aborts the whole list, not just
    // this entry.
    URI uri = new URI(baseURL);
    href = uri.resolve(href).toString();
    
    return new EnvironmentReferenceDefinition(href, name);
  }
}
