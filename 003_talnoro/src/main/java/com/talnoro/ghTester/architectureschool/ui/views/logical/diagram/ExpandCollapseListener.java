package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram;

import ilog.views.sdm.IlvSDMEngine;

/**
 * When the collapsed node state changes in a diagram this method is called
 */
public interface ExpandCollapseListener {

	/**
	 * Called with the node whose collapsed state changed and its new expanded value.
	 */
	public void setExpanded(IlvSDMEngine diagrammer, Object node, boolean expanded);
}
