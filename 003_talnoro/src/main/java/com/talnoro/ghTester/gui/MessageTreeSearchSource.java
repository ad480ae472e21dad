/*
 * Supplies the text searched when finding within a message tree table. Each message field node
 * yields its name and expression joined by a tab, and other nodes yield null.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

public class MessageTreeSearchSource extends AbstractTreeTableSearchSource {

	public MessageTreeSearchSource(JTreeTable table, TreeTableModel model) {
		super(table, model);
	}

	@Override
	protected String getTextFromNode(Object node) {
		if (node instanceof MessageFieldNode) {
			return getTextFromNode((MessageFieldNode) node);
		}
		return null;
	}

	public static String getTextFromNode(MessageFieldNode node) {
		// A null name or expression appears as the text null rather than failing.
		return new StringBuilder(String.valueOf(node.getName())).append("\t").append(node.getExpression()).toString(); //$NON-NLS-1$
	}

	@Override
	public String getShortDescription() {
		return GHMessages.MessageTreeSearchSource_messageBody;
	}
}
