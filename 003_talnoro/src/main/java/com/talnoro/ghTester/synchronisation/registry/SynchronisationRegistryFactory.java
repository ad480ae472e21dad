/*
 * Keeps a project's sync model in step with application model events. newInstance returns a
 * listener bound to one project; for each event it looks up a sync source factory by the item's
 * type, then adds, rebuilds or removes the matching sync source. Add and change events deserialise
 * the item into an editable resource, skip it unless it passes X_isSyncable, and build a fresh
 * source through the factory. Removal needs no resource and finds the source by the item's ID.
 */
package com.talnoro.ghTester.synchronisation.registry;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;
import com.talnoro.ghTester.synchronisation.model.SynchronisationSupportManager;

import java.util.Collection;
import java.util.EnumSet;

import org.apache.commons.lang.StringUtils;

public class SynchronisationRegistryFactory implements IApplicationModelListenerFactory {

	/** Get a list of all types that are in the synchronisation registry. */
	public static Collection<String> getSyncableTypes() {
		return SynchronisationSupportManager.getInstance().getSynchronisationSourceFactoryTypes();
	}

	/**
	 * A resource is syncable when it has no serialised sync details at all, or when its sync
	 * source details are non-empty. So serialised details paired with null or empty source details
	 * exclude it.
	 */
	private static boolean X_isSyncable(EditableResource resource) {
		if (resource.getSerialisedSyncDetails() == null) {
			return true;
		}
		if (StringUtils.isNotEmpty(resource.getSyncSourceDetails())) {
			return true;
		}
		return false;
	}
	
	private static void X_doAdded(final Project project, final EditableResource resource, final SyncSourceFactory factory) {
		final SyncSource source = X_createSource(project, resource, factory);
		final SyncModel syncModel = project.getSyncModel();
		// The resource's sync source details are handed to the model together with the new source;
		// the change path does not pass them.
		syncModel.addSource(source, resource.getSyncSourceDetails());
	}
	
	private static void X_doChanged(final Project project, final EditableResource resource, final SyncSourceFactory factory) {
		final SyncSource source = X_createSource(project, resource, factory);
		final SyncModel syncModel = project.getSyncModel(); 
		// Rename, move and change all build a new source and hand it to updateSource instead of
		// altering the existing source object.
		syncModel.updateSource(source);
	}
	
	private static SyncSource X_createSource(final Project project, final EditableResource resource, final SyncSourceFactory factory) {
		Config config = new SimpleXMLConfig();
		resource.saveState(config);
		// Only the factory's result is returned.
		return factory.createSource(resource);
	}

	@Override
	public IApplicationModelListener newInstance(final IApplicationModel model, final Project project) {
		return new IApplicationModelListener() {

			private void storeItemAdded(final ApplicationModelEvent event, final SyncSourceFactory factory) {
				try {
					// A null resource means nothing is recorded for this event.
					EditableResource resource = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
					if (resource != null) {
						boolean valid = X_isSyncable(resource);
						if(valid) {
							X_doAdded(project, resource, factory);
						}
					}
				} catch (final Exception ex) {
					// Failures while deserialising or building the source are printed and not
					// rethrown, so the caller sees no exception from an add.
					ex.printStackTrace();
				}
			}
			
			private void storeItemChanged(final ApplicationModelEvent event, final SyncSourceFactory factory) {
				try {
					EditableResource resource = event.getEditableResource(ResourceDeserialisationContext.createDefaultContext());
					if (resource != null) {
						boolean valid = X_isSyncable(resource);
						if(valid) {
							X_doChanged(project, resource, factory);
						}
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
			
			
			// Removal keys the lookup on the application item's ID and does nothing when no source
			// is registered under it.
			private void storeItemRemoved(final ApplicationModelEvent event) {
				SyncModel syncModel = project.getSyncModel();
				SyncSource source = syncModel.getSource(event.getItem().getID());
				if (source != null) {
					syncModel.removeSource(source);
				}
			}
			
			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				// The factory is null for types with no registered sync source factory, and then
				// every event for that item is ignored, removals included.
				final SyncSourceFactory factory = SynchronisationSupportManager.getInstance().getSynchronisationSourceFactory(event.getItem().getType());
				
				// Keep the registry in step with the model.
				if (factory != null) {
					switch (event.getType()) {
						case ITEM_ADDED:
							storeItemAdded(event, factory);
							break;
						case ITEM_REMOVED:
							storeItemRemoved(event);
							break;
						// Rename and move fall through to the same handling as a change.
						case ITEM_RENAMED:
						case ITEM_CHANGED:
						case ITEM_MOVED:
							storeItemChanged(event, factory);
							break;
						default:
							break;
					}
				}
			}
		};
	}

	@Override
	public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
		// These are exactly the five event types the listener's switch acts on, so no supported
		// event reaches the default branch.
		return EnumSet.of(
		        ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED,
		        ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, 
		        ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED,
		        ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, 
		        ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED);
	}

	@Override
	public Collection<String> supportedItems() {
		// Restricts the listener to resource types that the support manager reports as supporting
		// synchronisation.
		return SynchronisationSupportManager.getInstance().getAllEditableResourceTypesSupportingSynchronisation();
	}

}
