package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.EditableRecordable;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorEntryFactory;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.problems.Problem;
import com.talnoro.problems.SimpleProblem;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class responsible for creating IExporter and IImporter classes used
 * when serialising monitor entries for inclusion inside a recording. The
 * monitors recorded inside a recording are those that are targeted by the
 * recording's events; consequently there can be an arbitrary subset of the
 * project's monitor model included in the recording. 
 * <p>
 * Should a recording need to find a monitor that does not exist inside its
 * project then the monitor should be created as an ad hoc monitor in the project
 * optionally with the permission of the user.
 */
public class MonitorSerialiser {
	/**
	 * Written by the exporter and read back by createAdHocMonitor as the resource name.
	 */
	private static final String MONITOR_NAME_CONFIG_STRING = "monitorName";
	
	static final String MONITOR_ID_CONFIG_STRING = "monitorId";
	static final String MONITOR_LIST_CONFIG_STRING = "monitorList";
	static final String MONITOR_CONFIG_STRING = "monitor";
	/**
	 * Key of the entry child. The exporter and importer must both use it for entries to
	 * round-trip.
	 */
	static final String MONITER_ENTRY_CONFIG_STRING = "monitorEntry";
	static final String MONITOR_ADHOC_ATTRIBUTE_STRING = "adHoc";
	
	private MonitorSerialiser() {
	}
	
	/**
	 * Creates a MonitorExporter, used to export monitor entries during a recording.
	 * <p>
	 * The resulting monitor list
	 * is exported into a config as a part of a recording. Any monitor not found in the content
	 * specified by the project is to be exported as an ad hoc monitor in the config list to allow it 
	 * to be reproduced during the reading of a recording.
	 * <p>
	 * For this reason this updater focuses around storing ad hoc monitor configs and not ad hoc monitor
	 * resources, to that account it is necessary to pass a project to this creator.
	 * 
	 */
	public static IMonitorExporter createMonitorListExporter(final Project p, final MonitorStateModel monitorStateModel) {
		if (p == null) {
			throw new IllegalArgumentException("Project must not be null");
		}
		if (monitorStateModel == null) {
			throw new IllegalArgumentException("Monitor state model must not be null");
		}
		return new MonitorListExporter(p, monitorStateModel);
	}
	
	/**
	 * Creates a MonitorStateImporter, used to import monitor entries from a recording into a recording studio.
	 * <p>
	 * Monitor entries are imported the following way:
	 * <ul>
	 *   <li>Monitor entries configured for real monitors will be imported directly into the 
	 *   supplied monitor state model
	 *   <li>Monitor entries configured for ad hoc monitors will not be imported directly into the
	 *   supplied monitor state model. These must first be used to create ad hoc monitors that can then
	 *   be added to the supplied project
	 * </ul>
	 * <p>
	 * NB: These new ad hoc monitor resources are NOT added to the project when they are loaded; they are
	 * only added when the loaded monitors are imported into a monitor state model.
	 * 
	 */
	public static IMonitorImporter createMonitorListImporter(final Project p) {
		if (p == null) {
			throw new IllegalArgumentException("Project must not be null");
		}
		return new MonitorListImporter(p);
	}
	
	/**
	 * An implementation of IMonitorExporter which takes a set of monitors and creates a
	 * representation of those monitors in a Config.
	 */
	private static class MonitorListExporter implements IMonitorExporter {
		private final Project project;
		private final MonitorStateModel monitorStateModel;
		/**
		 * Accumulates one monitor child per ID passed to addMonitors. The same ID added twice
		 * gives two children, and on import the later one replaces the earlier.
		 */
		private final SimpleXMLConfig config;

		private MonitorListExporter(final Project project, final MonitorStateModel monitorStateModel) {
			this.project = project;
			this.monitorStateModel = monitorStateModel;
			this.config = new SimpleXMLConfig(MONITOR_LIST_CONFIG_STRING);
		}
		
		@Override
		public void reset() {
			// Removes all added monitors so the exporter can be reused for another recording.
			config.clear();
		}

		@Override
		public void addMonitors(final Collection<String> monitorIDs) {
			if (monitorIDs == null) {
				return;
			}
			
			for (String monitorID : monitorIDs) {
				Config monitorConfig = new SimpleXMLConfig();
				// Order matters: the resource child is added here, before the entry child, under
				// the same monitor config.
				storeMonitor(monitorID, monitorConfig);
				storeMonitorEntry(monitorID, monitorConfig);
				config.addChild(monitorConfig);
			}
		}

