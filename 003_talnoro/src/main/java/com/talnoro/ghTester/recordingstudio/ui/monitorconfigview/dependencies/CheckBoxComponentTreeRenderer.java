/*
 * Wraps another tree cell renderer and adds a single shared check box to the left of leaf cells.
 * The wrapped renderer still draws each cell. For leaves, its component goes in the centre of one
 * reused panel whose west side holds the check box, set from the node's checked flag. Non-leaf
 * cells are returned exactly as the wrapped renderer produced them.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.dependencies;

import com.talnoro.ghTester.component.ui.IComponentNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * A tree renderer that draws a check box beside leaf nodes.
 */
public class CheckBoxComponentTreeRenderer implements TreeCellRenderer {

	private TreeCellRenderer m_defaultRenderer;
	private JPanel panel;
	private JCheckBox checkBox;
	
	public CheckBoxComponentTreeRenderer(TreeCellRenderer defaultRenderer) {
		m_defaultRenderer = defaultRenderer;
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		checkBox = new JCheckBox();
		// A 4-pixel right border separates the box from the label, and the zero left inset keeps
		// the box at the row's left edge, where the tree's click handler looks.
		checkBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		checkBox.setMargin(new Insets(0, 0, 0, 0));
		checkBox.setOpaque(false);
		panel.add(checkBox, BorderLayout.WEST);
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Component comp = m_defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if( leaf == true ) {
			// Leaves that are not IComponentNode keep whatever check state the box last showed.
			if( value instanceof IComponentNode ) {
				IComponentNode node = (IComponentNode)value;
				checkBox.setSelected(node.isChecked());
			}
			// The same panel is returned for every leaf row, with the wrapped component placed in
			// its CENTER slot.
			panel.add(comp, BorderLayout.CENTER);
			return panel;
		} else {
			return comp;
		}
	}

}
