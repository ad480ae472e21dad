package com.talnoro.a3.soap;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the parts of SOAP messages (1.1 and 1.2) in message trees.
 */
public final class SOAPUtils {

	static final String SOAP11_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SOAP12_NAMESPACE = "http://www.w3.org/2003/05/soap-envelope";

	private SOAPUtils() {
	}

	/** @return the SOAP envelope that the body holds as its first node, or null */
	public static MessageFieldNode getSoapEnvelope(final MessageFieldNode body) {
		if (body == null || body.getChildCount() == 0) {
			return null;
		}
		final MessageFieldNode first = body.getChild(0);
		return soapNamespaceOf(first, "Envelope") != null ? first : null;
	}

	/** @return the Body of the SOAP envelope, or null */
	public static MessageFieldNode getSoapBody(final MessageFieldNode envelope) {
		final String namespace = soapNamespaceOf(envelope, "Envelope");
		if (namespace == null) {
			return null;
		}
		final NameProvider names = new ContextAwareNameProvider();
		for (int i = 0; i < envelope.getChildCount(); i++) {
			final MessageFieldNode child = envelope.getChild(i);
			if (("{" + namespace + "}Body").equals(names.getName(child))) {
				return child;
			}
		}
		return null;
	}

	/** @return the SOAP namespace of the node when it is the SOAP element of that local name, or null */
	private static String soapNamespaceOf(final MessageFieldNode node, final String localName) {
		if (node == null) {
			return null;
		}
		final String name = new ContextAwareNameProvider().getName(node);
		for (final String namespace : new String[] { SOAP11_NAMESPACE, SOAP12_NAMESPACE }) {
			if (("{" + namespace + "}" + localName).equals(name)) {
				return namespace;
			}
		}
		return null;
	}

	/** The operation property of a WSDL schema that holds its style and use, such as "rpc|encoded". */
	public static final String STYLE_USE_AND_ENCODING = "operation:StyleUseAndEncoding";

	/**
	 * @return the node formatter of SOAP messages of the properties' operation: "rpc" for
	 *         rpc/encoded, "rpc_lit" for rpc/literal, "doc_lit" for document/literal and when the
	 *         properties don't say
	 */
	public static String getFormatter(final SchemaProperties properties) {
		final SchemaProperty style = properties == null ? null : properties.get(STYLE_USE_AND_ENCODING);
		return X_formatter(style);
	}

	/** @see #getFormatter(SchemaProperties) */
	public static String getFormatter(final Map<String, SchemaProperty> properties) {
		return X_formatter(properties == null ? null : properties.get(STYLE_USE_AND_ENCODING));
	}

	private static String X_formatter(final SchemaProperty style) {
		if (style != null && "rpc|encoded".equals(style.getValue())) {
			return "rpc";
		}
		if (style != null && "rpc|literal".equals(style.getValue())) {
			return "rpc_lit";
		}
		return "doc_lit";
	}

	/**
	 * The properties that a WSDL schema records for one of its roots, by name: the service's first
	 * port gives "port:address" and the "binding", and the binding's operation for the root gives
	 * every property of the category "binding:root" (its SOAP action, version, style, parts...).
	 *
	 * @return the properties; empty when the schema is null or names no service port with a binding
	 */
	public static Map<String, SchemaProperty> getSchemaProperties(final Schema schema, final String rootId) {
		final Map<String, SchemaProperty> ret = new LinkedHashMap<>();
		if (schema == null) {
			return ret;
		}
		final String service = X_value(schema, null, "service");
		final String port = service == null ? null : X_value(schema, service, "service:portName");
		if (port == null) {
			return ret;
		}
		final String address = X_value(schema, service + ":" + port, "port:address");
		final String binding = X_value(schema, service + ":" + port, "port:portBinding");
		if (binding == null) {
			return ret;
		}
		if (address != null) {
			ret.put("port:address", new SchemaProperty("port:address", address));
		}
		ret.put("binding", new SchemaProperty("binding", binding));
		final String category = binding + ":" + rootId;
		for (final SchemaProperty property : schema.getProperties()) {
			if (category.equals(property.getSourceCategory()) && !ret.containsKey(property.getName())) {
				ret.put(property.getName(), new SchemaProperty(property.getName(), property.getValue()));
			}
		}
		return ret;
	}

	/** @return the value of the first property of the name in the category (null or "" for none) */
	private static String X_value(final Schema schema, final String category, final String name) {
		for (final SchemaProperty property : schema.getProperties()) {
			final String c = property.getSourceCategory() == null || property.getSourceCategory().isEmpty() ? null
					: property.getSourceCategory();
			if ((category == null ? c == null : category.equals(c)) && name.equals(property.getName())) {
				return property.getValue();
			}
		}
		return null;
	}
}
