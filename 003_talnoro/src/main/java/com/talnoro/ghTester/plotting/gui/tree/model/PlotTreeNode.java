/*
 * Defines a Swing tree node holding display text, an icon path, a node type and series info, each
 * fixed at construction. Leaf status depends only on the user object being a CheckBoxCounterNode,
 * not on having no children.
 */
package com.talnoro.ghTester.plotting.gui.tree.model;

import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNode;
import com.talnoro.ghviewer.dictionary.series.Series1D;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree nodes used by the plot tree models.
 */
public class PlotTreeNode extends DefaultMutableTreeNode {
	public enum NodeType {
		COUNTER,
		SERIES_INFO
	}
	

	private final String m_iconPath;
	private final String m_displayText;
	private final NodeType m_nodeType;
	private final Series1D m_seriesInfo;
	
	/**
	 * The text also starts as the user object; replacing the user object later changes isLeaf but
	 * never the display text.
	 */
	public PlotTreeNode(String text, String iconPath, NodeType nodeType, Series1D seriesInfo) {
		super(text);
		this.m_displayText = text;
		this.m_nodeType = nodeType;
		this.m_iconPath = iconPath;
		this.m_seriesInfo = seriesInfo;
	}
	
	public String getDisplayText() {
		return this.m_displayText;
	}

	public String getIconPath() {
		return this.m_iconPath;
	}
	
	public NodeType getNodeType() {
		return this.m_nodeType;
	}

	public Series1D getSeriesInfo() {
		return this.m_seriesInfo;
	}
	
	@Override
	public boolean isLeaf() {
		return (getUserObject() instanceof CheckBoxCounterNode);
	}
	
	/**
	 * Searches depth-first and stops at the first leaf found; a subtree of childless plain nodes
	 * gives false.
	 */
	public boolean containsLeaf() {
		if (isLeaf()) {
			return true;
		}
		for (Enumeration<?> enumeration = children(); enumeration.hasMoreElements(); ) {
			Object child = enumeration.nextElement();
			// a child of any other type counts as a leaf
			if (!(child instanceof PlotTreeNode)) {
				return true;
			}
			PlotTreeNode node = (PlotTreeNode) child;
			if (node.containsLeaf()) {
				return true;
			}
		}
		return false;
	}
}
