package com.talnoro.a3.a3GUI.editor.fieldeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.TypeSet;

/**
 * Says which types a field editor offers for a node.
 */
public interface TypeMediator {

	TypeSet getSupportedTypes(MessageFieldNode node);
}
