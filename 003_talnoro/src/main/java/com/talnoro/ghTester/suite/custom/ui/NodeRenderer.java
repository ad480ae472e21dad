/*
 * Supplies the label text and icon drawn for each suite tree node.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.suite.custom.model.Node;

import javax.swing.Icon;

/**
 * Determines view for nodes.
 */
public interface NodeRenderer {

	public abstract String getText( Node node);

	public abstract Icon getIcon( Node node);

}
