/*
 * Builds the save wizard for the events selected in an event viewer panel. The constructor runs
 * initialiseContext and then checkEvents inside a progress dialog job. That job fills the shared
 * WizardContext with the project, the selected events wrapped as RecordingStudioWizardItem
 * objects, the supported resource and add-to types, grouping, field types and mapping models. Any
 * throwable from the job is rethrown as a GHException, and a failed event check stops construction
 * with the first fault message. The customizer then adjusts the context and may pick the first
 * panel, which defaults to the resource type panel; dispose releases the context along with the
 * wizard.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardContributionProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.FieldTypeStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.fieldtype.RuleCacheFieldTypeStore;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class RecordingStudioWizard extends Wizard {
	
	/**
	 * Panels the wizard can show; the constructor passes a constant's name to the panel provider's
	 * createNewPanel, so these names serve as panel keys.
	 */
	public enum WizardPanels {
		RESOURCE_TYPE_PANEL,
		OPERATION_ASSIGNMENT_PANEL,
		PARENT_ASSIGNMENT_PANEL,
		GROUPING_ASSIGNMENT_PANEL,
		DATA_STORAGE_PANEL,
		DATA_MODEL_MAPPING_PANEL,
		TDS_MAPPING_PANEL,
		HEADER_TRANSFORM_PANEL,
		JDBC_TDS_PANEL,
		SUMMARY_PANEL;
	};
	
	public RecordingStudioWizard(final Project project,
			final EventViewerPanel eventViewerPanel, final MessageModificationsStore store,
			final SaveWizardAction.SaveWizardActionCustomizer customizer) throws GHException {
		
		this.setGuideAccessibleRootName("savewizard");
		final List<String> faults = new ArrayList<String>();
		
		ProgressDialog dlg = new ProgressDialog(eventViewerPanel, 
				new JobInfo(GHMessages.RecordingStudioWizard_startingSaveWizard1, 
						GHMessages.RecordingStudioWizard_startingSaveWizard2, 
						GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/columninsert.gif"))); //$NON-NLS-1$
		// A one-element array lets the anonymous Job record a failure that the constructor can
		// read after invokeAndWait returns, since a captured local variable cannot be reassigned.
		final Throwable[] throwable = new Throwable[1];
		
		dlg.invokeAndWait(new Job(GHMessages.RecordingStudioWizard_startingSaveWizard3) {			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(GHMessages.RecordingStudioWizard_startingSaveWizard4, 100);
					
					// All 100 units of the task go to context initialisation. checkEvents reads
					// the events that initialiseContext stores, so these two calls must stay in
					// this order.
					initialiseContext(project, eventViewerPanel, store, new SubProgressMonitor(monitor, 100));
					
					checkEvents(project, faults);
				} catch (Throwable e) {
					throwable[0] = e;
				} finally {
					monitor.done();
				}
				
				return Status.OK_STATUS;
			}
		});
		
		// Rethrows with the original message and cause, so construction stops before any panel is
		// created.
		if (throwable[0] != null) {
			throw new GHException(throwable[0].getMessage(), throwable[0]);
		}
		
		final WizardContext context = getWizardContext();
		context.setWizardPanelProvider(new RecordingStudioWizardPanelProvider());
		// The customizer runs after the panel provider is set and the context is filled, so it can
		// read or overwrite any attribute stored during initialisation.
		customizer.apply(context);
		
		WizardPanels defaultStartingPanel = customizer.getStartPanel();
		WizardPanels start = defaultStartingPanel == null ? WizardPanels.RESOURCE_TYPE_PANEL : defaultStartingPanel;
		
		// Only the first fault is reported; checkEvents returns at its first fault, so the list
		// holds at most one entry.
		if (faults.size() > 0) {
			throw new GHException(MessageFormat.format(GHMessages.RecordingStudioWizard_eventSelectionContainsAMessage, faults.get(0)));
		}

		// The first panel is created from the chosen constant's name, and the name of
		// SUMMARY_PANEL is passed alongside it.
		start(context.getWizardPanelProvider().createNewPanel(start.name()),
				WizardPanels.SUMMARY_PANEL.name());
	}
	
	@Override
	protected void dispose() {
		super.dispose();
		
		WizardContext wizardContext = getWizardContext();
		// The context is disposed only after the base wizard's own cleanup has run.
		wizardContext.dispose();
	}

	/**
	 * Expects EVENTS_PROPERTY to have been set by initialiseContext. Adds one message and returns
	 * at the first event whose monitor id is blank or missing from the application model. Each
	 * distinct monitor id is looked up once: for sources a, a, b only a and b are checked.
	 */
	protected void checkEvents(Project project,
			List<? super String> faults) {
		Collection<RecordingStudioWizardItem> events = (Collection<RecordingStudioWizardItem>) getWizardContext().getAttribute(RecordingStudioWizardConstants.EVENTS_PROPERTY);
		Set<String> opIds = new HashSet<String>();
		
		for(RecordingStudioWizardItem event: events) {
			String opId = event.getSource();
			if (StringUtils.isBlank(opId)) {
				faults.add(GHMessages.RecordingStudioWizard_thatHasNoMonitor);
				return;
			}
			if (!opIds.add(opId)) {
				continue;
			}
			if (project.getApplicationModel().getItem(opId) == null) {
				faults.add(GHMessages.RecordingStudioWizard_whoseMonitor);
				return;
			}
		}
		
	}
	
	
	
	private void initialiseContext(Project project,
			final EventViewerPanel eventViewerPanel, MessageModificationsStore store,
			IProgressMonitor progressMonitor) {
		
		WizardContext context = getWizardContext();
		
		// Wraps the caller's store in a new MessageModificationsStore; from here on the parameter
		// refers to that new instance, which is the one stored in the context and used to filter
		// events.
		store = new MessageModificationsStore(store);
		context.setAttribute(RecordingStudioWizardConstants.MODIFICATION_STORE_PROPERTY, store);
		
		// The project's recordable resolver is wrapped in a cached resolver, and panels share it
		// through the context.
		context.setAttribute(RecordingStudioWizardConstants.RECORDABLE_RESOLVER_PROPERTY, ResolverFactory.createCachedResolver(ResolverFactory.createRecordableResolver(project)));

		ContextMatchEditor filter = new ContextMatchEditor(context);
		context.setAttribute(RecordingStudioWizardConstants.EVENTLIST_FILTER_PROPERTY, filter);
		context.setAttribute(RecordingStudioWizardConstants.EVENT_TIME_PROVIDER_PROPERTY, eventViewerPanel.getTimeProvider());
		
		// Events come from the panel's current selection and are filtered by the
		// ContextMatchEditor stored just above, so the filter must exist before this call.
		Collection<RecordingStudioWizardItem> items = RecordingStudioWizardUtils.createFilteredEvents(
				Arrays.asList(eventViewerPanel.getSelection()), project, store, eventViewerPanel.getTimeProvider(), filter);
		Set<ResourceType> types = createSupportedResourceTypeSet(items, project);
		// The set must be stored before createSupportedAddToTypeSet, which reads it back from the
		// context and may remove EXISTING from that same instance.
		context.setAttribute(RecordingStudioWizardConstants.SUPPORTED_RESOURCE_TYPES_PROPERTY, types);
		
		if (((Set<?>)context.getAttribute(RecordingStudioWizardConstants.SUPPORTED_RESOURCE_TYPES_PROPERTY)).contains(ResourceType.EXISTING)){
			// Add-to types are computed only when EXISTING is offered; otherwise the attribute is
			// never set.
			Set<AddToType> addToTypes = createSupportedAddToTypeSet(items, project, context);
			context.setAttribute(RecordingStudioWizardConstants.SUPPORTED_ADD_TO_TYPES_PROPERTY, addToTypes);
		}
		
		FieldTypeStore fieldTypeRegistry = new FieldTypeStore(new RuleCacheFieldTypeStore());
		GroupingController groupController = new GroupingController(fieldTypeRegistry, items, progressMonitor);
		// Groups are ordered by event index before the controller is stored in the context.
		groupController.sortGroups(GroupingController.EVENT_INDEX_ORDER);
		
		context.setAttribute(RecordingStudioWizardConstants.PROJECT_PROPERTY, project);
		context.setAttribute(RecordingStudioWizardConstants.EVENT_VIEWER_PROPERTY, eventViewerPanel);
		context.setAttribute(RecordingStudioWizardConstants.EVENTS_PROPERTY, items);
		context.setAttribute(RecordingStudioWizardConstants.TAG_DATA_STORE_PROPERTY, eventViewerPanel.createTagSupport(project).createTagDataStore());
		context.setAttribute(RecordingStudioWizardConstants.FIELD_TYPE_REGISTRY, fieldTypeRegistry);
		context.setAttribute(RecordingStudioWizardConstants.GROUPING_CONTROLLER, groupController);
		// The same set instance is passed in, so a removal of EXISTING by
		// createSupportedAddToTypeSet is already reflected in the default chosen here.
		ResourceType defaultResourceType = getDefaultResourceType(types);
		context.setAttribute(RecordingStudioWizardConstants.RESOURCE_TYPE_PROPERTY, defaultResourceType);
		context.setAttribute(RecordingStudioWizardConstants.SELECT_PARENTS_INDIVIDUALLY_PROPERTY, Boolean.FALSE);
		// Computed from the context only after the project, events and resource type have been
		// stored.
		context.setAttribute(RecordingStudioWizardConstants.PARENT_ID_PROPERTY, RecordingStudioWizardUtils.getDefaultParentIdFromMonitorId(context));
		context.setAttribute(RecordingStudioWizardConstants.DEFAULT_MAPPINGS_PROPERTY, PathNameMappings.createFromEventFields(eventViewerPanel.getEventFields()));
		
		// The TDS mapping and data model steps run last, once every attribute above is in place;
		// loadEntityModel runs before createTransactionsWithoutPanels.
		TestDataSetMappingWizardPanel.initialiseTDSMappingModel(context);
		
		DataModelMappingPanel.loadEntityModel(context);
		context.setAttribute(RecordingStudioWizardConstants.TRANSACTION_TEMPLATES_PROVIDER_PROPERTY, DataModelMappingPanel.createTransactionsWithoutPanels(context));
	}

	/**
	 * Returns the first resource type, in declaration order, that is contained in the given set,
	 * or UNIT_TEST if there is none.
	 */
	private ResourceType getDefaultResourceType(Set<ResourceType> types) {
		for (ResourceType type : ResourceType.values()) {
			if (types.contains(type)) {
				return type;
			}
		}
		return ResourceType.UNIT_TEST;
	}
	
	/**
	 * Returns the union of resource types over each distinct source. For a source that resolves to
	 * a Recordable, every MEP type index yields a test endpoint, and that endpoint's transport id
	 * contributes the types its factory supports. Sources that do not resolve add nothing, and no
	 * items give an empty set.
	 */
	private static Set<ResourceType> createSupportedResourceTypeSet(Iterable<RecordingStudioWizardItem> items, Project project) {
		// Put them all in a set
		EnumSet<ResourceType> types = EnumSet.noneOf(ResourceType.class);
		// keeps a record of the sources (recordable ids) that have already been processed
		Set<String> processedSources = new HashSet<String>();
		
		for(RecordingStudioWizardItem item : items) {
			if (processedSources.add(item.getSource())) {
				Recordable eventSource = (Recordable) project.getApplicationModel().getEditableResource(item.getSource());
				if (eventSource != null) {
					MEPProperties p = eventSource.getProperties();
					for (int i = 0; i < p.getMEPType().size(); i++){
						MEPProperties.EndpointGetter endpoint = p.getTestEndpointGetter(i);
						addResourceTypes(types, project, endpoint.getTransportID());
					}
				}
			}
		}
		
		return types;
	}
	
	/**
	 * Sorts items into database and messaging events. Only messaging gives STUB, only database
	 * gives TEST, and no items give an empty set. Both kinds give an empty set and also remove
	 * EXISTING from the stored supported resource types.
	 */
	private Set<AddToType> createSupportedAddToTypeSet(Iterable<RecordingStudioWizardItem> items, Project project, WizardContext context) {
		EnumSet<AddToType> types = EnumSet.noneOf(AddToType.class);
		
		boolean containsMessagingEvents = false;
		boolean containsDatabaseEvents = false;
		for(RecordingStudioWizardItem item : items) {
			RecordingStudioEvent event = item.getEvent();
			boolean isDatabase = event.isGHTesterActionTypeDatabaseAction();
			if (isDatabase){
				containsDatabaseEvents = true;
			} else {
				containsMessagingEvents = true;
			}
		}
		
		// if both database and messaging events are present then do not offer Existing Resource
		if (containsMessagingEvents && containsDatabaseEvents){
			// The stored value is the mutable EnumSet built by createSupportedResourceTypeSet, so
			// remove changes it in place; setAttribute then writes the same instance back.
			Set<ResourceType> types2 = (Set<ResourceType>) context.getAttribute(RecordingStudioWizardConstants.SUPPORTED_RESOURCE_TYPES_PROPERTY);
			types2.remove(ResourceType.EXISTING);
			context.setAttribute(RecordingStudioWizardConstants.SUPPORTED_RESOURCE_TYPES_PROPERTY, types2);
		} else if (containsMessagingEvents){
			types.add(AddToType.STUB);
		} else if (containsDatabaseEvents){
			types.add(AddToType.TEST);
		}
		
		return types;
	}
	
	/**
	 * Maps the logical transport id to its physical type, asks the contribution provider for that
	 * type's extension factory and adds all the types the factory supports.
	 */
	private static void addResourceTypes(EnumSet<ResourceType> types, Project project, String transportId) {
		String transportType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, transportId);
		RecordingStudioWizardExtensionFactory factory = RecordingStudioWizardContributionProvider.getFactoryForTransportType(transportType);                                          
		types.addAll(factory.getSupportedTypes());
	}
	
	/**
	 * Checks whether any item, taking only the first item of each source within a group, is of an
	 * action type that implements LinkedAction.
	 * @param project the project.
	 * @param items the items.
	 * @return true if such an item is found.
	 */
	private boolean containsUnlinkedActions(Project project, Collection<RecordingStudioWizardItem> items) {
		Set<String> linkedDefId = ActionDefinitionRegistry.getInstance().getActionDefinitionTypesThatImplement(
				project, LinkedAction.class);
		
		Map<Integer, Set<String>> groupToRecordables = new HashMap<Integer, Set<String>>();
		for(RecordingStudioWizardItem item : items) {
			Set<String> recorderables = groupToRecordables.get(item.getGroup());
			if (recorderables == null) {
				recorderables = new HashSet<String>();
				groupToRecordables.put(item.getGroup(), recorderables);
			}
			// keeps a record of the recordables (recordable ids) that have already been processed
			if (!recorderables.add(item.getSource())) {
				continue;
			}
			
			if (linkedDefId.contains(item.getType())) {
				return true;
			}
		}
		return false;
	}
}