		// There are a few fields constant to every monitor
		//  - MONITOR_ID -> identifies each monitor
		//  - MONITOR_ADHOC -> whether the monitor entry is ad hoc
		//  - MONITOR_NAME -> for human readability and temporary resource naming
		//
		// The saved state of the monitor resource is stored as a child so that an ad hoc
		// monitor can be rebuilt from it.
		private void storeMonitor(String monitorID, Config monitorConfig) {
			monitorConfig.setName(MONITOR_CONFIG_STRING);
			monitorConfig.set(MONITOR_ID_CONFIG_STRING, monitorID);
			
			// Get the required resource
			boolean adHoc = false;
			// The ad hoc flag comes from the state model. An ID with no entry there is recorded as
			// not ad hoc.
			MonitorEntry entry = monitorStateModel.getMonitorEntry(monitorID);
			if (entry != null) {
				adHoc = entry.isAdHoc();
			}
			monitorConfig.set(MONITOR_ADHOC_ATTRIBUTE_STRING, adHoc);
			
			EditableResource resource;
			// If this monitor is NOT custom then it relies on a predefined monitor resource
			// A custom adhoc monitor will not be found but dealt with in the else
			IApplicationItem monitorItem = project.getApplicationModel().getItem(monitorID);
			// Project items supply their real name and resource. Any other ID gets a fresh ad hoc
			// resource with that ID and the name "Unknown", so the importer can rebuild it.
			if (monitorItem != null) {
				monitorConfig.set(MONITOR_NAME_CONFIG_STRING, monitorItem.getName());
				resource = project.getApplicationModel().getEditableResource(monitorID);
			} else {
				// The monitor is a custom adhoc selection (i.e. it wasn't found in the project)
				resource = EditableResourceManager.getInstance().getFactory("adhocmonitor_resource").create(project);
				resource.setID(monitorID);
				monitorConfig.set(MONITOR_NAME_CONFIG_STRING, "Unknown");
			}
			
			Config resourceConfig = monitorConfig.createNew();
			// createAdHocMonitor reads this child back through getChild("editableResource"), so
			// the name saveState gives it must match.
			resource.saveState(resourceConfig);
			monitorConfig.addChild(resourceConfig);
		}
		
		private void storeMonitorEntry(String monitorID, Config monitorConfig) {
			MonitorEntry entry = monitorStateModel.getMonitorEntry(monitorID);
			// There is no entry so nothing to do here
			if (entry == null) {
				return;
			}
			
			// Layout is monitorEntry with a single body child. createMonitorEntryFromConfig reads
			// only the first child.
			Config entryConfig = monitorConfig.createNew(MONITER_ENTRY_CONFIG_STRING);
			Config entryBody = entryConfig.createNew();
			entry.saveState(entryBody);
			entryConfig.addChild(entryBody);
			monitorConfig.addChild(entryConfig);
		}
		
		@Override
		public void exportToStream(OutputStream os) throws IOException {
			if (os == null) {
				throw new IllegalArgumentException("The output stream to export monitors to cannot be null.");
			}
			
			config.saveToStream(os, false);
		}
		
		@Override
		public void exportToConfig(Config destination) {
			if (destination == null) {
				throw new IllegalArgumentException("Config to export monitors to cannot be null.");
			}
			
			config.copyTo(destination);
		}
	}
	
	public static class MonitorListImporter implements IMonitorImporter {
		private static final Logger logger = Logger.getLogger(MonitorListImporter.class.getName());
		private final Project project;
		/**
		 * Keyed by monitor ID, so a repeated ID keeps only the last description. HashMap iteration
		 * means import order does not follow the recorded order.
		 */
		private final Map<String, MonitorDescription> loadedMonitors = new HashMap<>();
		
		private MonitorListImporter(final Project p) {
			this.project = p;
		}

		@Override
		public void loadMonitorsFromConfig(Config config) {
			if (config == null) {
				return;
			}
			
			// There are two clear cases, either the monitor is or isn't an adHoc monitor.
			final Iterator<Config> monitorIterator = config.getChildrenCalled(MONITOR_CONFIG_STRING).iterator();
			while (monitorIterator.hasNext()) {
				Config monitorConfig = monitorIterator.next();
				MonitorDescription monitorDescription = new MonitorDescription();
				
				// A missing adHoc attribute means the monitor is treated as a real one.
				boolean adHocEntry = monitorConfig.getBoolean(MONITOR_ADHOC_ATTRIBUTE_STRING, false);
				if (adHocEntry) {
					monitorDescription.setAdhoc(true);
					restoreAdHocMonitor(monitorConfig, monitorDescription);
					
				} else /* the entry is a real monitor */ {
					restoreMonitor(monitorConfig, monitorDescription);
				}
			}
		}
		
