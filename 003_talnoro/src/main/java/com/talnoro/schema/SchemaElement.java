package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An element of a schema: a definition, a root, a field of a definition (an {@link AssocDef}), a
 * scalar, or one of the lists that hold them. Each has an ID, a name, a meta type, properties and
 * ordered children.
 *
 * @param <C> the kind of the children
 */
public class SchemaElement<C extends SchemaElement<?>> {

	private String m_id;
	private String m_name;
	private String m_metaType;
	private String m_namespace;
	private boolean m_nameFixed;
	private boolean m_idFixed;
	private int m_minChild;
	private int m_maxChild = -1;
	private SchemaElement<?> m_parent;
	private final Set<C> m_children = new LinkedHashSet<C>();
	private final List<SchemaProperty> m_properties = new ArrayList<SchemaProperty>();

	public String getID() {
		return m_id;
	}

	public void setID(final String id) {
		m_id = id;
	}

	public String getName() {
		return m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	/** @return the XML namespace of the element, or null */
	public String getNamespace() {
		return m_namespace;
	}

	public void setNamespace(final String namespace) {
		m_namespace = namespace;
	}

	public String getMetaType() {
		return m_metaType;
	}

	public void setMetaType(final String metaType) {
		m_metaType = metaType;
	}

	public boolean isNameFixed() {
		return m_nameFixed;
	}

	public void setNameFixed(final boolean nameFixed) {
		m_nameFixed = nameFixed;
	}

	public boolean isIDFixed() {
		return m_idFixed;
	}

	public void setIDFixed(final boolean idFixed) {
		m_idFixed = idFixed;
	}

	/** @return the element that holds this one, or null */
	public SchemaElement<?> getParent() {
		return m_parent;
	}

	/** @return the schema that holds this element, or null */
	public Schema getSchema() {
		SchemaElement<?> e = this;
		while (e != null && !(e instanceof Schema)) {
			e = e.m_parent;
		}
		return (Schema) e;
	}

	public int getMinChild() {
		return m_minChild;
	}

	public void setMinChild(final int minChild) {
		m_minChild = minChild;
	}

	/** @return the most children allowed, -1 for no limit */
	public int getMaxChild() {
		return m_maxChild;
	}

	public void setMaxChild(final int maxChild) {
		m_maxChild = maxChild;
	}

	public void addChild(final C child) {
		m_children.add(child);
		((SchemaElement<?>) child).m_parent = this;
	}

	public boolean removeChild(final C child) {
		return m_children.remove(child);
	}

	/** @return the children, in the order they were added, read-only */
	public Set<C> getChildrenRO() {
		return Collections.unmodifiableSet(m_children);
	}

	public int getChildCount() {
		return m_children.size();
	}

	/** @return the child at that position, or null */
	public C getChild(final int index) {
		if (index < 0 || index >= m_children.size()) {
			return null;
		}
		int i = 0;
		for (final C child : m_children) {
			if (i++ == index) {
				return child;
			}
		}
		return null;
	}

	/** @return the first child with that ID, else the first with that name, or null */
	public C getChild(final String idOrName) {
		if (idOrName == null) {
			return null;
		}
		for (final C child : m_children) {
			if (idOrName.equals(child.getID())) {
				return child;
			}
		}
		for (final C child : m_children) {
			if (idOrName.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public List<SchemaProperty> getProperties() {
		return m_properties;
	}

	public void addProperty(final SchemaProperty property) {
		m_properties.add(property);
	}

	/** @return the value of the first property with that name, or null */
	public String getProperty(final String name) {
		for (final SchemaProperty property : m_properties) {
			if (property.getName().equals(name)) {
				return property.getValue();
			}
		}
		return null;
	}

	public void setProperty(final String name, final String value) {
		m_properties.removeIf(p -> p.getName().equals(name));
		m_properties.add(new SchemaProperty(name, value));
	}

	@Override
	public String toString() {
		return m_name != null ? m_name : m_id;
	}
}
