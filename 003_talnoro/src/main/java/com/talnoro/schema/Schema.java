package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A schema: the definitions (complex types) and scalars (simple types) that messages are built
 * from, and the roots, the messages that it can build. A schema source builds it; its state is
 * saved to and restored from a {@link Config}.
 */
public class Schema extends SchemaElement<SchemaElement<?>> {

	/** The category of the properties that hold the XML namespace declarations, prefix to URI. */
	public static final String XMLNS_CATEGORY = "xmlns";

	private final Definitions m_definitions = new Definitions();
	private final Roots m_roots = new Roots();
	private final Scalars m_scalars = new Scalars();
	private String m_targetNamespace;
	private List<String> m_warnings = Collections.emptyList();

	public Schema() {
		m_definitions.setID("definitions");
		m_roots.setID("roots");
		m_scalars.setID("scalars");
		addChild(m_definitions);
		addChild(m_roots);
		addChild(m_scalars);
	}

	public Definitions getDefinitions() {
		return m_definitions;
	}

	public Roots getRoots() {
		return m_roots;
	}

	public Roots getRootsChild() {
		return m_roots;
	}

	public Scalars getScalars() {
		return m_scalars;
	}

	public String getTargetNamespace() {
		return m_targetNamespace;
	}

	public void setTargetNamespace(final String targetNamespace) {
		m_targetNamespace = targetNamespace;
	}

	/** @return what went wrong, without failing, while the schema was built */
	public List<String> getWarnings() {
		return m_warnings;
	}

	public void setWarnings(final List<String> warnings) {
		m_warnings = warnings == null ? Collections.<String>emptyList() : warnings;
	}

	/** Declares an XML namespace prefix of the schema's documents. */
	public void addXMLNamespace(final String prefix, final String uri) {
		addProperty(new SchemaProperty(prefix, uri, XMLNS_CATEGORY));
	}

	/** @return the XML namespace declarations of the schema, prefix to URI */
	public static Map<String, String> getXMLNamespaces(final Schema schema) {
		final Map<String, String> ret = new LinkedHashMap<String, String>();
		for (final SchemaProperty property : schema.getProperties()) {
			if (XMLNS_CATEGORY.equals(property.getSourceCategory())) {
				ret.put(property.getName(), property.getValue());
			}
		}
		return ret;
	}

	/** @return the schema's own properties, those of no category, as message properties */
	public static SchemaProperties toSchemaProperties(final Schema schema) {
		final SchemaProperties ret = new SchemaProperties();
		for (final SchemaProperty property : schema.getProperties()) {
			if (property.getSourceCategory() == null || property.getSourceCategory().isEmpty()) {
				ret.add(property);
			}
		}
		return ret;
	}

	/**
	 * @param metaType the meta type that the root must have; null for any
	 * @return the first root of that meta type, or null
	 */
	public static Root getFirstRoot(final Schema schema, final String metaType) {
		for (final Root root : schema.getRoots().getChildrenRO()) {
			if (metaType == null || metaType.equals(root.getMetaType())) {
				return root;
			}
		}
		return null;
	}

	/**
	 * @return the root with that ID; else the one with that name; else the one whose ID ends with
	 *         it after the roots' delimiter; else the first root; null when there is none
	 */
	public static Root getNearestRoot(final Schema schema, final String rootID) {
		final Roots roots = schema.getRoots();
		if (rootID != null) {
			final Root root = roots.getChild(rootID);
			if (root != null) {
				return root;
			}
			for (final Root r : roots.getChildrenRO()) {
				if (rootID.equals(r.getName())) {
					return r;
				}
			}
			final String delimiter = roots.getRootDelimiter() != null ? roots.getRootDelimiter() : ".";
			for (final Root r : roots.getChildrenRO()) {
				if (r.getID() != null && r.getID().endsWith(delimiter + rootID)) {
					return r;
				}
			}
		}
		return getFirstRoot(schema, null);
	}

	/** Writes the whole schema into the config, which {@link #restoreState(Config)} reads back. */
	public static void saveState(final Schema schema, final SimpleXMLConfig config) {
		config.setName("schema");
		saveCommon(schema, config);
		config.set("targetNamespace", schema.getTargetNamespace());
		final Config roots = child(config, "roots");
		roots.set("delimiter", schema.getRoots().getRootDelimiter());
		roots.set("placeholder", schema.getRoots().getPlaceholder());
		for (final Root root : schema.getRoots().getChildrenRO()) {
			final Config c = child(roots, "root");
			saveCommon(root, c);
			c.set("title", root.getTitle());
		}
		final Config scalars = child(config, "scalars");
		for (final Scalar scalar : schema.getScalars().getChildrenRO()) {
			final Config c = child(scalars, "scalar");
			saveCommon(scalar, c);
			c.set("core", scalar.getCoreID());
		}
		final Config definitions = child(config, "definitions");
		for (final Definition definition : schema.getDefinitions().getChildrenRO()) {
			final Config c = child(definitions, definition instanceof ArrayDefinition ? "array" : "definition");
			saveCommon(definition, c);
			c.set("minChild", definition.getMinChild());
			c.set("maxChild", definition.getMaxChild());
			if (definition instanceof ArrayDefinition) {
				c.set("typeText", ((ArrayDefinition) definition).getOverridingTypeDisplayText());
			}
			for (final AssocDef ad : definition.getChildrenRO()) {
				final Config a = child(c, "field");
				saveCommon(ad, a);
				a.set("min", ad.getMinOccurs());
				a.set("max", ad.getMaxOccurs());
				a.set("default", ad.getDefaultOccurs());
				a.set("group", ad.getGroup());
				a.set("any", ad.isAny());
				a.set("namespace", ad.getNamespace());
				a.set("value", ad.getValue());
				a.set("valueFixed", ad.isValueFixed());
				if (ad.hasRestrictions()) {
					for (final Restriction r : ad.getRestrictionsChild().getChildrenRO()) {
						final Config rc = child(a, "restriction");
						rc.set("facet", r.getFacet().name());
						rc.set("value", r.getValue());
					}
				}
			}
		}
	}

