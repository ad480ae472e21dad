/*
 * Keeps a two-way index between model items that are LogicalComponents and the monitor keys they
 * contain, and updates it from model events. forward maps a container ID to its monitor keys, and
 * reverse maps each key back to the set of containers holding it. Change, rename and move events
 * rebuild a container's entries by removing and then reinserting them. getRefsOfType turns the
 * forward entries into LogFileBeanResolver objects. Event handling and queries are synchronized on
 * the registry.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.filemonitor.config.LogFileBeanResolver;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SubResourceRegistry implements IApplicationModelListener {

	public static final String REGISTRY_ID = "subresources";

	private final Map<String, Collection<String>> forward;
	private final Map<String, Collection<String>> reverse;
	private final IApplicationModel model;

	public SubResourceRegistry(IApplicationModel model) {
		this.forward = new HashMap<>();
		this.reverse = new HashMap<>();
		this.model = model;
	}

	@Override
	public synchronized void applicationItemEvent(ApplicationModelEvent event) {
		// The event's resource is deserialised for every event type, removals included, before the
		// switch picks an action.
		Collection<String> children = getChildren(event);
		String container = event.getItem().getID();
		switch (event.getType()) {
		case ITEM_ADDED:
			storeItemInserted(container, children);
			break;
		case ITEM_REMOVED:
			storeItemRemoved(container);
			break;
		case ITEM_RENAMED:
		case ITEM_CHANGED:
		case ITEM_MOVED:
			storeItemChanged(container, children);
			break;
		default:
			break;
		}
	}

	private Collection<String> getChildren(ApplicationModelEvent event) {
		EditableResource editableResource = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
		if (editableResource instanceof LogicalComponent) {
			return ((LogicalComponent) editableResource).getMonitors().keySet();
		}
		return Collections.emptySet();
	}

	private void storeItemInserted(String container, Collection<String> children) {

		// A container with no monitors gets no forward entry, so a later removal finds nothing and
		// returns early.
		if (!children.isEmpty()) {
			forward.put(container, children);
		} else {
			return;
		}

		for (String child : children) {
			Collection<String> r = reverse.get(child);
			if (r == null) {
				r = new HashSet<>();
				reverse.put(child, r);
			}

			r.add(container);
		}
	}

	private void storeItemChanged(String container, Collection<String> children) {
		// Removing first clears reverse links to keys the container no longer holds. For example,
		// keys {a,b} changing to {b,c} drops the container from a's set, keeps it under b and adds
		// it under c.
		storeItemRemoved(container);
		storeItemInserted(container, children);
	}

	private void storeItemRemoved(String container) {
		Collection<String> children = forward.remove(container);

		if (children == null) {
			return;
		}

		for (String child : children) {
			Collection<String> r = reverse.get(child);
			if (r != null) {
				r.remove(container);
				// Empty reverse sets are dropped, so reverse holds only keys that some container
				// still references.
				if (r.isEmpty()) {
					reverse.remove(child);
				}
			}
		}
	}

	public synchronized <T> List<T> getRefsOfType(Class<T> clazz) {
		// Matches when clazz is LogFileBeanResolver or a supertype of it, such as Object. Any
		// other type yields an empty list.
		if (clazz.isAssignableFrom(LogFileBeanResolver.class)) {
			List<T> beans = new ArrayList<>();
			for (Map.Entry<String, Collection<String>> resourceId : forward.entrySet()) {
				for (String subResourceId : resourceId.getValue()) {
					// One resolver per container and key pair. For example, a container with keys
					// a and b gives two beans.
					LogFileBeanResolver logFileBeanRef = new LogFileBeanResolver(new SubResourceRef(resourceId.getKey(), subResourceId));
					logFileBeanRef.setApplicationModel(this.model);
					beans.add((T) logFileBeanRef);
				}
			}
			return Collections.unmodifiableList(beans);
		}

		return Collections.emptyList();
	}
}
