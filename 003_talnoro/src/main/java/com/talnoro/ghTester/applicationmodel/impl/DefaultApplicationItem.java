/*
 * Models a node in a tree of application items. It holds an id, a type, a display name, a source
 * file and two flags. addChild and removeChild keep each child's parent link in step with the
 * parent's child set, so a child is listed under one parent at a time. Equality and hashing use
 * only the id and type, which decides how the child set treats duplicates.
 */
package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Models a single item within an application structure.
 */
public class DefaultApplicationItem implements IApplicationItem {
    /**
     * Null until a name is set, either directly or through a NameProvider.
     */
    private String m_name = null;
    private final String m_id;
    private final String m_type;
    private IApplicationItem m_parent;
    /**
     * A HashSet using this class's equals and hashCode, so a second child with the same id and
     * type as an existing one is not added, and the existing entry stays.
     */
    private final Set<IApplicationItem> m_children = new HashSet<>();
    private IFile m_file;
	private boolean m_preemptive = false;
    private boolean m_fireCreated = false;

    public DefaultApplicationItem(final String id, final String type) {
        // The id is required because equality and hashing depend on it.
        if (id == null) {
            throw new IllegalArgumentException("id MUST not be null");
        }

        m_id = id;
        m_type = type;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setName(final String name) {
        m_name = name;
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public String getType() {
        return m_type;
    }

    @Override
    public IApplicationItem getParent() {
        return m_parent;
    }

    protected void setParent(final IApplicationItem parent) {
        m_parent = parent;
    }

    @Override
    public Set<IApplicationItem> getChildren() {
        // The live set is returned, so changes made through it bypass addChild and removeChild and
        // do not update the children's parent links.
        return m_children;
    }

    @Override
    public void addChild(final IApplicationItem child) {
        // The child is detached from its current parent first so it never sits in two child sets.
        // The child must be a DefaultApplicationItem, because its parent link is set through a
        // cast after it is added.
        final IApplicationItem parent = child.getParent();
        if (parent != null) {
            parent.removeChild(child);
        }
        m_children.add(child);
        ((DefaultApplicationItem) child).setParent(this);
    }

    @Override
    public void removeChild(final IApplicationItem child) {
        // Clears the child's parent link even if the child was not in this set, and needs the same
        // cast as addChild.
        m_children.remove(child);
        ((DefaultApplicationItem) child).setParent(null);
    }

    /**
     * @see IApplicationItem#getDisplayPath()
     */
    @Override
    public String getDisplayPath() {
        return ApplicationModelPathUtils.getDisplayPathForItem(this);
    }

    /**
     * This is the resource file from which this resource was created. It may
     * be null.
     */
    public IFile getFile() {
        return m_file;
    }

    /**
     * This is the resource file from which this resource was created.
     *
     * @param file
     */
    public void setFile(final IFile file) {
        m_file = file;
    }

	public boolean isPreemptive() {
		return m_preemptive;
	}

	public void setPreemptive(final boolean preemptive) {
		m_preemptive = preemptive;
	}

    @Override
    public String toString() {
        // Gives the id followed by the file, which prints as "null" when no file is set.
        return (new StringBuilder(this.getID())).append(" ").append(this.getFile()).toString();
    }

    public void setName(final ProjectAdaptor.NameProvider name) {
        // The provider sees the parent as it is at call time, so the item should be attached to
        // its parent before this is called.
        this.setName(name.get(m_parent, getType()));
    }

    /**
     * @return the fireCreated
     */
    public boolean fireCreated() {
        return m_fireCreated;
    }

    /**
     * @param fireCreated the fireCreated to set
     */
    public void setFireCreated(final boolean fireCreated) {
        m_fireCreated = fireCreated;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal items hash alike. For example,
        // type null gives 31 * (31 + id.hashCode()).
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_id == null) ? 0 : m_id.hashCode());
        result = prime * result + ((m_type == null) ? 0 : m_type.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any IApplicationItem implementation can compare equal, through its getID and getType.
        // Name, parent, file and flags are ignored.
        if (!(obj instanceof IApplicationItem)) {
            return false;
        }
        final IApplicationItem other=(IApplicationItem)obj;
        if (m_id == null) {
            if (other.getID() != null) {
                return false;
            }
        } else if (!m_id.equals(other.getID())) {
            return false;
        }
        if (m_type == null) {
            if (other.getType() != null) {
                return false;
            }
        } else if (!m_type.equals(other.getType())) {
            return false;
        }
        return true;
    }

}
