/*
 * Holds the fields of a remote test script resource and converts it to and from a XOM document.
 * fromXML reads only the identifier and title from a qm remotescript document. toXML writes the
 * identifier, title, description, type and creators, and leaves out contributors, dates, the types
 * list and the URI. writeData serializes the toXML result, so the identifier and title must be set
 * before writing. getPath derives the server path from the identifier, and getURI works only after
 * setURI has been called.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal.lib;

import com.talnoro.ghtester.rqm.common.AbstractRQMResource;
import com.talnoro.ghtester.rqm.common.RQMResourceState;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;
import nu.xom.Text;

public class RQMTestScript extends AbstractRQMResource {

	/**
	 * Root element name, qualified with the quality manager namespace prefix.
	 */
	protected static final String QM_TESTSCRIPT           = QUALITY_MANAGER.getPrefix() + ":remotescript";
	protected static final String QM_SCRIPT_TYPE          = QUALITY_MANAGER.getPrefix() + ":type";

	/**
	 * These XPath strings also encode how the document is structured
	 */
	protected static final String DC_IDENTIFIER_XPATH     = QM_TESTSCRIPT + "/" + DC_IDENTIFIER + "/text()";
	/**
	 * Each path selects the text node of a direct child of the root element, so the paths match
	 * only documents whose root is this remotescript element.
	 */
	protected static final String DC_TITLE_XPATH          = QM_TESTSCRIPT + "/" + DC_TITLE + "/text()";
	protected static final String QM_SCRIPT_TYPE_XPATH    = QM_TESTSCRIPT + "/" + QM_SCRIPT_TYPE + "/text()";

	/**
	 * Passed to the superclass constructor as the resource type.
	 */
	public static final String TYPE = "remotescript";

	private String identifier;
	private String title;
	
	/**
	 * The lists are final and their getters return the live list, so a caller's changes alter this
	 * object directly.
	 */
	private final List<String> contributors = new ArrayList<String>(1);
	
	private Date creationDate;
	
	private final List<String> creators = new ArrayList<String>(1);
	
	private String description;
	
	private Date lastModificationDate;
	
	private final List<String> types = new ArrayList<String>(1);
	
	private String type;
	
	private String uri;
	
	public static RQMTestScript fromXML(Document xml) {
		// A null destination makes the other overload create a fresh instance.
		return fromXML(xml, null);
	}
	
	/**
	 * When dest is given it is filled in place, and only its identifier and title are overwritten.
	 * Every other field keeps its earlier value.
	 */
	public static RQMTestScript fromXML(Document xml, RQMTestScript dest) {
		if (dest == null) {
			dest = new RQMTestScript();
		}
		if (xml == null) {
			throw new IllegalArgumentException("Source xml was null");
		}

		// The single node the path matches is cast to Text, and its value becomes the identifier.
		Text text = (Text)xPathToolbox.getSingle(xml, DC_IDENTIFIER_XPATH);
		dest.setIdentifier(text.getValue());

		text =  (Text)xPathToolbox.getSingle(xml, DC_TITLE_XPATH);
		dest.setTitle(text.getValue());
		
		return dest;
	}
	
	public RQMTestScript() {
		// New scripts always start in the EXISTS state.
		super(TYPE, RQMResourceState.EXISTS);
	}
	
	
	@Override
	public String getPath() {
		// An identifier that is already an absolute URL is used as the path unchanged. For
		// example, "1234" gives "remotescript/slug_1234". The identifier must be set before this
		// call.
		if (identifier.startsWith("http")) {
			return identifier;
		}
		
		return "remotescript/slug_" + identifier;
	}
	
	public String getURI() {
		// uri is set only through setURI.
		if (uri == null) {
			throw new IllegalStateException("Script has not been saved");
		}
		
		return uri;
	}
	
	public void setURI(String uri) {
		this.uri = uri;
	}
	
	@Override
	public void writeData(OutputStream os) throws IOException {
		Serializer s = new Serializer(os);
		// toXML can throw IllegalStateException here, before anything is written to the stream.
		s.write(toXML());
	}
	
	public Document toXML() {
		Element root = new Element(QM_TESTSCRIPT, QUALITY_MANAGER.getUri());
		// All four namespaces are declared on the root, so the child elements reuse these
		// prefixes.
		root.addNamespaceDeclaration(QUALITY_MANAGER.getPrefix(), QUALITY_MANAGER.getUri());
		root.addNamespaceDeclaration(ALM_QM_NAMESPACE.getPrefix(), ALM_QM_NAMESPACE.getUri());
		root.addNamespaceDeclaration(DUBLIN_CORE.getPrefix(), DUBLIN_CORE.getUri());
		root.addNamespaceDeclaration(RS_NAMESPACE.getPrefix(), RS_NAMESPACE.getUri());
		
		// The mandatory fields are checked after the root is built but before any child is added,
		// so an incomplete script never yields a partial document.
		if (identifier == null) {
			throw new IllegalStateException("Identifier is a mandatory field");
		}
		if (title == null) {
			throw new IllegalStateException("Title is a mandatory field");
		}
		
		Element elem = new Element(DC_IDENTIFIER, DUBLIN_CORE.getUri());
		elem.appendChild(identifier);
		root.appendChild(elem);
		
		elem = new Element(DC_TITLE, DUBLIN_CORE.getUri());
		elem.appendChild(title);
		root.appendChild(elem);

		// The description element is always written, and it stays empty when description is null.
		// The type element below is handled the same way.
		elem = new Element(DC_DESCRIPTION, DUBLIN_CORE.getUri());
		if(description != null) {
		    elem.appendChild(description);
		}
		
		root.appendChild(elem);
		
		elem = new Element(QM_TYPE, QUALITY_MANAGER.getUri());
		if (type != null) {
			elem.appendChild(type);
		}
		root.appendChild(elem);
		
		// Writes one element per creator in list order. An empty list writes none.
		for (String creator : creators) {
			elem = new Element(DC_CREATOR, DUBLIN_CORE.getUri());
			elem.appendChild(creator);
			root.appendChild(elem);
		}
		
		return new Document(root);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
	
	public List<String> getContributors() {
		return contributors;
	}

	public List<String> getCreators() {
		return creators;
	}

	public List<String> getTypes() {
		return types;
	}

	public void addContributor(String contributor) {
		this.contributors.add(contributor);
	}
	
	public void addCreator(String creator) {
		this.creators.add(creator);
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
	
	public void clearTypes() {
		this.types.clear();
	}

	
	@Override
	public String toString() {
		// Prints 'null' inside the quotes when no title is set.
		return "TestScript ['" + title + "']";
	}
}
