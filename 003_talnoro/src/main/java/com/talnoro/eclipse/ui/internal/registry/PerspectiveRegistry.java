/*
 * Looks up perspectives in one static map shared by every instance, keyed by descriptor and kept
 * in insertion order, whose value tells whether the editor area shows. Each read locks the map
 * itself, because walking a synchronized map's key set is safe only while its lock is held.
 * isShowEditorArea first finds the descriptor by ID, then reads its flag.
 */
package com.talnoro.eclipse.ui.internal.registry;

import com.talnoro.eclipse.ui.IPerspectiveDescriptor;
import com.talnoro.eclipse.ui.IPerspectiveRegistry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The perspectives that PerspectiveLoader registered, in the order of registration, each with
 * whether it shows the editors.
 */
public class PerspectiveRegistry implements IPerspectiveRegistry {

	public static final Map<PerspectiveDescriptor, Boolean> s_descriptorList = Collections.synchronizedMap(new LinkedHashMap<PerspectiveDescriptor, Boolean>());

	@Override
	public IPerspectiveDescriptor findPerspectiveWithId(final String perspectiveId) {
		// Without this lock, a registration made during the loop could throw
		// ConcurrentModificationException.
		synchronized (s_descriptorList) {
			for (final PerspectiveDescriptor descriptor : s_descriptorList.keySet()) {
				if (descriptor.getId().equals(perspectiveId)) {
					return descriptor;
				}
			}
		}
		// Reached when no descriptor has the ID, including a null ID.
		return null;
	}

	@Override
	public IPerspectiveDescriptor[] getPerspectives() {
		synchronized (s_descriptorList) {
			// Built under the lock, so the array is a snapshot that later registrations do not
			// change.
			return s_descriptorList.keySet().toArray(new IPerspectiveDescriptor[0]);
		}
	}

	@Override
	public boolean isShowEditorArea(final String perspectiveId) {
		final IPerspectiveDescriptor descriptor = findPerspectiveWithId(perspectiveId);
		// An unknown ID or a null flag both give false.
		return descriptor != null && Boolean.TRUE.equals(s_descriptorList.get(descriptor));
	}
}
