/*
 * Base for Swing actions on one field of a message tree: the constructor fixes the tree and field,
 * and subclasses read them back through the getters.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import javax.swing.AbstractAction;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * An action of a message tree's menu on one of its fields.
 */
public abstract class AbstractMessageEditorAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final MessageTree m_tree;
	private final MessageFieldNode m_node;

	protected AbstractMessageEditorAction(String name, MessageTree tree, MessageFieldNode node) {
		// The name becomes the action's menu text.
		super(name);
		m_tree = tree;
		m_node = node;
	}

	public MessageTree getTree() {
		return m_tree;
	}

	public MessageFieldNode getNode() {
		return m_node;
	}
}
