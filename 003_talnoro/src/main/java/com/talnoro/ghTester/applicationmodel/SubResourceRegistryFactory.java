/*
 * Creates SubResourceRegistry listeners and states which events and item types they should
 * receive. The event set covers item addition, removal, rename, change and move, leaving out the
 * batch markers. The item filter lists the types of registered EditableResource factories that are
 * themselves LogicalComponents.
 */
package com.talnoro.ghTester.applicationmodel;

import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED;
import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED;
import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED;
import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED;
import static com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.GeneralUtils;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;

public class SubResourceRegistryFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel model, Project project) {
		// Each call builds a new, empty registry. The project argument is not used.
		return new SubResourceRegistry(model);
	}

	@Override
	public EnumSet<ApplicationModelEventType> supportedEvents() {
		// Matches the event types handled in SubResourceRegistry's switch, so no delivered event
		// falls to its default branch.
		return EnumSet.of(ITEM_ADDED, ITEM_REMOVED, ITEM_RENAMED, ITEM_CHANGED, ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		Collection<String> types = new HashSet<>();
		// Recomputed on each call from the manager's current factories. Duplicate types collapse
		// into one entry in the set.
		for (EditableResourceFactory factory : EditableResourceManager.getInstance().getFactories()) {
			if (factory instanceof LogicalComponent) {
				types.add(factory.getType());
			}
		}
		return GeneralUtils.unmodifiable(types);
	}

}
