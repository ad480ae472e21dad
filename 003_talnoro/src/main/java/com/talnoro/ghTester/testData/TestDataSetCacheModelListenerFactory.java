/*
 * Supplies a listener that, when an item of the Test Data Sets template group is changed or
 * removed in the application model, expires the entry keyed by that item's ID in the project's
 * test data set cache.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

public class TestDataSetCacheModelListenerFactory implements IApplicationModelListenerFactory {

	@Override
	public IApplicationModelListener newInstance(IApplicationModel am, final Project project) {
		// The listener captures project, so it expires entries only in the cache of the project it
		// was created for.
		return new IApplicationModelListener() {
			@Override
			public void applicationItemEvent(ApplicationModelEvent event) {
				// Expire any cached test data set for the item of the application change event
				project.getTestDataSetCache().expire(event.getItem().getID());
			}
		};
	}

	@Override
	public Collection<String> supportedItems() {
		// Limits the listener to items whose template belongs to this group; together with
		// supportedEvents this decides which events reach applicationItemEvent.
		return EditableResourceManager.INSTANCE.getTemplateIDsOfGroup("Test Data Sets");
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		return EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED);
	}

}
