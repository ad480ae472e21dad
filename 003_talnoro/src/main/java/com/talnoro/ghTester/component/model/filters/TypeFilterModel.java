/*
 * Keeps or hides tree nodes by their type string, with an optional separate type list that is used
 * for leaf nodes.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.Collection;

public class TypeFilterModel extends FilterModel {
	private final Collection<String> m_types;
	private final boolean m_include;
	private final Collection<String> m_leafTypes;
	
	public TypeFilterModel(boolean include, Collection<String> types, Collection<String> leafTypes) {
		this (null, include, types, leafTypes);
	}
	
	public TypeFilterModel(ComponentTreeModel model, boolean include, Collection<String> types, Collection<String> leafTypes) {
		super(model);
		m_include = include;
		m_types = types;
		m_leafTypes = leafTypes;
	}
	
	@Override
	public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
		// For a leaf child, the leaf list takes precedence when it is set. If the leaf list is
		// null, leaves fall through to the general list. With both lists null, the decision goes
		// to the wrapped filter or defaults to keeping the child.
		if (m_leafTypes != null && isLeafComponent(child)) {
			return isValidType(m_leafTypes, child);
		} else if (m_types != null){
			return isValidType(m_types, child);
		} else if (getModel() instanceof FilterModel){
			return ((FilterModel) getModel()).validFilteredChild(parent, child);
		} else {
			return true;
		}
	}
	
	@Override
	public IComponentNode getRootComponent() {
		IComponentNode root = getModel().getRootComponent();
		// Only the general list is checked here, not the leaf list. If the root fails the check,
		// no root is returned.
		if (m_types != null) {
			if (isValidType(m_types, root)) {
				return root;
			} else { // The root of the model did not match the type.
				return null;
			}
		}
		return root;
	}
	
	/**
	 * For example, with include false and types {"A"}, a node of type "A" yields false and is
	 * hidden, while any other type is kept.
	 */
	private boolean isValidType(Collection<String> types, IComponentNode node) {
		boolean contains = types.contains(node.getType());
		if (m_include) {
			return contains;
		} else {
			return !contains;
		}
	}
}
