/*
 * Renders plot tree rows. A PlotTreeNode that is a leaf is drawn as a TreeLegendCell showing a
 * check box, its label and a colour panel for its CheckBoxCounterNode user object. Any other row
 * uses a DefaultTreeCellRenderer that swaps in the node's icon and strips ".ptr" from the text.
 * While painting a leaf, the renderer refreshes the node's chart style and stores the resulting
 * colour and stroke on the node before the cell repaints its colour panel. Each leaf that is a
 * DefaultMutableTreeNode gets a newly built cell, which is kept in leafRenderer.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeNode;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.util.ChartProperty;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.chart.IlvStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxCounterNodeRenderer implements TreeCellRenderer {

	 private final DefaultTreeCellRenderer nonLeafRenderer;

	 /* The manager providing charts and their styling */
	 private final ChartManager chartManager;

	 /* The manager used to query for data */
	 private final ChartQueryManager queryManager;

	 /**
	  * Replaced for each rendered leaf that is a DefaultMutableTreeNode, so getLeafRenderer
	  * returns the cell from the most recent leaf paint.
	  */
	 private TreeLegendCell leafRenderer;

	public CheckBoxCounterNodeRenderer(final ChartManager theManager, final ChartQueryManager queryManager) {
		super();

		this.chartManager = theManager;
		this.queryManager = queryManager;

		// Lets the default renderer set the text, colours and default icon, then overrides the
		// icon with the PlotTreeNode's own icon path.
		this.nonLeafRenderer = new DefaultTreeCellRenderer() {

            @Override
            public Component getTreeCellRendererComponent(
					JTree tree,
					Object value,
					boolean sel,
					boolean expanded,
					boolean leaf,
					int row,
					boolean hasFocus) {
                super.getTreeCellRendererComponent(tree,
                        value,
                        sel,
                        expanded,
                        leaf,
                        row,
                        hasFocus);

                if(value instanceof PlotTreeNode) {
                	setIcon(GeneralGUIUtils.getIcon(((PlotTreeNode) value).getIconPath()));
                }

                return this;
            }
        };
	}

	/**
	 * @return the leafRenderer
	 */
	public TreeLegendCell getLeafRenderer() {
		return this.leafRenderer;
	}

	@Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

		 Component returnValue = null;

		 // A row takes the legend-cell path only when it is a PlotTreeNode and reports itself as a
		 // leaf. Other rows fall through to nonLeafRenderer.
		 if(value instanceof PlotTreeNode && ((PlotTreeNode) value).isLeaf()) {

			 CheckBoxCounterNode node = null;

			 if(value instanceof DefaultMutableTreeNode) {
				((DefaultMutableTreeNode) value).getUserObject();

				// The cell is built before the user object is examined, so the counter node is
				// attached afterwards through setCounterNode.
				this.leafRenderer = new TreeLegendCell(this.chartManager, this.queryManager, node);
			 }

			 tree.convertValueToText(value, selected,
						expanded, leaf, row, false);

			 // Unselected rows take the look-and-feel tree colours. Selected rows keep the cell's
			 // current colours.
			 if (!selected){
				 this.leafRenderer.setForeground(UIManager.getColor("Tree.textForeground")); //$NON-NLS-1$
				 this.leafRenderer.setBackground(UIManager.getColor("Tree.textBackground")); //$NON-NLS-1$
			 }

			 if(value instanceof DefaultMutableTreeNode) {
			 Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
			 if(userObject instanceof CheckBoxCounterNode) {
				 node = (CheckBoxCounterNode) userObject;

				 String counterDisplay = node.getDisplayText();

				 if(counterDisplay.length() >= 15)
				 {
					 counterDisplay = counterDisplay.substring(0, 15);
				 }

				 this.leafRenderer.setDisplayText(node.getDisplayText());
				 this.leafRenderer.getColourPanel().setToolTipText(GHMessages.CheckBoxCounterNodeRenderer_doubleClickForDataProperties);

				 // The check box mirrors the node's stored selection flag, not any tree selection.
				 this.leafRenderer.getTheCheckBox().setSelected(node.isSelected());

				 boolean useStrokeColour = false;

				 // get the initial icon from the style of the checkbox
				 final IlvStyle theStyle = node.refreshStyle();

				 // update the nodes display stroke colour
				 if(theStyle != null) {
					node.getQueryManager().getQuery(node.getDisplayText());
					// A second lookup, keyed by the node's virtual axis, is used only to decide
					// whether the series draws a stroke. If the chart or its style is missing,
					// style stays null and the fill colour is used.
					final StyledChart chartInfo = this.chartManager.getChartAndStylingInfo(ChartProperty.getMainChartName(), node.getVirtualAxis());
					IlvStyle style = null;
					if(chartInfo != null) {
						try {
							style = chartInfo.getStyleForDataSet(node.getUniqueName());
						} catch(GHStylingError e) {
							/*
							 * It's not a problem, style stays null and the fill colour is used
							 */
						}
					}
					// The useStrokeColour flag passed to repaintColourPanel tells the cell which
					// of the node's two colours was just updated.
					if(style != null && style.isStrokeOn()) {
						node.setStrokeColour(theStyle.getStrokeColor());
						useStrokeColour = true;
					} else {
						node.setBackgroundColour(theStyle.getFillColor());
						useStrokeColour = false;
					}

					// The cast assumes the chart style's stroke is a BasicStroke; any other Stroke
					// type throws ClassCastException.
					node.setTheStroke((BasicStroke) theStyle.getStroke());
				 } else {
					 // Unstyled nodes show white with a default 1-pixel stroke.
					 node.setBackgroundColour(Color.WHITE);
					 node.setTheStroke(new BasicStroke());
				 }

				 this.leafRenderer.setCounterNode(node);
				 this.leafRenderer.repaintColourPanel(useStrokeColour);
			 	}
			 }

			 returnValue = this.leafRenderer;
		 } else {
			 returnValue = this.nonLeafRenderer.getTreeCellRendererComponent(tree, value,
		    		selected, expanded, leaf, row, hasFocus);

			 // replaceAll treats ".ptr" as a regular expression, whose dot matches any character,
			 // so "load.ptr" becomes "load", and "loadxptr" would as well.
			 if(returnValue instanceof JLabel) {
				 String txt = ((JLabel)returnValue).getText();
				 ((JLabel)returnValue).setText(txt.replaceAll(".ptr", "")); //$NON-NLS-1$ //$NON-NLS-2$
			 }
		 }

		 return returnValue;
	}

}
