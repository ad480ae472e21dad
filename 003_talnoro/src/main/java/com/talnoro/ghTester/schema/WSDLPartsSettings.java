/*
 * Wraps message field settings for WSDL operation roots so that only the body parts listed for the
 * chosen binding are kept at the top level of a message. The static factories decide whether to
 * wrap at all. The constructor finds the binding's parts property in the schema and parses its
 * names into qualified names. isIncluded then checks each top-level node against that list, and
 * getOverridingOccurences turns an excluded node into zero occurrences.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.soap.wsdl.gui.WSDLRootSelection;
import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.StringUtils;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class WSDLPartsSettings extends ForwardingMessageFieldNodeSettings {

	private final MessageFieldNodeSettings m_wrappedSettings;

	public static MessageFieldNodeSettings getSettings(
			MessageFieldNodeSettings settings, String root, Schema schema,
			Map<String, SchemaProperty> props) {

		// Roots that do not match the WSDL pattern come back unwrapped, so callers can pass any
		// settings through this factory.
		if (isWSDLRoot(root))
			settings = new WSDLPartsSettings(settings, schema, root, props);

		return settings;
	}

	public static MessageFieldNodeSettings getSettings(
			MessageFieldNodeSettings settings, String root, String schemaname,
			Map<String, SchemaProperty> props) {

		if (isWSDLRoot(root))
			settings = new WSDLPartsSettings(settings, schemaname, root, props);

		return settings;
	}

	/** As the form with a map, for properties that may name the same property more than once: the first counts. */
	public static MessageFieldNodeSettings getSettings(
			MessageFieldNodeSettings settings, String root, Schema schema,
			SchemaProperties props) {
		return getSettings(settings, root, schema, asMap(props));
	}

	/** As the form with a map, for properties that may name the same property more than once: the first counts. */
	public static MessageFieldNodeSettings getSettings(
			MessageFieldNodeSettings settings, String root, String schemaname,
			SchemaProperties props) {
		return getSettings(settings, root, schemaname, asMap(props));
	}

	/**
	 * Keeps the first property for each name, because putIfAbsent ignores later duplicates; a null
	 * input stays null, so getBodyPartsProp finds no parts.
	 */
	private static Map<String, SchemaProperty> asMap(SchemaProperties props) {
		if (props == null) {
			return null;
		}
		Map<String, SchemaProperty> map = new LinkedHashMap<String, SchemaProperty>();
		for (SchemaProperty prop : props) {
			map.putIfAbsent(prop.getName(), prop);
		}
		return map;
	}

	private static boolean isWSDLRoot(String root) {
		// Needs at least one character on each side of the marker: "svc__INPUT__op" matches but
		// "__INPUT__op" does not. A null root throws.
		return root.matches("(.+__INPUT__.+)") || root.matches("(.+__OUTPUT__.+)");
	}

	private final List<QName> m_includedParts = new ArrayList<QName>();

	/**
	 * Set only when m_includedParts is also filled, and that is the only case in which getQName
	 * resolves prefixes through it.
	 */
	private Map<String, String> m_namespaces;

	public WSDLPartsSettings(MessageFieldNodeSettings wrappedSettings,
			String schemaName, String root,
			Map<String, SchemaProperty> configuredProps) {
		this(wrappedSettings, StaticSchemaProvider.getSchemaProvider()
				.getSchema(schemaName), root, configuredProps);
	}

	public WSDLPartsSettings(MessageFieldNodeSettings wrappedSettings,
			String schemaName, String root,
			SchemaProperties configuredProps) {
		this(wrappedSettings, schemaName, root, toMap(configuredProps));
	}

	/** The properties keyed by name, in their order; null for none. */
	private static Map<String, SchemaProperty> toMap(SchemaProperties properties) {
		if (properties == null) {
			return null;
		}
		Map<String, SchemaProperty> map = new LinkedHashMap<String, SchemaProperty>();
		for (SchemaProperty property : properties) {
			// A later property with a repeated name replaces the earlier value but keeps the
			// earlier position, unlike asMap, where the first one wins.
			map.put(property.getName(), property);
		}
		return map;
	}

	public WSDLPartsSettings(MessageFieldNodeSettings wrappedSettings,
			Schema schema, String root,
			Map<String, SchemaProperty> configuredProps) {
		m_wrappedSettings = wrappedSettings;

		SchemaProperty partsProps = getBodyPartsProp(schema, root,
				configuredProps);
		if (partsProps != null) {

			m_namespaces = Schema.getXMLNamespaces(schema);

			// Two spaces in a row give an empty name, which becomes a QName with no namespace and
			// an empty local part.
			String[] partNames = partsProps.getValue().split(" ");

			for (String part : partNames) {
				// Here the text before the last colon is taken as the namespace URI itself, e.g.
				// "urn:x:body" gives namespace "urn:x" and local name "body".
				QName name = getQName(part, false);
				m_includedParts.add(name);
			}
		}
	}

	@Override
	public int getOverridingOccurences(AssocDef intendedAD,
			Provider<String> nodePath) {
		// An excluded node gets zero occurrences instead of the value the wrapped settings would
		// give.
		if (!isIncluded(intendedAD, nodePath)) {
			return 0;
		}

		return super.getOverridingOccurences(intendedAD, nodePath);
	}

	private SchemaProperty getBodyPartsProp(Schema schema, String root,
			Map<String, SchemaProperty> configuredProps) {
		if (schema == null || configuredProps == null)
			return null;

		SchemaProperty bindingProp = configuredProps.get("binding");
		if (bindingProp != null) {
			String binding = bindingProp.getValue();
			// For custom or ignored bindings no parts list is looked up, so nothing is filtered.
			if (!(WSDLRootSelection.CUSTOM.equals(binding))
					&& !(WSDLRootSelection.IGNORE.equals(binding))) {
				// E.g. binding "B" with root "svc__INPUT__op" matches only an "operation:parts"
				// property whose source category is "B:svc__INPUT__op"; the first such property
				// wins.
				String sourceCategory = binding + ":" + root;
				for (SchemaProperty schemaProp : schema.getProperties()) {
					if (schemaProp.getName().equals("operation:parts")
							&& schemaProp.getSourceCategory().equals(
									sourceCategory))
						return schemaProp;
				}
			}
		}

		return null;
	}

	public boolean isIncluded(AssocDef intendedAD, Provider<String> nodePath) {
		if (intendedAD != null && !m_includedParts.isEmpty()
				&& !intendedAD.getID().startsWith("#")) {
			String path = nodePath.get();

			// Only paths with exactly one '/', such as "/body", are filtered; deeper nodes, IDs
			// starting with '#' and an empty parts list are always included.
			int count = StringUtils.count(path, '/');
			if (count == 1) {
				// The node ID's prefix is resolved through the schema's namespace map, so an
				// unknown prefix gives a null namespace.
				QName name = getQName(intendedAD.getID(), true);
				return m_includedParts.contains(name);
			}
		}

		return true;
	}

	private QName getQName(String part, boolean isPrefix) {
		String uri = null;
		String part2 = null;

		// split on the last ':' into namespace (or prefix) and local name, E.g: 
		// xx:body -> [xx,body]
		// :body -> [,body]
		int lastIndexOf = part.lastIndexOf(":");
		part2 = part;
		if (lastIndexOf != -1) {
			String part1 = part.substring(0, lastIndexOf);

			if (isPrefix) {
				uri = m_namespaces.get(part1);
			} else {
				uri = part1;
			}

			// A trailing colon leaves the local name as the whole input, e.g. "xx:" gives
			// namespace "xx" and local name "xx:".
			if (lastIndexOf < part.length() - 1) {
				part2 = part.substring(lastIndexOf + 1);
			}
		}
		
		return new QName(uri, part2);
	}

	@Override
	protected MessageFieldNodeSettings delegate() {
		return m_wrappedSettings;
	}
}
