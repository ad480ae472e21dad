package com.talnoro.eclipse.ui.internal.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The views that ViewLoader registered, in the order of registration. */
public class ViewRegistry {

	public static final List<ViewDescriptor> s_viewDescriptorList = new CopyOnWriteArrayList<ViewDescriptor>();

	/** @return the view of that ID, or null */
	public static ViewDescriptor find(final String id) {
		for (final ViewDescriptor descriptor : s_viewDescriptorList) {
			if (descriptor.getId().equals(id)) {
				return descriptor;
			}
		}
		return null;
	}
}
