/*
 * Models a test case resource exchanged as XML. fromXML reads identifier, title, description and
 * remote-script href references from a DOM document with XPath. toXML writes identifier, title,
 * description, creators and scripts back out as a XOM document, which writeData serializes to a
 * stream. Script links are parsed as plain URIs into scriptRefs, and resolveScriptReferences must
 * run to turn them into RQMTestScript objects, because toXML writes only the scripts list.
 * Contributors, types and both dates are held in memory but not serialized by toXML.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal.lib;

import com.talnoro.ghtester.rqm.common.AbstractRQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.common.util.ConversionIterator;
import com.talnoro.ghtester.rqm.common.util.ReferenceResolver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Serializer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RQMTestCase extends AbstractRQMResource {

    /**
     * Qualified root element name built from the quality-manager prefix; the XPath expressions
     * below start from it, so they match only when the document's root is in the namespace
     * NS_CONTEXT maps that prefix to.
     */
    public static final String QM_TESTCASE = QUALITY_MANAGER.getPrefix() + ":testcase";
    /**
     * Identifier and title select text() nodes, so as strings they give the first direct text
     * child; description selects the element itself, whose string value joins all of its
     * descendant text.
     */
    protected static final String DC_IDENTIFIER_XPATH = QM_TESTCASE + "/" + DC_IDENTIFIER + "/text()";
    protected static final String DC_TITLE_XPATH = QM_TESTCASE + "/" + DC_TITLE + "/text()";
    protected static final String DC_DESCRIPTION_XPATH = QM_TESTCASE + "/" + DC_DESCRIPTION;
    protected static final String ALM_SCRIPTS_XPATH = QM_TESTCASE + "/" + ALM_REMOTESCRIPT;
    /**
     * Relative path evaluated against each remote-script element, not the document, to read that
     * element's href.
     */
    protected static final String ALM_SCRIPT_REF_XPATH = "@href";

    /**
     * Resolves the prefixes used in the XPath constants for the XPath engine; each namespace has a
     * single prefix, and atom is registered alongside the four namespace constants.
     */
    private static final NamespaceContext NS_CONTEXT = new NamespaceContext() {

        private final Map<String, String> prefixToNamespace = new HashMap<String, String>();
        private final Map<String, String> namespaceToPrefix = new HashMap<String, String>();

        {
            this.prefixToNamespace.put(QUALITY_MANAGER.getPrefix(), QUALITY_MANAGER.getUri());
            this.namespaceToPrefix.put(QUALITY_MANAGER.getUri(), QUALITY_MANAGER.getPrefix());
            this.prefixToNamespace.put(DUBLIN_CORE.getPrefix(), DUBLIN_CORE.getUri());
            this.namespaceToPrefix.put(DUBLIN_CORE.getUri(), DUBLIN_CORE.getPrefix());
            this.prefixToNamespace.put(RS_NAMESPACE.getPrefix(), RS_NAMESPACE.getUri());
            this.namespaceToPrefix.put(RS_NAMESPACE.getUri(), RS_NAMESPACE.getPrefix());
            this.prefixToNamespace.put(ALM_QM_NAMESPACE.getPrefix(), ALM_QM_NAMESPACE.getUri());
            this.namespaceToPrefix.put(ALM_QM_NAMESPACE.getUri(), ALM_QM_NAMESPACE.getPrefix());

            this.prefixToNamespace.put("atom", "http://www.w3.org/2005/Atom");
            this.namespaceToPrefix.put("http://www.w3.org/2005/Atom", "atom");
        }

        // Yields zero or one prefix, since each namespace maps to a single prefix; a null URI is
        // rejected with IllegalArgumentException.
        public Iterator<String> getPrefixes(String namespaceURI) {

            Iterator<String> iterator = null;

            if (namespaceURI == null) {
                throw new IllegalArgumentException("namespaceURI supplied was null");
            }

            if (this.namespaceToPrefix.containsKey(namespaceURI)) {
                List<String> prefixes = new ArrayList<String>(1);
                prefixes.add(this.namespaceToPrefix.get(namespaceURI));
                iterator = prefixes.iterator();
            } else {
                List<String> prefixes = new ArrayList<String>(0);
                iterator = prefixes.iterator();
            }

            return iterator;
        }

        public String getPrefix(String namespaceURI) {
            if (namespaceURI == null) {
                throw new IllegalArgumentException("Null namespaceURI");
            }

            if (this.namespaceToPrefix.containsKey(namespaceURI)) {
                return this.namespaceToPrefix.get(namespaceURI);
            }

            // A namespace with no registered prefix returns null.
            return null;
        }

        public String getNamespaceURI(String prefix) {
            if (prefix == null) {
                throw new IllegalArgumentException("Null prefix");
            }

            if (this.prefixToNamespace.containsKey(prefix)) {
                return this.prefixToNamespace.get(prefix);
            }

            // Unknown prefixes resolve to XMLConstants.NULL_NS_URI, meaning no namespace, rather
            // than null.
            return XMLConstants.NULL_NS_URI;
        }
    };

    public static final String TYPE = "testcase";

    /**
     * @param docs Documents whose root element is a test case.
     * @return An iterator of TestCase objects populated from the documents.
     */
    public static Iterator<? extends RQMTestCase> fromXML(final Iterator<Document> docs) {
        // Each document yielded by the wrapped iterator is passed through convert, which builds a
        // new RQMTestCase for it.
        return new ConversionIterator<Document, RQMTestCase>(docs) {
            @Override
            protected RQMTestCase convert(final Document in) {
                return RQMTestCase.fromXML(in);
            }
        };
    }

    /**
     * @param xml A document whose root element is a test case.
     * @return A TestCase object populated from the document.
     */
    public static RQMTestCase fromXML(final Document xml) {
        return fromXML(xml, null);
    }

    /**
     * @param xml A document whose root element is a test case.
     * @param  dest The RQMTestCase to populate using the given xml document.
     * 
     * @return The dest instance, or a new TestCase object if dest was
     *         <code>null</code>, populated from the document.
     *         
     */
    public static RQMTestCase fromXML(final Document xml, final RQMTestCase dest) {
        // Reuses dest when given so an existing object is refreshed in place; only a null dest
        // creates a new instance.
        RQMTestCase result = dest;
        if (result == null) {
            result = new RQMTestCase();
        }

        // A fresh XPath is created on each call and bound to NS_CONTEXT, without which the
        // prefixed expressions could not be resolved.
        final XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(NS_CONTEXT);

        try {
            // STRING evaluation of a missing element yields an empty string, not null, so absent
            // fields still overwrite dest's values.
            String identifier = (String) xpath.evaluate(DC_IDENTIFIER_XPATH, xml, XPathConstants.STRING);
            result.setIdentifier(identifier);
            String title = (String) xpath.evaluate(DC_TITLE_XPATH, xml, XPathConstants.STRING);
            result.setTitle(title);
            String description = (String) xpath.evaluate(DC_DESCRIPTION_XPATH, xml, XPathConstants.STRING);
            result.setDescription(description);

            // Script links are only recorded here; the reference list is appended to and never
            // cleared. For example, parsing a document with two remote-script elements into a dest
            // that already holds one reference leaves three.
            NodeList scriptNodes = (NodeList) xpath.evaluate(ALM_SCRIPTS_XPATH, xml, XPathConstants.NODESET);
            for (int i = 0; i < scriptNodes.getLength(); i++) {
                String scriptReference = (String) xpath.evaluate(ALM_SCRIPT_REF_XPATH, scriptNodes.item(i), XPathConstants.STRING);
                // URI.create throws IllegalArgumentException for a malformed href, which is not
                // caught by the XPath handler below.
                result.addScriptReference(URI.create(scriptReference));
            }
        } catch (XPathExpressionException e) {
            // Checked XPath failures are rethrown unchecked, so callers of fromXML need no throws
            // clause.
            throw new RuntimeException(e);
        }

        return result;
    }

    private String identifier;
    private String title;
    /**
     * Getters hand out these live lists, so changes a caller makes to a returned list change this
     * object.
     */
    private final List<String> contributors = new ArrayList<String>(1);
    private Date creationDate;
    private final List<String> creators = new ArrayList<String>(1);
    private String description;
    private Date lastModificationDate;
    private final List<String> types = new ArrayList<String>(1);
    private final List<RQMTestScript> scripts = new ArrayList<RQMTestScript>(1);
    /**
     * Unresolved script URIs from parsing; resolveScriptReferences drains this list into scripts.
     */
    private final List<URI> scriptRefs = new ArrayList<URI>(1);

	public RQMTestCase() {
		// Every instance is created with type testcase and state EXISTS.
		super(TYPE, RQMResourceState.EXISTS);
	}

    public String getPath() {
        // An identifier starting with http is treated as a full address and returned unchanged;
        // otherwise a relative slug path is built, e.g. identifier 42 gives testcase/slug_42.
        if (this.identifier.startsWith("http"))
            return this.identifier;
        else
            return "testcase/slug_" + this.identifier;
    }

	@Override
    public void writeData(OutputStream os) throws IOException {
        // Serializes the tree from toXML, so the same mandatory-field checks apply and may throw
        // IllegalStateException before anything is written.
        new Serializer(os).write(toXML());
    }

    public nu.xom.Document toXML() {
        // Declares all three prefixes on the root so child elements in those namespaces reuse
        // them.
        Element root = new Element(QM_TESTCASE, QUALITY_MANAGER.getUri());
        root.addNamespaceDeclaration(QUALITY_MANAGER.getPrefix(), QUALITY_MANAGER.getUri());
        root.addNamespaceDeclaration(ALM_QM_NAMESPACE.getPrefix(), ALM_QM_NAMESPACE.getUri());
        root.addNamespaceDeclaration(DUBLIN_CORE.getPrefix(), DUBLIN_CORE.getUri());

        // Identifier is checked before title, so when both are null the exception names
        // identifier.
        if (this.identifier == null) {
            throw new IllegalStateException("Identifier is a mandatory field");
        } else if (this.title == null) {
            throw new IllegalStateException("Title is a mandatory field");
        }

        Element elem = new Element(DC_IDENTIFIER, DUBLIN_CORE.getUri());
        elem.appendChild(this.identifier);
        root.appendChild(elem);

        elem = new Element(DC_TITLE, DUBLIN_CORE.getUri());
        elem.appendChild(this.title);
        root.appendChild(elem);

        // Description is always emitted, as an empty element when null, whereas identifier and
        // title must be set.
        elem = new Element(DC_DESCRIPTION, DUBLIN_CORE.getUri());
        if (this.description != null) {
            elem.appendChild(this.description);
        }
        root.appendChild(elem);

        for (String creator : this.creators) {
            elem = new Element(DC_CREATOR, DUBLIN_CORE.getUri());
            elem.appendChild(creator);
            root.appendChild(elem);
        }

        // Only resolved scripts are written, each as a remote-script element whose href is the
        // script's URI; references still in scriptRefs do not appear.
        for (RQMTestScript script : this.scripts) {
            elem = new Element(ALM_REMOTESCRIPT, ALM_QM_NAMESPACE.getUri());
            elem.addAttribute(new Attribute("href", script.getURI()));
            root.appendChild(elem);
        }

        return new nu.xom.Document(root);
    }

    /**
     * @param resolver A helper class used to resolve script id references to actual scripts
     * @throws RQMServiceException
     */
    public void resolveScriptReferences(ReferenceResolver<? extends RQMTestScript> resolver) throws RQMServiceException {
        // Removal goes through the iterator so the list can shrink while being walked without
        // ConcurrentModificationException. If resolve throws on the second of three references,
        // the first is already in scripts and removed, while the second and third stay in
        // scriptRefs for a later call.
        for (Iterator<URI> it = scriptRefs.iterator(); it.hasNext();) {
            URI uri = it.next();
            String raw = uri.toString();
            this.addScript(resolver.resolve(raw));
            it.remove();
        }
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLastModificationDate() {
        return this.lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public List<String> getContributors() {
        return this.contributors;
    }

    public List<String> getCreators() {
        return this.creators;
    }

    /**
     * The wildcard return type lets callers read scripts but not add through this reference;
     * addScript is the way to add one.
     */
    public List<? extends RQMTestScript> getScripts() {
        return this.scripts;
    }

    public List<URI> getScriptReferences() {
        return this.scriptRefs;
    }

    public List<String> getTypes() {
        return this.types;
    }

    public void addContributor(String contributor) {
        this.contributors.add(contributor);
    }

    public void addCreator(String creator) {
        this.creators.add(creator);
    }

    public void addScript(RQMTestScript script) {
        this.scripts.add(script);
    }

    protected void addScriptReference(URI ref) {
        this.scriptRefs.add(ref);
    }

    public void addType(String type) {
        this.types.add(type);
    }

    public void clearContributors() {
        this.contributors.clear();
    }

    public void clearCreators() {
        this.creators.clear();
    }

    public void clearScripts() {
        this.scripts.clear();
    }

    public void clearTypes() {
        this.types.clear();
    }

    @Override
    public String toString() {
        // For example, title Login and identifier 42 give TestCase ['Login' (42)].
        return "TestCase ['" + this.title + "' (" + this.identifier + ")]";
    }
}
