package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;

/** Tells the kinds of the nodes that an XML expansion made. */
public final class XMLFieldExpanderUtils {

	private XMLFieldExpanderUtils() {
	}

	/** @return true for an attribute node, namespace declarations included */
	public static boolean isAttribute(final MessageFieldNode node) {
		return node != null && XMLFieldExpander.ATTRIBUTE.equals(node.getMetaType());
	}

	/** @return true for an attribute that declares a namespace: "xmlns" or "xmlns:prefix" */
	public static boolean isNamespaceDeclaration(final MessageFieldNode node) {
		return isAttribute(node) && node.getName() != null
				&& (node.getName().equals("xmlns") || node.getName().startsWith("xmlns:"));
	}
}
