package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Names of XML nodes in messages: {@code prefix:local}, and namespace declarations named
 * {@code xmlns} (the default namespace) or {@code xmlns:prefix}.
 */
public final class QNameUtils {

	private static final String XMLNS = "xmlns";

	private QNameUtils() {
	}

	/** @return the name of the element of that prefix and local name; just the local name for no prefix */
	public static String getElementName(final String prefix, final String localName) {
		return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
	}

	/** @return the prefix of an element name, "" when it has none */
	public static String getElementPrefix(final String name) {
		final int colon = name == null ? -1 : name.indexOf(':');
		return colon < 0 ? "" : name.substring(0, colon);
	}

	/** @return the prefix a namespace declaration of that name declares, "" for the default namespace */
	public static String getNamespacePrefix(final String declarationName) {
		return declarationName.startsWith(XMLNS + ":") ? declarationName.substring(XMLNS.length() + 1) : "";
	}

	/** @return true when the node declares a namespace */
	public static boolean isNamespaceDeclaration(final MessageFieldNode node) {
		final String name = node == null ? null : node.getName();
		return name != null && (name.equals(XMLNS) || name.startsWith(XMLNS + ":"));
	}
}
