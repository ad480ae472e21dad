package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.StringEscapeUtils;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.type.Type;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * Renders a field node in a message tree: its name and, when asked, its value. A field in error
 * is drawn in the console's error colour with the error as its tool tip; a null field has the
 * workspace's null colour behind it.
 */
public class MessageTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final ImageIcon ERROR_ICON = GeneralGUIUtils.getIcon("com/talnoro/a3/a3GUI/images/messageerror.png"); //$NON-NLS-1$

	private final boolean m_showValues;

	public MessageTreeRenderer() {
		this(false);
	}

	/**
	 * @param showValues whether a leaf shows "name = value"
	 */
	public MessageTreeRenderer(boolean showValues) {
		m_showValues = showValues;
	}

	@Override
	public JComponent getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		if (!(value instanceof MessageFieldNode)) {
			return doDefaultRender(tree, value, sel, expanded, leaf, row, hasFocus);
		}
		final MessageFieldNode node = (MessageFieldNode) value;
		doDefaultRender(tree, getText(node), sel, expanded, leaf, row, hasFocus);
		final String foreground = getForegroundColorPreference(tree, sel, node);
		if (foreground != null) {
			setForeground(new Color(Integer.parseInt(foreground, 16)));
		}
		if (!sel) {
			setBackgroundNonSelectionColor(getBackgroundColor(tree, node));
		}
		setToolTipText(node.getErrorString());
		return this;
	}

	/**
	 * Renders the value as a plain tree cell.
	 */
	protected JComponent doDefaultRender(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setBackgroundNonSelectionColor(tree == null ? null : tree.getBackground());
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		setToolTipText(null);
		return this;
	}

	/**
	 * Shows the icon of the type, or the message error icon for a node in error.
	 */
	protected void setIcon(Type type, boolean error) {
		setIcon(error ? ERROR_ICON : GeneralGUIUtils.getIcon(type.getTypeInfo().getIconPath()));
	}

	protected String getText(MessageFieldNode node) {
		if (m_showValues && node.getChildCount() == 0 && node.getExpression() != null) {
			return node.getName() + " = " + node.getExpression();
		}
		return node.getName();
	}

	/**
	 * @return the colour of the node's text as hex "RRGGBB", or null for the tree's own colour
	 */
	protected String getForegroundColorPreference(JTree tree, boolean sel, MessageFieldNode node) {
		if (sel || node == null || node.getErrorString() == null) {
			return null;
		}
		final Color error = WorkspacePreferences.getInstance().getColourPreference("Workspace.consoleErrorColor", new Color(179, 0, 0));
		return String.format("%06X", error.getRGB() & 0xFFFFFF);
	}

	/**
	 * @return the workspace's null colour for a null field, else the component's background
	 */
	public static Color getBackgroundColor(Component component, MessageFieldNode node) {
		if (node != null && node.isNull()) {
			return WorkspacePreferences.getInstance().getColourPreference("Workspace.generalNullColor", new Color(230, 230, 230));
		}
		return component.getBackground();
	}

	/**
	 * Appends, as HTML, the node's name in bold, its type, and its schema when it has one.
	 */
	public static void appendNodeMetadata(MessageFieldNode node, StringBuilder text) {
		text.append("<b>").append(StringEscapeUtils.escapeHtml(node.getName())).append("</b>");
		if (node.getType() != null) {
			text.append(" (").append(StringEscapeUtils.escapeHtml(node.getType().getName())).append(')');
		}
		if (node.getSchemaName() != null) {
			text.append(" [").append(StringEscapeUtils.escapeHtml(node.getSchemaName())).append(']');
		}
	}
}
