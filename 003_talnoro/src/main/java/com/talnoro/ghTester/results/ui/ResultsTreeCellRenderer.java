/*
 * Tree cell renderer for executed-resource nodes that shows each node's details icon and display
 * label, and darkens the background of odd, unselected rows.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.results.model.ExecutedResourceTreePathIdentity;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders result tree nodes with their icon and label, shading alternate rows.
 *
 */
public class ResultsTreeCellRenderer extends DefaultTreeCellRenderer {

	private Icon m_icon;
	/**
	 * This is captured once at construction, before any row changes it. Odd rows therefore darken
	 * this base colour each time instead of compounding darker() on the last value set.
	 */
	private final Color m_normalBG = getBackgroundNonSelectionColor();

	public ResultsTreeCellRenderer() {
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String strVal = ""; //$NON-NLS-1$
		if(value instanceof ExecutedResourceTreePathIdentity){
			m_icon = GeneralGUIUtils.getIcon(((ExecutedResourceTreePathIdentity)value).getDetails().getIcon());
			strVal = ((ExecutedResourceTreePathIdentity)value).getDetails().getDisplayLabel();
		}

		super.getTreeCellRendererComponent(tree, strVal, selected, expanded, leaf, row, hasFocus);

		if (!selected) {
		    if ((row % 2) == 0) {
		        setBackgroundNonSelectionColor(m_normalBG);
		    } else {
		        // odd rows get a darker shade of the normal background
		        setBackgroundNonSelectionColor(m_normalBG.darker());
		    }
		}
		return this;
	}

	@Override
    public Icon getIcon() {
		// Overriding getIcon makes the label paint the icon chosen in getTreeCellRendererComponent
		// in place of the leaf or folder icon the superclass sets.
		return m_icon;
	}
}