		// The stored config resembles an AdhocMonitorResource but is not identical,
		// so it needs converting into a real one.
		private void restoreAdHocMonitor(Config monitorConfig, MonitorDescription monitorDescription) {
			String monitorId = monitorConfig.getString(MONITOR_ID_CONFIG_STRING);
			
			// If no adHoc resource exists (it is deleted or not part of this project) then we can 
			// simply use the one that is stored in the config
			if (!project.getApplicationModel().containsItem(monitorId)) {
				AdhocMonitorResource adHocMonitor = createAdHocMonitor(monitorConfig);
				monitorDescription.setAdHocMonitorResource(adHocMonitor);

				// Check if the transport exists in the project. If not, create the entry
				// with a problem attached
				String underlyingTransportID = null;
				Problem problem = null;
				// Only the first test endpoint, at index 0, is checked for a transport.
				MEPProperties.EndpointGetter underlyingTransport = adHocMonitor.getProperties().getTestEndpointGetter(0);
				if( underlyingTransport != null ) {
					underlyingTransportID = underlyingTransport.getTransportID();
				}
				// A problem is attached when there is no transport ID or when the project does not
				// contain that transport.
				if( underlyingTransportID == null || !project.getApplicationModel().containsItem(underlyingTransportID)) {
					problem = new SimpleProblem(GHMessages.MonitorListExporter_adHocMonitorNoTransportProblemMessage, Problem.WARNING, 
							GHMessages.MonitorListExporter_adHocMonitorNoTransportProblemSource, null);
				}
				
				MonitorEntry newEntry = createDisabledAdHocMonitorEntry(adHocMonitor, problem);
				monitorDescription.setMonitorEntry(newEntry);
				loadedMonitors.put(adHocMonitor.getID(), monitorDescription);
			} else {
				// FIXME: Check that the configuration of the existing monitor matches what is saved in the XML
				
				// The monitor entry needs to then be created
				Config entryConfig = monitorConfig.getChild(MONITER_ENTRY_CONFIG_STRING);
				// When the monitor exists in the project but no entry child was stored, nothing is
				// recorded for it. This differs from restoreMonitor, which still stores the
				// description.
				if (entryConfig != null) {
					MonitorEntry newEntry = createMonitorEntryFromConfig(entryConfig);

					monitorDescription.setMonitorEntry(newEntry);
					loadedMonitors.put(monitorId, monitorDescription);
				}
			}
		}
		
		private void restoreMonitor(Config monitorConfig, MonitorDescription monitorDescription) {
			String monitorId = monitorConfig.getString(MONITOR_ID_CONFIG_STRING);
			
			// We check here that our monitor still exists in the context of the current project
			if (!project.getApplicationModel().containsItem(monitorId)) {
				AdhocMonitorResource adHocMonitor = createAdHocMonitor(monitorConfig);

				Problem problem = new SimpleProblem(GHMessages.MonitorListExporter_monitorTransportNotFoundProblemMessage, Problem.WARNING, 
						GHMessages.MonitorListExporter_monitorTransportNotFoundProblemSource, null);
				
				// Set an adhoc monitor resource for this monitor
				// The reason for this is that if the monitor is deleted from the project we can create an adhoc one to take its place.
				monitorDescription.setAdhoc(true);
				monitorDescription.setAdHocMonitorResource(adHocMonitor);				
				
				MonitorEntry newEntry = createDisabledAdHocMonitorEntry(adHocMonitor, problem);
				monitorDescription.setMonitorEntry(newEntry);
				loadedMonitors.put(adHocMonitor.getID(), monitorDescription);
			} else {
				// FIXME: Check that the configuration of the existing monitor matches what is saved in the XML
				
				// The monitor entry will be under a child of the monitor config
				Config entryConfig = monitorConfig.getChild(MONITER_ENTRY_CONFIG_STRING);
				if (entryConfig != null) {
					MonitorEntry newEntry = createMonitorEntryFromConfig(entryConfig);
					monitorDescription.setMonitorEntry(newEntry);
				}
				
				// The description is stored even without a monitor entry
				loadedMonitors.put(monitorId, monitorDescription);
			}
		}
		
		private MonitorEntry createMonitorEntryFromConfig(Config entryConfig) {
			MonitorEntryFactory entryFactory = new MonitorEntryFactory(project.getEditableResourcePropertyCache());
			// The entry body is the first child of the entry config
			Iterator<Config> entryIt = entryConfig.getChildren().iterator();
			Config entry = null;
			if (entryIt.hasNext()) {
				entry = entryIt.next();
			}
			if (entry != null) {
				return entryFactory.create(entry);
			}
			return null;
		}
		
		private MonitorEntry createDisabledAdHocMonitorEntry(AdhocMonitorResource adHocMonitor, Problem problem) {
			MonitorEntryFactory entryFactory = new MonitorEntryFactory(project.getEditableResourcePropertyCache());
			// The new entry is built from the resource ID alone; no stored entry state is applied.
			MonitorEntry newEntry = entryFactory.create(adHocMonitor.getID(), false, true);
			if (problem != null) {
				newEntry.getProblems().addProblem(problem);
			}

			return newEntry;
		}
		
