/*
 * Callback the subgraph renderer invokes after a node has been expanded or collapsed.
 */
package com.talnoro.ghTester.architectureschool.ui.views;

import ilog.views.sdm.IlvSDMEngine;

public interface ExpandCollapseListener {

	public void setExpanded(IlvSDMEngine engine, Object node, boolean expand);
	
}
