package com.talnoro.eclipse.ui.internal.registry;

import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A perspective read from its contribution: id, name, and the factory class that lays out its
 * views.
 */
public class PerspectiveDescriptor implements IPerspectiveDescriptor {

	private final String m_id;
	private final IConfigurationElement m_element;

	public PerspectiveDescriptor(final String id, final IConfigurationElement element) {
		if (id == null) {
			throw new IllegalArgumentException("A perspective needs an id"); //$NON-NLS-1$
		}
		m_id = id;
		m_element = element;
	}

	@Override
	public String getId() {
		return m_id;
	}

	@Override
	public String getLabel() {
		final String name = m_element.getAttribute("name"); //$NON-NLS-1$
		return name == null ? m_id : name;
	}

	/** @return the permission that opening the perspective needs, or null */
	public String getPermissionID() {
		return m_element.getAttribute("permissionID"); //$NON-NLS-1$
	}

	public IPerspectiveFactory createFactory() throws CoreException {
		return (IPerspectiveFactory) m_element.createExecutableExtension("class"); //$NON-NLS-1$
	}

	/** @return a new layout, filled by the perspective's factory */
	public PageLayout createPageLayout() throws CoreException {
		final PageLayout layout = new PageLayout();
		createFactory().createInitialLayout(layout);
		return layout;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof PerspectiveDescriptor && ((PerspectiveDescriptor) o).m_id.equals(m_id);
	}

	@Override
	public int hashCode() {
		return m_id.hashCode();
	}

	@Override
	public String toString() {
		return m_id;
	}
}
