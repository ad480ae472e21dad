/*
 * Renders nodes of a performance-test tree in Swing. The standard renderer first prepares the
 * cell, then this class replaces the text and icon: the test model gets a fixed label and
 * chequered icon, and a distributed test gets its own name plus an icon chosen by its subtype.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.BackgroundDistributedTestModel;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.performance.model.TargetDistributedTestModel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PerformanceTestTreeRenderer extends DefaultTreeCellRenderer {

	public PerformanceTestTreeRenderer(PerformanceTestResource rsrc) {
	}

	@Override
	public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
		// Called first so the default renderer applies selection colours, focus state and its
		// default text and icon; the branches below only overwrite text and icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value != null) {
			if (value instanceof PerformanceTestModel) {
				setText(GHMessages.PerformanceTestTreeRenderer_permTest);
				setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/chequered.png"));  //$NON-NLS-1$
			} else if (value instanceof DistributedTestModel) {
				DistributedTestModel dtm = (DistributedTestModel) value;
				setText(dtm.getName());
				// A distributed test that is neither target nor background shows its name but
				// keeps the default icon set by the super call.
				if (value instanceof TargetDistributedTestModel) {
					setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/targetDistTest.gif"));   //$NON-NLS-1$
				} else if (value instanceof BackgroundDistributedTestModel) {
					setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/backgroundDistTest.gif")); //$NON-NLS-1$
				}
			}
		}
		// Returning this follows the DefaultTreeCellRenderer pattern of one component restamped
		// for every cell, which is why the super call must reset state on each call.
		return this;
	}
}
