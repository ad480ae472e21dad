package com.talnoro.a3.a3GUI;

import javax.swing.tree.TreePath;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Selects a field in a message tree, opening the tree to it; run on the event thread once the
 * tree's rows are up to date.
 */
public class NodeSelector implements Runnable {

	private final MessageTree m_tree;
	private final MessageFieldNode m_node;

	public NodeSelector(MessageTree tree, MessageFieldNode node) {
		m_tree = tree;
		m_node = node;
	}

	public void run() {
		m_tree.selectInternalPath(MessageTree.getInternalPath(new TreePath(m_tree.getMessageModel().getPathToRoot(m_node))));
	}
}
