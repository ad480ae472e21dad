/*
 * A tree cell renderer that first renders through a DefaultTreeCellRenderer. It then restyles
 * nodes that are not enabled: italic font, disabled icon, label passed through a disabled-message
 * format, and gray text when unselected. Because the delegate component is reused for every row,
 * the font is reset to the one captured at construction before each row is rendered.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class EnabledTreeCellRenderer implements TreeCellRenderer {
	private final DefaultTreeCellRenderer delegate;
	private final Font baseFont;
	
	public EnabledTreeCellRenderer(DefaultTreeCellRenderer delegate) {
		this.delegate = delegate;
		this.baseFont = delegate.getFont();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// The delegate is shared across rows, so italic left over from a previous disabled row is
		// cleared here before rendering.
		delegate.setFont(baseFont);
		delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		// The value is cast to TestNode, so the tree must contain only TestNodes; the recursive
		// check is used to decide whether the row is shown as disabled.
		if(!TestNodes.isEnabledRecursive((TestNode) value)) {
			renderDisabled(delegate, selected);
		}

		return (Component) delegate;
	}

	private static void renderDisabled(DefaultTreeCellRenderer delegate, boolean selected) {
		Font font = delegate.getFont();
		// OR-ing keeps the existing style bits, such as bold, and adds italic.
		delegate.setFont(font.deriveFont(font.getStyle() | Font.ITALIC));
		delegate.setIcon(delegate.getDisabledIcon());
		String orig = delegate.getText();
		String unwrapped = StringUtils.unwrapFromHtml(orig);
		// If the label was HTML-wrapped, unwrapping changes it, so the formatted text is wrapped
		// again to keep HTML rendering; plain labels stay plain, and a null unwrap means no
		// rewrapping.
		boolean needsRewrapping = unwrapped != null && !unwrapped.equals(orig);
		String text = MessageFormat.format(GHMessages.EnabledTreeCellRenderer_disabled, unwrapped);
		delegate.setText(needsRewrapping ? StringUtils.wrapToHtml(text) : text);
		// Only unselected rows are grayed, which leaves the selection foreground unchanged.
		if(!selected) {
			delegate.setForeground(Color.GRAY.brighter());
		}
	}
}
