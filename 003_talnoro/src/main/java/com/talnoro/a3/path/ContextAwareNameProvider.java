package com.talnoro.a3.path;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionProcessingContext;

/**
 * Names XML nodes by their namespace rather than their prefix: {@code p:order}, where an enclosing
 * node declares {@code xmlns:p="urn:shop"}, is named {@code {urn:shop}order}. Names without a
 * prefix, or with one that nothing declares, stay as they are; so do namespace declarations.
 */
public class ContextAwareNameProvider implements NameProvider {

	public ContextAwareNameProvider() {
	}

	/** @param context the processing in which names are given; the names do not depend on it */
	public ContextAwareNameProvider(final FieldActionProcessingContext context) {
	}

	@Override
	public String getName(final MessageFieldNode node) {
		return getNameGivenParent(node, node.getParent());
	}

	@Override
	public String getNameGivenParent(final MessageFieldNode node, final MessageFieldNode parent) {
		final String name = node.getName();
		if (name == null || QNameUtils.isNamespaceDeclaration(node)) {
			return name;
		}
		final String prefix = QNameUtils.getElementPrefix(name);
		if (prefix.isEmpty()) {
			return name;
		}
		String uri = declaredIn(node, prefix);
		for (MessageFieldNode ancestor = parent; uri == null && ancestor != null; ancestor = ancestor.getParent()) {
			uri = declaredIn(ancestor, prefix);
		}
		return uri == null ? name : "{" + uri + "}" + name.substring(prefix.length() + 1);
	}

	/** @return the namespace the node's own declarations give the prefix, or null */
	private static String declaredIn(final MessageFieldNode node, final String prefix) {
		for (int i = 0; i < node.getChildCount(); i++) {
			final MessageFieldNode child = node.getChild(i);
			if (QNameUtils.isNamespaceDeclaration(child) && prefix.equals(QNameUtils.getNamespacePrefix(child.getName()))) {
				final String uri = child.getNodeContents();
				return uri == null || uri.isEmpty() ? null : uri;
			}
		}
		return null;
	}
}
