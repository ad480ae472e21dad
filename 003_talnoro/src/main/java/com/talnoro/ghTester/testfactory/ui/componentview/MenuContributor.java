/*
 * Contract for the parts of the component tree menu: willFill says whether a contributor applies
 * to the selected nodes, and fill appends its entries to the menu.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;

import javax.swing.JMenu;

public interface MenuContributor
{
	void fill(JMenu menu, ComponentTree tree, IComponentNode[] selectedNode);
	boolean willFill(ComponentTree tree, IComponentNode[] selectedNode);
}
