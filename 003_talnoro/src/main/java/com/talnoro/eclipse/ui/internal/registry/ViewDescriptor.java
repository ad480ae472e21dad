package com.talnoro.eclipse.ui.internal.registry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/** A view read from its contribution: id, name, and the class of the view part. */
public class ViewDescriptor {

	private final String m_id;
	private final IConfigurationElement m_element;

	public ViewDescriptor(final String id, final IConfigurationElement element) {
		if (id == null) {
			throw new IllegalArgumentException("A view needs an id"); //$NON-NLS-1$
		}
		m_id = id;
		m_element = element;
	}

	public String getId() {
		return m_id;
	}

	public String getLabel() {
		final String name = m_element.getAttribute("name"); //$NON-NLS-1$
		return name == null ? m_id : name;
	}

	/** @return a new instance of the view's class */
	public Object createView() throws CoreException {
		return m_element.createExecutableExtension("class"); //$NON-NLS-1$
	}
}
