package com.talnoro.schema.messageprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.mapping.MappingParams;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows what went wrong when a message was mapped onto a schema. */
public final class SchemaProcessingUtils {

	private SchemaProcessingUtils() {
	}

	/**
	 * Shows, for each field of the message that the mapping marked in error, its path and the
	 * error, under the schema and root mapped to.
	 */
	public static void showProblemsDialog(final Component parent, final MessageFieldNode message, final MappingParams params) {
		final StringBuilder sb = new StringBuilder();
		if (params != null && params.getSchema() != null) {
			sb.append(params.getSchema().getName());
			if (params.getRoot() != null) {
				sb.append(" / ").append(params.getRoot().getID());
			}
			sb.append('\n');
		}
		appendProblems(sb, message, "");
		final JTextArea text = new JTextArea(sb.toString());
		text.setEditable(false);
		final JScrollPane pane = new JScrollPane(text);
		pane.setPreferredSize(new Dimension(500, 300));
		JOptionPane.showMessageDialog(parent, pane, "Schema problems", JOptionPane.ERROR_MESSAGE);
	}

	private static void appendProblems(final StringBuilder sb, final MessageFieldNode node, final String parentPath) {
		if (node == null) {
			return;
		}
		final String path = parentPath + "/" + node.getName();
		if (node.getErrorString() != null) {
			sb.append(path).append(": ").append(node.getErrorString()).append('\n');
		}
		for (final MessageFieldNode child : node.getChildrenRO()) {
			appendProblems(sb, child, path);
		}
	}
}
