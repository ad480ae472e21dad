/*
 * Tree node holding a name, a non-null ID, a resource type, a node type, a parent link, a child
 * list and a checked flag. Children are sorted lazily: adding a child or renaming one marks the
 * parent's sortDirty flag, and the next getChildren call sorts the list in place, first by
 * resource type and then by name ignoring case. Equality and hash codes use only the ID, so nodes
 * with the same ID are equal whatever their name or position.
 */
package com.talnoro.ghTester.component.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A default implementation of {@link IComponentNode}.
 *
 */
public class DefaultComponentNode implements IComponentNode {
	private final String m_id;
	private final ComponentNodeType m_type;
	private String m_name;
	/**
	 * Typed as this class so that setName can set the parent's sortDirty flag; setParent casts, so
	 * a parent of any other IComponentNode type throws ClassCastException.
	 */
	private DefaultComponentNode m_parent;
	private final List<IComponentNode> m_children = new ArrayList<IComponentNode>();
	private final String m_resourceType;
	
	private volatile boolean sortDirty = false;
	private boolean m_checked;
	
	public DefaultComponentNode(final String name, final String id, final String resourceType, final ComponentNodeType type) {
		if(id == null){
			throw new IllegalArgumentException("id MUST not be null");
		}
		this.m_name = name;
		this.m_id = id;
		this.m_resourceType = resourceType;
		this.m_type = type;
	}
	
	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public void setName(final String name) {
		// An unchanged name does not mark the parent dirty. m_name must be non-null here because
		// equals is called on it.
		if(!m_name.equals(name)){
			m_name = name;
			if(m_parent != null){
				m_parent.sortDirty = true;
			}
		}
	}
	
	@Override
	public String getID() {
		return m_id;
	}
	
	@Override
	public String getType() {
		return m_resourceType;
	}
	
	@Override
	public ComponentNodeType getComponentNodeType() {
		return m_type;
	}

	@Override
	public IComponentNode getParent() {
		return m_parent;
	}
	
	@Override
	public void setParent(final IComponentNode parent) {
		m_parent = (DefaultComponentNode) parent;
	}
	
	@Override
	public void addChild(final IComponentNode node) {
		sortDirty = true;
		m_children.add(node);
		node.setParent(this);
	}
	
	@Override
	public void removeChild(final IComponentNode node) {
		// Removing a child keeps the remaining order, so sortDirty is not set.
		node.setParent(null);
		m_children.remove(node);
	}
	
	@Override
	public List<IComponentNode> getChildren() {
		if (sortDirty) {
			sortDirty = false;
			// The sort happens in place, and the internal list itself is returned, not a copy.
			Collections.sort(m_children);
		}
		return m_children;
	}
	
	@Override
	public int compareTo(final IComponentNode o) {
		// sort by resource type first
		final int typeCompare = getType().compareTo(o.getType());
		// Type "a" sorts before type "b" whatever the names. With equal types, "apple" sorts
		// before "Banana" because case is ignored.
		if (typeCompare != 0) {
			return typeCompare;
		}
		
		// then alphabetically ignoring case
		return getName().compareToIgnoreCase(o.getName());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(m_name);
		// A node named "Foo" of node type VirtualFolder and resource type "bar" prints as
		// "Foo(VirtualFolder) - bar".
		b.append(new StringBuilder("(").append(m_type).append(")").append(" - ").append(m_resourceType).toString());
		return b.toString();
	}
	
	@Override
	public int hashCode() {
		// Hashing only the ID keeps the hash code consistent with equals.
		return m_id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The check requires the exact same class, so an instance of a subclass is never equal to
		// this one.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DefaultComponentNode other = (DefaultComponentNode) obj;
		if (!m_id.equals(other.m_id)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isChecked() {
		return m_checked;
	}

	@Override
	public void setChecked(boolean checked) {
		m_checked = checked;
	}
}
