package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.List;

/**
 * A simple implementation of {@link ComponentTreeModel}. Typically this will be used in place of a {@code DefaultTreeModel}.
 */
public class DefaultComponentTreeModel extends ComponentTreeModel
{

	private final IComponentNode m_root;

	/**
	 * The root is fixed for the model's lifetime. Children come straight from the nodes, so node
	 * changes show up directly.
	 */
	public DefaultComponentTreeModel(IComponentNode root)
	{
		super();
		m_root = root;
	}

	@Override
	public boolean isLeafComponent(IComponentNode node)
	{
		// Leaf status comes from the node type. isLeaf also requires no children.
		return node.getComponentNodeType().isLeaf();
	}

	@Override
	public IComponentNode getRootComponent()
	{
		return m_root;
	}

	@Override
	public List<IComponentNode> getChildren(IComponentNode parent)
	{
		return parent.getChildren();
	}


}
