/*
 * Builds a schema from a WSDL document and reports the local files that the WSDL pulls in. build
 * parses the WSDL with WSDLParser and reads the XML Schemas embedded in its types from temporary
 * files through XSDSchemaSource, merging them into the schema. That step also yields a map from
 * each global element's name to its type ID. The map then gives the fields of the roots that each
 * binding operation adds, and the first service and port with a SOAP address are recorded as
 * schema properties last. setupBasicAuthentication installs a JVM-wide default Authenticator, and
 * teardownBasicAuthenticationContext clears it, so callers pair the two calls around a read.
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.messagetype.InteractionBasedRootSelector;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.a3.xml.schema.ExternalSchemaSource;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.UserSettings;
import com.talnoro.ssl.RestorableSSLContext;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Root;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.URIStreamResolver;
import com.talnoro.schema.cache.StreamResolver;
import com.talnoro.schema.spi.xsd.XSDSchemaSource;

import java.io.File;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The schema of a WSDL document. The XML Schemas of its types become the definitions (read as
 * {@link XSDSchemaSource} reads them); each operation of each binding gets one root for its input
 * message ("op__INPUT__msg", inbound) and one for its output ("op__OUTPUT__msg", outbound), with a
 * field for each part. The services, ports and operations become properties of the schema: the
 * first service ("service"), its first port ("service:portName" in the service's category), the
 * port's "port:address" and "port:portBinding" (category "service:port"), and for each root the
 * operation's SOAP action, version, style, content type and namespace (category "binding:root").
 */
public class WSDLSchemaSource extends URISchemaSource implements ExternalSchemaSource {

	public static final SchemaType WSDL_SCHEMA = new SchemaType("WSDL", "WSDL");

	/** The config attributes that a source published through a service registry carries. */
	public static final String REGISTRY_RESOURCE_ID = "registryResourceID";
	public static final String REGISTRY_SERVICE_KEY = "registryServiceKey";
	public static final String REGISTRY_EXTERNAL_LINK_KEY = "registryExternalLinkKey";

	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";

	/**
	 * The three registry fields are read once from the config at construction and are null when
	 * the config lacks the attribute.
	 */
	private final String m_registryResourceID;
	private final String m_registryServiceKey;
	private final String m_registryExternalLinkKey;
	private final ProxyExtension.ProxyDefinition m_proxyDefinition;

	public WSDLSchemaSource(final Config config, final IdentityProvider identityProvider) {
		// Delegates with no proxy definition, so getProxyDefinition returns null for sources made
		// this way.
		this(config, identityProvider, null);
	}

	/** @param proxyDefinition the proxy that the WSDL is read through, or null for none */
	public WSDLSchemaSource(final Config config, final IdentityProvider identityProvider, final ProxyExtension.ProxyDefinition proxyDefinition) {
		super(config, identityProvider, WSDL_SCHEMA);
		m_proxyDefinition = proxyDefinition;
		m_registryResourceID = config.getString(REGISTRY_RESOURCE_ID, null);
		m_registryServiceKey = config.getString(REGISTRY_SERVICE_KEY, null);
		m_registryExternalLinkKey = config.getString(REGISTRY_EXTERNAL_LINK_KEY, null);
	}

	/** @return the ID of the registry resource that this WSDL was taken from, or null */
	public String getRegistryResourceID() {
		return m_registryResourceID;
	}

	/** @return the key of the registry's service that this WSDL describes, or null */
	public String getRegistryServiceKey() {
		return m_registryServiceKey;
	}

	/** @return the key of the registry's binding (external link) that this WSDL was taken from, or null */
	public String getRegistryExternalLinkKey() {
		return m_registryExternalLinkKey;
	}

