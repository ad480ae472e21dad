package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;

/** Names nodes by the fields of the schema they were built from. */
public final class QNodeFactory {

	private QNodeFactory() {
	}

	/** @return "{namespace}name" of the node's schema field; the node's qualified name without one */
	public static String getQNameFromSchema(final MessageFieldNode node) {
		final AssocDef ad = node.getAssocDef();
		if (ad == null || ad.getName() == null) {
			return QNameUtils.getQName(node);
		}
		final String name = ad.getName();
		final int colon = name.indexOf(':');
		final String local = colon < 0 ? name : name.substring(colon + 1);
		return ad.getNamespace() == null || ad.getNamespace().isEmpty() ? local : "{" + ad.getNamespace() + "}" + local;
	}
}
