package com.talnoro.a3.a3GUI.editor.messageeditor;

import javax.swing.JTree;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;

/**
 * The value of a message tree's field for a field launcher: an edited value is set on the field,
 * and the tree's message model is told.
 */
public class MessageFieldNodeFieldLauncherProvider implements FieldLauncherValueProvider {

	private final MessageFieldNode m_node;
	private final JTree m_tree;

	public MessageFieldNodeFieldLauncherProvider(MessageFieldNode node, JTree tree) {
		m_node = node;
		m_tree = tree;
	}

	public String getName() {
		return m_node.getName();
	}

	public String getValue() {
		return m_node.getExpression();
	}

	public void setValue(String value) {
		m_node.setExpression(value, m_node.getType());
		if (m_tree != null && m_tree.getModel() instanceof MessageModel) {
			((MessageModel) m_tree.getModel()).nodeUpdated(m_node);
		}
	}
}