	@Override
	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		return m_proxyDefinition;
	}

	/** Answers the requests for credentials with the user and password of the identity chosen, if any. */
	@Override
	public void setupBasicAuthentication() {
		// When there is no identity provider, no selected identity or no user name, the default
		// Authenticator is left as it was.
		final IdentityResource identity = getIdentityProvider() == null ? null : getIdentityProvider().getSelectedIdentity();
		final UserSettings user = identity == null ? null : identity.getUserSettings();
		if (user != null && user.getUsername() != null) {
			// A null password becomes an empty char array, so a user name alone still answers a
			// credentials request.
			final PasswordAuthentication credentials = new PasswordAuthentication(user.getUsername(),
					user.getPassword() == null ? new char[0] : user.getPassword().toCharArray());
			// Authenticator.setDefault is process-wide: every later connection that asks for
			// credentials gets these, until teardown replaces the authenticator with null.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return credentials;
				}
			});
		}
	}

	@Override
	public void teardownBasicAuthenticationContext(final RestorableSSLContext sslContext) {
		// Clears the default authenticator whether or not setup installed one, then restores the
		// SSL context if one is given.
		Authenticator.setDefault(null);
		if (sslContext != null) {
			sslContext.restore();
		}
	}

	/**
	 * @return the files under the project's root that the WSDL imports or includes, directly or
	 *         through each other, relative to the root
	 */
	@Override
	public Set<String> getInProjectFileReferences(final URI projectURI) throws Exception {
		// A LinkedHashSet keeps the order in which references are found and drops a file reached
		// twice.
		final Set<String> references = new LinkedHashSet<>();
		final URI uri = getURI();
		if (uri != null) {
			// One seen set is shared by the whole recursion, so documents that import each other
			// are each parsed once and cycles end.
			X_addReferences(uri, projectURI, references, new HashSet<URI>());
		}
		return references;
	}

	private static void X_addReferences(final URI document, final URI projectURI, final Set<String> references, final Set<URI> seen)
			throws Exception {
		// seen.add runs before the scheme check, so a non-file URI is marked as seen but never
		// parsed; only local files are read.
		if (!seen.add(document) || !"file".equals(document.getScheme())) {
			return;
		}
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		final org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(document.toString());
		final List<String> locations = new ArrayList<>();
		// WSDL 1.1 imports give their target in the location attribute, while XSD import, include
		// and redefine use schemaLocation.
		final NodeList wsdlImports = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/wsdl/", "import");
		for (int i = 0; i < wsdlImports.getLength(); i++) {
			locations.add(((Element) wsdlImports.item(i)).getAttribute("location"));
		}
		for (final String name : new String[] { "import", "include", "redefine" }) {
			final NodeList list = doc.getElementsByTagNameNS(XSD_NS, name);
			for (int i = 0; i < list.getLength(); i++) {
				locations.add(((Element) list.item(i)).getAttribute("schemaLocation"));
			}
		}
		for (final String location : locations) {
			// An import with no location attribute, such as an XSD import of a namespace alone, is
			// skipped.
			if (location.isEmpty()) {
				continue;
			}
			// Spaces are escaped so URI.resolve accepts the path, and normalize removes dot
			// segments: for document file:/p/wsdl/a.wsdl and location ../xsd/my types.xsd the
			// result is file:/p/xsd/my%20types.xsd.
			final URI referenced = document.resolve(location.replace(" ", "%20")).normalize();
			// relativize returns the referenced URI unchanged, still absolute, when it is not
			// under the project URI; with project file:/p/ the example above becomes
			// xsd/my%20types.xsd.
			final URI relative = projectURI.relativize(referenced);
			// Files outside the project are neither listed nor followed, so recursion stays inside
			// the project.
			if ("file".equals(referenced.getScheme()) && !relative.isAbsolute()) {
				references.add(relative.getPath());
				X_addReferences(referenced, projectURI, references, seen);
			}
		}
	}

	@Override
	protected void build(final Schema schema, final URI uri, final SchemaWarningHandler warningHandler) throws Exception {
		final WSDLParser parser = new WSDLParser(uri.toURL());
		parser.parse();
		final Definition wsdl = parser.getDefinition();
		// The target namespace is set first because X_addRoot falls back to it when a SOAP body
		// names no namespace.
		schema.setTargetNamespace(wsdl.getTargetNamespace());
		// Types come before operations because each element part looks up its type ID in the
		// returned map.
		final Map<QName, String> elements = X_addTypes(schema, wsdl, uri, warningHandler);
		for (final Object o : wsdl.getAllBindings().values()) {
			final Binding binding = (Binding) o;
			for (final Object op : binding.getBindingOperations()) {
				X_addOperation(schema, binding, (BindingOperation) op, elements);
			}
		}
		// Service properties come last; they depend only on the WSDL, not on the roots added
		// above.
		X_addServiceProperties(schema, wsdl);
	}

	/**
	 * Reads the XML Schemas of the WSDL's types into the schema.
	 *
	 * @return the ID of the type of each global element, by the element's name
	 */
	private Map<QName, String> X_addTypes(final Schema schema, final Definition wsdl, final URI uri,
			final SchemaWarningHandler warningHandler) throws Exception {
		// With no types section the map stays empty, and every element part then falls back to
		// #String.
		final Map<QName, String> elements = new HashMap<>();
		if (wsdl.getTypes() == null) {
			return elements;
		}
		final List<Element> schemas = new ArrayList<>();
		for (final Object o : wsdl.getTypes().getExtensibilityElements()) {
			// Only schema extensibility elements of the types section are kept; any other kind is
			// ignored.
			if (o instanceof javax.wsdl.extensions.schema.Schema) {
				schemas.add(((javax.wsdl.extensions.schema.Schema) o).getElement());
			}
		}
		// Each embedded schema is written to a file of its own, with the namespaces that the WSDL
		// declares, and its imports of the other embedded schemas pointed at their files.
		final File dir = Files.createTempDirectory("wsdl").toFile();
		// The finally block deletes the temporary files even when writing or reading a schema
		// fails.
		try {
			final Map<String, File> files = new HashMap<>();
			for (int i = 0; i < schemas.size(); i++) {
				// Files are named by position, schema0.xsd, schema1.xsd and so on; when two
				// schemas share a target namespace the later one takes the map entry, so imports
				// of that namespace point at its file.
				files.put(schemas.get(i).getAttribute("targetNamespace"), new File(dir, "schema" + i + ".xsd"));
			}
			final List<File> written = new ArrayList<>();
			for (final Element original : schemas) {
				// The schema is cloned, so the namespace and location edits below leave the parsed
				// WSDL definition untouched.
				final Element element = (Element) original.cloneNode(true);
				// Namespace declarations are copied from each ancestor, nearest first and never
				// over one already present, so prefixes declared on the WSDL root still resolve in
				// the standalone file.
				for (Node n = original.getParentNode(); n instanceof Element; n = n.getParentNode()) {
					final org.w3c.dom.NamedNodeMap attributes = ((Element) n).getAttributes();
					for (int a = 0; a < attributes.getLength(); a++) {
						final Node attribute = attributes.item(a);
						if (XMLNS_NS.equals(attribute.getNamespaceURI()) && !element.hasAttribute(attribute.getNodeName())) {
							element.setAttributeNS(XMLNS_NS, attribute.getNodeName(), attribute.getNodeValue());
						}
					}
				}
				final NodeList imports = element.getElementsByTagNameNS(XSD_NS, "import");
				for (int j = 0; j < imports.getLength(); j++) {
					final Element imp = (Element) imports.item(j);
					// An import of another embedded schema's namespace points at that schema's
					// file; any other import with a location is resolved against the WSDL's URI,
					// so relative paths still work from the temporary directory.
					final File target = files.get(imp.getAttribute("namespace"));
					if (target != null) {
						imp.setAttribute("schemaLocation", target.toURI().toString());
					} else if (imp.hasAttribute("schemaLocation")) {
						imp.setAttribute("schemaLocation", uri.resolve(imp.getAttribute("schemaLocation")).toString());
					}
				}
				final NodeList includes = element.getElementsByTagNameNS(XSD_NS, "include");
				for (int j = 0; j < includes.getLength(); j++) {
					final Element inc = (Element) includes.item(j);
					inc.setAttribute("schemaLocation", uri.resolve(inc.getAttribute("schemaLocation")).toString());
				}
				// written.size() counts the schemas in the same order as the loop above, so each
				// file gets the name that imports were pointed at.
				final File file = new File(dir, "schema" + written.size() + ".xsd");
				final StringWriter text = new StringWriter();
				final javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
				// The XML declaration is omitted and the text is written as UTF-8 bytes.
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.transform(new DOMSource(element), new StreamResult(text));
				Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
				written.add(file);
			}
			for (final File file : written) {
				final SimpleXMLConfig config = new SimpleXMLConfig();
				// Each embedded schema gets an ID of the source's own ID plus its file name, such
				// as the ID followed by #schema0.xsd.
				config.set(URISchemaSource.ID, getID() + "#" + file.getName());
				config.set(URISchemaSource.LOCATION, file.toURI().toString());
				final Schema types = new XSDSchemaSource(config, getIdentityProvider()) {
					@Override
					protected StreamResolver createResolver(final SchemaWarningHandler handler) {
						// written from the WSDL at each build, and no resource of the project: not cached
						return new URIStreamResolver();
					}
				}.refresh(warningHandler);
				// Each file is read and merged in order, so on a clash of IDs the schema read
				// first keeps its definition.
				X_merge(schema, types, elements);
			}
		} finally {
			// listFiles returns null if the directory cannot be listed; only files directly inside
			// are deleted before the directory itself.
			final File[] left = dir.listFiles();
			for (int i = 0; left != null && i < left.length; i++) {
				left[i].delete();
			}
			dir.delete();
		}
		return elements;
	}

	private static void X_merge(final Schema schema, final Schema types, final Map<QName, String> elements) {
		// The children are copied to a list because definitions are moved out of types while
		// iterating; a definition whose ID the schema already has stays behind.
		for (final com.talnoro.schema.Definition definition : new ArrayList<>(types.getDefinitions().getChildrenRO())) {
			if (schema.getDefinitions().getChild(definition.getID()) == null) {
				types.getDefinitions().removeChild(definition);
				schema.getDefinitions().addChild(definition);
			}
		}
		for (final Scalar scalar : new ArrayList<>(types.getScalars().getChildrenRO())) {
			// Scalars are moved by the same rule as definitions: an ID already present in the
			// schema is not replaced.
			if (!schema.getScalars().containsScalar(scalar.getID())) {
				types.getScalars().removeChild(scalar);
				schema.getScalars().addChild(scalar);
			}
		}
		for (final Root root : types.getRoots().getChildrenRO()) {
			// Each root of the XSD is keyed by its namespace property and name, so a later schema
			// with the same element overwrites the type ID.
			elements.put(new QName(root.getProperty("namespace"), root.getName()), root.getID());
		}
	}

	private static void X_addOperation(final Schema schema, final Binding binding, final BindingOperation bindingOperation,
			final Map<QName, String> elements) {
		final Operation operation = bindingOperation.getOperation();
		// A binding operation without an abstract operation adds nothing.
		if (operation == null) {
			return;
		}
		final boolean soap12 = X_find(binding.getExtensibilityElements(), SOAP12Binding.class) != null;
		final SOAPBinding soapBinding = X_find(binding.getExtensibilityElements(), SOAPBinding.class);
		final SOAP12Binding soap12Binding = X_find(binding.getExtensibilityElements(), SOAP12Binding.class);
		final SOAPOperation soapOperation = X_find(bindingOperation.getExtensibilityElements(), SOAPOperation.class);
		final SOAP12Operation soap12Operation = X_find(bindingOperation.getExtensibilityElements(), SOAP12Operation.class);
		// The style comes from the SOAP 1.1 operation, then the SOAP 1.2 operation, then the
		// binding of either version, and defaults to document.
		String style = soapOperation != null ? soapOperation.getStyle() : soap12Operation != null ? soap12Operation.getStyle() : null;
		if (style == null) {
			style = soapBinding != null ? soapBinding.getStyle() : soap12Binding != null ? soap12Binding.getStyle() : null;
		}
		if (style == null) {
			style = "document";
		}
		final String action = soapOperation != null ? soapOperation.getSoapActionURI()
				: soap12Operation != null ? soap12Operation.getSoapActionURI() : null;
		// A one-way operation has no output message, so it gets only its inbound input root.
		if (operation.getInput() != null && operation.getInput().getMessage() != null) {
			X_addRoot(schema, binding, operation, operation.getInput().getMessage(), "__INPUT__", MessagingInteraction.INBOUND,
					bindingOperation.getBindingInput() == null ? null : bindingOperation.getBindingInput().getExtensibilityElements(),
					elements, soap12, style, action);
		}
		if (operation.getOutput() != null && operation.getOutput().getMessage() != null) {
			X_addRoot(schema, binding, operation, operation.getOutput().getMessage(), "__OUTPUT__", MessagingInteraction.OUTBOUND,
					bindingOperation.getBindingOutput() == null ? null : bindingOperation.getBindingOutput().getExtensibilityElements(),
					elements, soap12, style, action);
		}
	}

	private static void X_addRoot(final Schema schema, final Binding binding, final Operation operation, final Message message,
			final String direction, final MessagingInteraction interaction, final List<?> bodyExtensions,
			final Map<QName, String> elements, final boolean soap12, final String style, final String action) {
		// The root ID joins operation, direction and message name: operation getQuote with message
		// GetQuoteRequest gives getQuote__INPUT__GetQuoteRequest.
		final String id = operation.getName() + direction + message.getQName().getLocalPart();
		// When another binding already added the same root, its definition is kept, but the
		// properties below are still added under this binding's category.
		if (schema.getDefinitions().getChild(id) == null) {
			final com.talnoro.schema.Definition definition = SchemaElementFactory.createDefinition();
			definition.setID(id);
			definition.setName(operation.getName());
			definition.setNameFixed(true);
			definition.setMetaType("message");
			for (final Object o : message.getOrderedParts(null)) {
				final Part part = (Part) o;
				final AssocDef ad = SchemaElementFactory.createAssocDef();
				if (part.getElementName() != null) {
					// An element part takes the type ID that the embedded schemas gave that
					// element, or #String when no schema declared it.
					final String typeID = elements.get(part.getElementName());
					ad.setID(typeID != null ? typeID : "#String");
					ad.setName(part.getElementName().getLocalPart());
					ad.setNamespace(part.getElementName().getNamespaceURI());
					ad.setMetaType("element");
				} else {
					final QName type = part.getTypeName();
					// A part with no type or an XSD type becomes a scalar such as #int for
					// xsd:int, added based on #String if missing; other types use the
					// {namespace}local form.
					final boolean simple = type == null || XSD_NS.equals(type.getNamespaceURI());
					ad.setID(simple ? "#" + (type == null ? "String" : type.getLocalPart())
							: "{" + type.getNamespaceURI() + "}" + type.getLocalPart());
					if (simple && !schema.getScalars().containsScalar(ad.getID())) {
						schema.getScalars().addChild(SchemaElementFactory.createScalar(ad.getID(), "#String"));
					}
					ad.setName(part.getName());
					ad.setMetaType("part");
				}
				ad.setNameFixed(true);
				ad.setMinOccurs(1);
				ad.setMaxOccurs(1);
				definition.addChild(ad);
			}
			// Minimum and maximum child counts both equal the number of parts, so every part
			// appears exactly once.
			definition.setMinChild(definition.getChildrenRO().size());
			definition.setMaxChild(definition.getChildrenRO().size());
			schema.getDefinitions().addChild(definition);
			final Root root = SchemaElementFactory.createRoot(id);
			root.setName(operation.getName());
			// The interaction type marks the root as inbound or outbound for root selection by
			// interaction.
			root.addProperty(new SchemaProperty(InteractionBasedRootSelector.INTERACTION_TYPE, interaction.getIdentifier()));
			schema.getRoots().addChild(root);
		}
		final SOAPBody body = bodyExtensions == null ? null : X_find(bodyExtensions, SOAPBody.class);
		final SOAP12Body body12 = bodyExtensions == null ? null : X_find(bodyExtensions, SOAP12Body.class);
		// With no SOAP body use, the style property below records literal.
		final String use = body != null ? body.getUse() : body12 != null ? body12.getUse() : null;
		String namespace = body != null ? body.getNamespaceURI() : body12 != null ? body12.getNamespaceURI() : null;
		if (namespace == null) {
			namespace = schema.getTargetNamespace();
		}
		// The category is the binding's local name and the root ID, the same form
		// SOAPUtils.getSchemaProperties builds to find these properties.
		final String category = binding.getQName().getLocalPart() + ":" + id;
		// A missing action is stored as empty text, so every root has a SoapAction property.
		X_property(schema, "operation:SoapAction", action == null ? "" : action, category);
		X_property(schema, "operation:SOAP Version", soap12 ? "1.2" : "1.1", category);
		// Style and use are joined with a bar: rpc with encoded gives rpc|encoded, which
		// SOAPUtils.getFormatter maps to rpc.
		X_property(schema, "operation:StyleUseAndEncoding", style + "|" + (use == null ? "literal" : use), category);
		X_property(schema, "operation:Content-Type", soap12 ? "application/soap+xml" : "text/xml", category);
		X_property(schema, "operation:namespaceURI", namespace, category);
	}

	private static void X_addServiceProperties(final Schema schema, final Definition wsdl) {
		// first covers all services and firstPort each service, so only the first usable port of
		// the first usable service is named.
		boolean first = true;
		for (final Object s : wsdl.getAllServices().values()) {
			final Service service = (Service) s;
			final String serviceName = service.getQName().getLocalPart();
			boolean firstPort = true;
			for (final Object p : service.getPorts().values()) {
				final Port port = (Port) p;
				// Ports without a binding or without a SOAP address are skipped and do not count
				// as first.
				if (port.getBinding() == null) {
					continue;
				}
				final SOAPAddress address = X_find(port.getExtensibilityElements(), SOAPAddress.class);
				final SOAP12Address address12 = X_find(port.getExtensibilityElements(), SOAP12Address.class);
				final String location = address != null ? address.getLocationURI() : address12 != null ? address12.getLocationURI() : null;
				if (location == null) {
					continue;
				}
				if (first) {
					X_property(schema, "service", serviceName, null);
					first = false;
				}
				if (firstPort) {
					X_property(schema, "service:portName", port.getName(), serviceName);
					firstPort = false;
				}
				// The port's category joins service and port names, such as
				// StockService:StockPort, which SOAPUtils.getSchemaProperties looks up.
				final String category = serviceName + ":" + port.getName();
				X_property(schema, "port:address", location, category);
				X_property(schema, "port:portBinding", port.getBinding().getQName().getLocalPart(), category);
			}
		}
	}

	private static void X_property(final Schema schema, final String name, final String value, final String category) {
		// Null values add no property; a null target namespace with no body namespace therefore
		// leaves namespaceURI out.
		if (value != null) {
			schema.addProperty(new SchemaProperty(name, value, category));
		}
	}

	private static <T> T X_find(final List<?> extensions, final Class<T> type) {
		// The first extension of the type is returned, or null when none is.
		for (final Object o : extensions) {
			if (type.isInstance(o)) {
				return type.cast(o);
			}
		}
		return null;
	}
}