	private static Config child(final Config parent, final String name) {
		final Config child = parent.createNew(name);
		parent.addChild(child);
		return child;
	}

	private static void saveCommon(final SchemaElement<?> element, final Config config) {
		config.set("id", element.getID());
		config.set("name", element.getName());
		config.set("metaType", element.getMetaType());
		config.set("nameFixed", element.isNameFixed());
		for (final SchemaProperty property : element.getProperties()) {
			final Config p = child(config, "property");
			p.set("name", property.getName());
			p.set("value", property.getValue());
			p.set("category", property.getSourceCategory());
		}
	}

	private static void restoreCommon(final SchemaElement<?> element, final Config config) {
		element.setID(config.getString("id", null));
		element.setName(config.getString("name", null));
		element.setMetaType(config.getString("metaType", null));
		element.setNameFixed(config.getBoolean("nameFixed", false));
		for (final Config p : config.getChildrenCalled("property")) {
			element.addProperty(new SchemaProperty(p.getString("name", null), p.getString("value", null), p.getString("category", null)));
		}
	}

	/** @return the schema that {@link #saveState(Schema, SimpleXMLConfig)} wrote into the config */
	public static Schema restoreState(final Config config) {
		final Schema schema = new Schema();
		restoreCommon(schema, config);
		schema.setTargetNamespace(config.getString("targetNamespace", null));
		final Config roots = config.getChild("roots");
		if (roots != null) {
			schema.getRoots().setRootDelimiter(roots.getString("delimiter", null));
			schema.getRoots().setPlaceholder(roots.getString("placeholder", null));
			for (final Config c : roots.getChildrenCalled("root")) {
				final Root root = new Root();
				restoreCommon(root, c);
				root.setTitle(c.getString("title", null));
				schema.getRoots().addChild(root);
			}
		}
		final Config scalars = config.getChild("scalars");
		if (scalars != null) {
			for (final Config c : scalars.getChildrenCalled("scalar")) {
				final Scalar scalar = new Scalar(c.getString("id", null), c.getString("core", null));
				restoreCommon(scalar, c);
				schema.getScalars().addChild(scalar);
			}
		}
		final Config definitions = config.getChild("definitions");
		if (definitions != null) {
			for (final Config c : definitions.getChildren()) {
				final Definition definition;
				if ("array".equals(c.getName())) {
					definition = new ArrayDefinition();
					((ArrayDefinition) definition).setOverridingTypeDisplayText(c.getString("typeText", null));
				} else if ("definition".equals(c.getName())) {
					definition = new Definition();
				} else {
					continue;
				}
				restoreCommon(definition, c);
				definition.setMinChild(c.getInt("minChild", 0));
				definition.setMaxChild(c.getInt("maxChild", -1));
				for (final Config a : c.getChildrenCalled("field")) {
					final AssocDef ad = new AssocDef();
					restoreCommon(ad, a);
					ad.setMinOccurs(a.getInt("min", 1));
					ad.setMaxOccurs(a.getInt("max", 1));
					ad.setDefaultOccurs(a.getInt("default", -1));
					ad.setGroup(a.getInt("group", 0));
					ad.setAny(a.getBoolean("any", false));
					ad.setNamespace(a.getString("namespace", null));
					ad.setValue(a.getString("value", null));
					ad.setValueFixed(a.getBoolean("valueFixed", false));
					for (final Config rc : a.getChildrenCalled("restriction")) {
						ad.getRestrictionsChild().addChild(new Restriction(
								com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet.valueOf(rc.getString("facet", null)),
								rc.getString("value", null)));
					}
					definition.addChild(ad);
				}
				schema.getDefinitions().addChild(definition);
			}
		}
		return schema;
	}

	/** @return every warning and the schema's name, for a log */
	@Override
	public String toString() {
		final List<String> parts = new ArrayList<String>();
		parts.add(String.valueOf(getName()));
		parts.addAll(m_warnings);
		return String.join("; ", parts);
	}
}
