/*
 * A component tree node: comparable, hierarchical, checkable, with a node type, settable parent,
 * child list and ID.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.HierarchyNode;

import java.util.List;

public interface IComponentNode extends Comparable<IComponentNode>, HierarchyNode<IComponentNode>, ICheckBoxTreeNode {
	ComponentNodeType getComponentNodeType();
	void setParent(IComponentNode node);
	List<IComponentNode> getChildren();	
	public String getID();
}
