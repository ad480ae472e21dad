package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaPropertyListener;
import com.talnoro.type.NativeTypes;

/**
 * Takes the properties that applying a schema brings (a SOAP action, message properties) for the
 * message of a message tree, and finds or makes the header fields that receive them.
 */
public class MessageSchemaPropertyListener implements SchemaPropertyListener {

	private final MessageTree m_tree;

	public MessageSchemaPropertyListener(MessageTree tree) {
		m_tree = tree;
	}

	public MessageTree getTree() {
		return m_tree;
	}

	/**
	 * Shows the tree's message again, with the fields that applying the schema brought.
	 */
	public void schemaPropertiesApplied(SchemaProperties properties) {
		if (m_tree != null) {
			m_tree.getMessageModel().reload();
		}
	}

	/**
	 * @return the message at the path of names below node; each missing message on the way is
	 *         added as node's last child
	 */
	public static MessageFieldNode getOrCreateChildMessage(MessageFieldNode node, String[] path) {
		MessageFieldNode current = node;
		for (final String name : path) {
			MessageFieldNode next = null;
			for (final MessageFieldNode child : current.getChildrenRO()) {
				if (name.equals(child.getName())) {
					next = child;
					break;
				}
			}
			if (next == null) {
				next = current.createNewNode();
				next.setName(name);
				next.setType(NativeTypes.MESSAGE.getInstance());
				current.addChild(next);
			}
			current = next;
		}
		return current;
	}
}
