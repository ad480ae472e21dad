package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeSet;
import com.talnoro.utils.ObservableMap;

/**
 * Offers the native types: a node with children keeps the message type, a leaf may take any
 * native value type. The node's own type is always offered, so that an edit can keep it.
 */
public class DefaultTypeMediator implements TypeMediator {

	private final ObservableMap m_contextInfo;

	public DefaultTypeMediator(ObservableMap contextInfo) {
		m_contextInfo = contextInfo;
	}

	public ObservableMap getContextInfo() {
		return m_contextInfo;
	}

	public TypeSet getSupportedTypes(MessageFieldNode node) {
		final TypeSet types = new TypeSet();
		if (node != null && node.getType() != null) {
			types.add(node.getType());
		}
		final boolean hasChildren = node != null && node.getChildCount() > 0;
		for (final NativeTypes t : NativeTypes.values()) {
			final Type type = t.getInstance();
			if (hasChildren == type.isMessage()) {
				types.add(type);
			}
		}
		return types;
	}
}
