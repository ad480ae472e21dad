package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;

/**
 * Writes the SOAP action of the operation applied into a field of a header message: the field of
 * that name, added when the header has none. Subclasses say how fields and the action are named.
 */
public class SoapSchemaListener implements SchemaPropertyListener {

	/** The property of a WSDL operation that holds its SOAP action. */
	public static final String SOAP_ACTION_PROPERTY = "operation:SoapAction";
	private static final String SOAP_ACTION = "SoapAction";

	private final MessageFieldNode m_header;

	public SoapSchemaListener(final MessageFieldNode header) {
		m_header = header;
	}

	@Override
	public void schemaPropertiesApplied(final SchemaProperties properties) {
		final SchemaProperty action = properties == null ? null : properties.get(SOAP_ACTION_PROPERTY);
		if (action == null || action.getValue() == null) {
			return;
		}
		final String name = getTargetName(SOAP_ACTION);
		MessageFieldNode field = hasChildByName(name) ? getChild(name) : null;
		if (field == null) {
			field = m_header.createNewNode();
			field.setName(name);
			m_header.addChild(field);
		}
		field.setExpression(action.getValue(), NativeTypes.STRING.getInstance());
	}

	/** @return true when the header has a field of that name, as {@link #getName} gives it */
	protected boolean hasChildByName(final String name) {
		return getChild(name) != null;
	}

	private MessageFieldNode getChild(final String name) {
		// A subclass that matches fields by their lower-case names finds the name lower-cased.
		for (final MessageFieldNode child : m_header.getChildrenRO()) {
			if (name.equals(getName(child)) || name.toLowerCase().equals(getName(child))) {
				return child;
			}
		}
		return null;
	}

	/** @return the name that a field is matched by */
	protected String getName(final MessageFieldNode child) {
		return child.getName();
	}

	/** @return the name of the field that receives the property */
	protected String getTargetName(final String propertyName) {
		return propertyName;
	}
}