		private AdhocMonitorResource createAdHocMonitor(Config monitorConfig) {
			String monitorId = monitorConfig.getString(MONITOR_ID_CONFIG_STRING);
			EditableResourceManager resourceManager = EditableResourceManager.getInstance();
			AdhocMonitorResource adhocMonitor = (AdhocMonitorResource) resourceManager.getFactory("adhocmonitor_resource").create(project);
			adhocMonitor.setID(monitorId);
			// The name is "Unknown" for monitors the exporter could not find in its project.
			adhocMonitor.setName(monitorConfig.getString(MONITOR_NAME_CONFIG_STRING));
			
			Config resourceConfig = monitorConfig.getChild("editableResource");
			EditableResource resource = resourceManager.create(project, resourceConfig, ResourceDeserialisationContext.createDefaultContext());
			if (resource instanceof EditableRecordable) {
				EditableRecordable recordable = (EditableRecordable) resource;
				
				// An infrastructure component supplies only its physical infrastructure type.
				// Other recordables supply their properties, and only when those are non-null. The
				// colour is copied in both cases.
				if (!"infrastructure_component_resource".equals(resource.getType())) {
					if (recordable.getProperties() != null) {
						adhocMonitor.setProperties(recordable.getProperties());
					}
				} else {
					adhocMonitor.setInfrastructureType(((InfrastructureComponentDefinition) resource).getPhysicalInfrastructureType());
				}
				
				adhocMonitor.setColorString(recordable.getColorString());
			}
			
			return adhocMonitor;
		}

		@Override
		public void importLoadedMonitorsIntoModel(MonitorStateModel destinationModel, final boolean createNewMonitors) {
			Iterator<Map.Entry<String, MonitorDescription>> it = loadedMonitors.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, MonitorDescription> entry = it.next();
				String monitorID = entry.getKey();
				MonitorDescription description = entry.getValue();

				if (description.isAdhoc()) {
					importAdhocMonitor(monitorID, description, destinationModel, createNewMonitors);
				} else {
					MonitorEntry monitorEntry = description.getMonitorEntry();
					addMonitorToTable(monitorEntry, monitorID, destinationModel);
				}
			}
		}
		
		private void importAdhocMonitor(String monitorId, MonitorDescription description, MonitorStateModel destinationModel, boolean createNewMonitors) {
			// Get / create the adhoc monitor resource
			AdhocMonitorResource adhocMonitorResource = description.getAdHocMonitorResource();
			// The resource is added only when it is not already in the project and
			// createNewMonitors is true. Otherwise the entry is still added, pointing at a monitor
			// the project lacks.
			if (adhocMonitorResource != null && !project.getApplicationModel().containsItem(adhocMonitorResource.getID())) {
				// The resource needs to be added to the project app model so that
				// it is present in the project.
				//
				// This should only be done in the case of a monitor that can't be found in an app model.
				// If it does then we can continue to refer to that.
				if (createNewMonitors) {
					try {
						DomainModelUtils.addPhysicalResource(project.getApplicationModel(), adhocMonitorResource);
					} catch (ApplicationModelException e) {
						logger.log(Level.WARNING, "Encountered an exception when trying to add an adHoc monitor resource to the app model.", e);
						// If adding the resource fails, only this monitor is skipped; the
						// remaining descriptions are still imported.
						return;
					}
				}
			}
			
			// Add the stored monitor entry, or the monitor ID if there is no entry
			MonitorEntry monitorEntry = description.getMonitorEntry();
			addMonitorToTable(monitorEntry, monitorId, destinationModel);
		}

		private void addMonitorToTable(MonitorEntry entry, String monitorID, MonitorStateModel destinationModel) {
			if (entry != null) {
				// An entry is added when one was restored; otherwise the bare ID is added.
				destinationModel.add(entry);
			} else {
				destinationModel.add(monitorID);
			}
		}

		@Override
		public Collection<AdhocMonitorResource> getTemporaryLoadedMonitors() {
			// A new list on each call. It holds every ad hoc resource that was loaded, whether or
			// not it was later added to the project.
			Collection<AdhocMonitorResource> tempMonitors = new LinkedList<>();
			Iterator<Map.Entry<String, MonitorDescription>> monitorIterator = loadedMonitors.entrySet().iterator();
			while (monitorIterator.hasNext()) {
				 Map.Entry<String, MonitorDescription> monitorEntry = monitorIterator.next();
				 MonitorDescription monitorDescription = monitorEntry.getValue();
				 if (monitorDescription.getAdHocMonitorResource() != null) {
					 tempMonitors.add(monitorDescription.getAdHocMonitorResource());
				 }
			}
			
			return tempMonitors;
		}
	}
}
