/*
 * Builds a tree of deployment-model objects (components, operations and stubs) that describes the
 * stubs found under one node of a project's application model, so that they can be published. A
 * finder is obtained from one of the static create methods, which check the arguments and fix the
 * search root. getStubHierarchy then walks the model depth-first from that root, creating database
 * or service components, operations and stubs, while a shared context records the enclosing
 * component, operation and folder names that the filters test. Each stub that passes every filter
 * is filled with tags, properties, behaviours, environment tasks, documentation, events, operation
 * IDs and data sets, and it is counted. Static helpers also build the filters that are passed in.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.ghTester.behaviour.ConfigurationParameter;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.datasource.TestDataSets;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerDisplayValues;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.user.UserTag;
import com.greenhat.vie.comms.deployment1.BehaviourParameter;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.EnvironmentTask;
import com.greenhat.vie.comms.deployment1.Event;
import com.greenhat.vie.comms.deployment1.Operation;
import com.greenhat.vie.comms.deployment1.PassThrough;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviour;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.greenhat.vie.comms.deployment1.Property;
import com.greenhat.vie.comms.deployment1.ServiceComponent;
import com.greenhat.vie.comms.deployment1.Stub;
import com.greenhat.vie.comms.deployment1.Stubable;
import com.greenhat.vie.comms.deployment1.Tag;
import com.greenhat.vie.comms.deployment1.TestDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.NullArgumentException;

/**
 * Used to find stubs and stub descriptions to
 * be published during a publish operation.
 */
public class StubsToPublishFinder {

	/**
	 * Used for every application-model lookup during the walk.
	 */
	private Project project;
	/**
	 * Node the walk starts from. It is set once by init and is not null when it comes from the
	 * first create overload.
	 */
	private IApplicationItem searchRoot;
	/**
	 * Every non-null filter must match for a stub to be included, so an empty collection lets
	 * through every stub whose name does not start with a dot.
	 */
	private Collection<PublishStubFilter> filters;
	/**
	 * Reset to zero by each getStubHierarchy call and incremented once per stub added; it decides
	 * whether any hierarchy is returned.
	 */
	private int stubsFound;

	/**
	 * Uses the given application item directly as the search root, after the null checks.
	 */
	public static StubsToPublishFinder create(Project project, IApplicationItem searchRoot, Collection<PublishStubFilter> filters) {
		checkArgsForNull(project, searchRoot, filters);
		StubsToPublishFinder newStubFinder = new StubsToPublishFinder();
		newStubFinder.init(project, searchRoot, filters);
		return newStubFinder;
	}
	
	/**
	 * Maps a UI component node to an application-model item by ID. If that node has no item, the
	 * method climbs its parents until one does, and otherwise falls back to the logical root item.
	 * For example, a node with no item whose grandparent has one searches from the grandparent.
	 */
	public static StubsToPublishFinder create(Project project, IComponentNode componentNode, Collection<PublishStubFilter> filters) {
		checkArgsForNull(project, componentNode, filters);	

		IApplicationItem modelNode = project.getApplicationModel().getItem(componentNode.getID());		
		if (modelNode == null) {
			// componentNode is reassigned in the condition, so each pass moves one level up, and
			// the loop ends when getParent returns null.
			while ((componentNode = componentNode.getParent()) != null) {
				modelNode = project.getApplicationModel().getItem(componentNode.getID());
				if (modelNode != null) {
					break;
				}
			}			
			if (modelNode == null) {
				// Reached only when neither the node nor any ancestor maps to an application-model
				// item.
				modelNode = project.getApplicationModel().getItem(ApplicationModelRoot.LOGICAL.getRootID());
			}
		}
		
		StubsToPublishFinder newStubFinder = new StubsToPublishFinder();
		newStubFinder.init(project, modelNode, filters);
		return newStubFinder;
	}
	
	/**
	 * searchRoot is typed Object so both create overloads can share this check. The checks run in
	 * the order project, root, filters, and the first null found is the one reported.
	 */
	private static void checkArgsForNull(Project project, Object searchRoot, Collection<PublishStubFilter> stubFilters) {
		if (project == null) {
			throw new NullArgumentException("Project to search for stubs cannot be null.");
		}
		if (searchRoot == null) {
			throw new NullArgumentException("Node to search for stubs from cannot be null");
		}
		if (stubFilters == null) {
			throw new NullArgumentException("Stub filter cannot be null");
		}
	}
	
	/**
	 * Private, so instances come only from the create methods, which always call init.
	 */
	private StubsToPublishFinder() {
	}
	
	private void init(Project project, IApplicationItem searchRoot, Collection<PublishStubFilter> filters) {
		this.project = project;
		this.searchRoot = searchRoot;
		this.filters = filters;
	}
	
	
	/**
	 * A synthetic service component acts as the parent of everything found directly under the
	 * search root. Its children are returned only if at least one stub was added somewhere, so
	 * components without stubs still yield an empty list. Each call rebuilds the whole tree with a
	 * fresh context.
	 */
	public List<Component> getStubHierarchy() {
		// A service component is used because operations found directly under the search root are
		// attached by casting their parent to ServiceComponent.
		Component syntheticRoot = DeploymentFactory.eINSTANCE.createServiceComponent();
		stubsFound = 0;
		recurseComponentTree(searchRoot, syntheticRoot, new StubHierarchyNodeContext());
		
		if (stubsFound > 0) {
			return syntheticRoot.getChildren();
		}
		
		return Collections.emptyList();
	}

	/**
	 * Checks the node's kind in a fixed order, and the first match wins: database, component
	 * resource, operation, stub folder, stub. Operations and folders handle their own children and
	 * return early. Every other node falls through to the shared child loop.
	 */
	private void recurseComponentTree(IApplicationItem node, Component component, StubHierarchyNodeContext context) {
		Component comp = null;
		boolean componentSet = false;
		
		// This lookup is used only for the ComponentResource test below.
		EditableResourceFactory resource = project.getApplicationModel().getEditableResource(node.getID());
		if (isLogicalDatabase(node)) {
			comp = DeploymentFactory.eINSTANCE.createDatabaseComponent();
			comp.setName(node.getName());
			comp.setUuid(node.getID());
			// The pushed name is popped after the children are processed, so the context holds
			// only the ancestors of the node being visited.
			context.addContainingComponent(node.getName());
			componentSet = true;
			
		} else if(resource instanceof ComponentResource) {
			comp = DeploymentFactory.eINSTANCE.createServiceComponent();
			comp.setName(node.getName());
			comp.setUuid(node.getID());
			context.addContainingComponent(node.getName());
			componentSet = true;
			
		} else if (isOperation(node)) {   
			Operation op = DeploymentFactory.eINSTANCE.createOperation();
			op.setName(node.getName());
			op.setUuid(node.getID());
			context.setOperation(node.getName());
			for (IApplicationItem child : node.getChildren()) {
				recurseFoldersInStubable(op, child, context);
			}
			((ServiceComponent)component).getOperations().add(op);
			
			// reset the operation portion of the context as 
			// we may have a new one for the next operation
			// and we don't want the previous one to leak 
			// out as taxonomy for other stubs under this component
			context.resetOperation();
			// Returning here skips the shared child loop, so the operation's children are not
			// visited a second time.
			return;
			
		} else if (isStubFolder(node)) {
			// A stub folder directly under a component attaches its stubs to that component, with
			// the folder names added to the context.
			recurseFoldersInStubable(component, node, context);
			// Same early return as for operations, because the folder's children were already
			// handled.
			return;        
			
		} else if (isStub(node)) {
			// A stub directly under a component is added to that component, and its own children
			// are still walked below.
			processStub(component, node, context);
		}
		
		
		// When no component was created, the children attach to the current parent, so nodes of
		// unrecognised types pass their contents up.
		if(comp == null) {
			comp = component;
		} else {
			// A new component is attached to its parent even if no stub is found beneath it.
			component.getChildren().add(comp);
		}
		for (IApplicationItem child : node.getChildren()) {
			recurseComponentTree(child, comp, context);	
		}
		
		// componentSet is true only in the two component branches, which keeps pushes and pops on
		// the context balanced.
		if(componentSet){
			context.popContainingComponent();
		}
	}

	/**
	 * Within an operation or folder, only folders and stubs are followed, and any other node is
	 * ignored together with its subtree. Each folder's name is pushed before its children and
	 * popped after them.
	 */
	private void recurseFoldersInStubable(Stubable stubable, IApplicationItem node, StubHierarchyNodeContext context) {
		if (isStubFolder(node)) {
			context.addFolderEntry(node.getName());
			for (IApplicationItem child : node.getChildren()) {
				recurseFoldersInStubable(stubable, child, context);
			}
			context.popFolderEntry();
			
		} else if (isStub(node)){
			processStub(stubable, node, context);
		}
	}

	/**
	 * Returns true only for an infrastructure-component item whose editable resource reports the
	 * database-connection physical type.
	 */
	private boolean isLogicalDatabase(IApplicationItem n) {
		if (n.getType().equals("infrastructure_component_resource")) {
			final IApplicationModel model = project.getApplicationModel();
			// The cast relies on items of this type having an InfrastructureComponentDefinition as
			// their editable resource.
			InfrastructureComponentDefinition def = (InfrastructureComponentDefinition) model.getEditableResource(n.getID());
			if ("database_connection_resource".equals(def.getPhysicalInfrastructureType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Both "stub" and "grouping_resource" items count as folders.
	 */
	static boolean isStubFolder(IApplicationItem n) {
		if (n.getType().equals("stub") || (n.getType().equals("grouping_resource"))) {
			return true;
		}
		return false;
	}

	static boolean isOperation(IApplicationItem n) {
		return n.getType().equals("operation_resource");
	}

	static boolean isStub(IApplicationItem n) {
		// Either of these two type strings marks a stub, and processStub branches on them again
		// below.
		if (n.getType().equals("stub_resource") || n.getType().equals("datbase_stub_resource")) {
			return true;
		}
		return false;
	}

	/**
	 * Names beginning with a dot, such as ".scratch", are skipped before any filter runs.
	 */
	private void processStub(Stubable component, IApplicationItem node, StubHierarchyNodeContext context) {
		if (!isStub(node) || node.getName().startsWith(".")) {
			return;
		}

		// A filter that fails ends processing at once, so the stub is not added and not counted.
		// Null entries in the collection are skipped.
		for (PublishStubFilter filter : filters) {
			if (filter != null && !filter.matchesFilter(node, context)) {
				return; // ignore if not matched
			}
		}
		
		Stub stub = DeploymentFactory.eINSTANCE.createStub();
		stub.setName(node.getName());
		stub.setUuid(node.getID());
		if(node.getType().equals("stub_resource")) {
			StubDefinition stubDef = (StubDefinition) project.getApplicationModel().getEditableResource(node.getID());
			stub.getInputTags().addAll(createTags(stubDef.getTagDataStore().getInputTags()));
			stub.getOutputTags().addAll(createTags(stubDef.getTagDataStore().getOutputTags()));
			stub.getProperties().addAll(createProperties(stubDef.getProperties()));
			processBehaviours(stubDef, stub);
			processEnvironmentTasks(stubDef, stub);
			processDocumentation(stubDef, stub);
			processEvents(stubDef, stub);
			// Operation IDs are copied only when the stub has a model and that model returns a
			// non-null set.
			if (stubDef.hasModel()) {
				StubEditorV2Model model = stubDef.getModel();
				Set<String> operationIdsForStub = model.getOperationIds();
				if(operationIdsForStub != null) {
					stub.getOperationIds().addAll(operationIdsForStub);
				}
			}
			// Only data-set actions found in CONFIGURED mode are published, and those without a
			// test-data reference are skipped.
			List<DataSetReferencer> dataSetActions = TestDataSets.getDataSetActionsList(stubDef.getRoot(), TestDataSets.GetDataSetActionsVisitor.Mode.CONFIGURED);
			for (DataSetReferencer dataSetAction : dataSetActions) {
				ResourceReference testDataReference = dataSetAction.getTestDataReference();
				if (testDataReference != null) {
					TestDataSet testDataSet = DeploymentFactory.eINSTANCE.createTestDataSet();
					testDataSet.setResourceId(testDataReference.getResourceID());
					testDataSet.setName(testDataReference.getLastKnownResourceName());
					testDataSet.setPath(testDataReference.getLastKnownResourcePath());
					stub.getTestDataSets().add(testDataSet);
				}
			}
		}
		
		if (node.getType().equals("datbase_stub_resource")) {
			DatabaseStubResource stubDef = (DatabaseStubResource) project.getApplicationModel().getEditableResource(node.getID());
			processDocumentation(stubDef, stub);
		}
		
		component.getStubs().add(stub);
		// Counted only after the stub has been attached, so getStubHierarchy returns results only
		// when at least one stub passed every filter.
		stubsFound++;
	}

	/**
	 * Creates one Tag per user tag, keeping the input order. A default value is stored through
	 * String.valueOf, so a default of 5 becomes "5", and a null default leaves the value unset.
	 */
	private Collection<? extends Tag> createTags(List<UserTag> inputTags) {
		List<Tag> tags = new ArrayList<>(inputTags.size());
		
		for(UserTag userTag : inputTags) {
			Tag tag = DeploymentFactory.eINSTANCE.createTag();
			tag.setName(userTag.getName());
			Object defaultValue = userTag.getDefaultValue();
			if(defaultValue != null) {
				tag.setValue(String.valueOf(defaultValue));
			}
			tags.add(tag);
		}
		
		return tags;
	}

	/**
	 * A null properties object yields an empty list. Otherwise the three response-time entries are
	 * added only when response-time settings exist, and the optimisation and worker-count entries
	 * are always added.
	 */
	private Collection<? extends Property> createProperties(StubProperties properties) {
		List<Property> result = new ArrayList<>();
		if (properties != null) {
			if (properties.getResponseTimeProperties() != null) {
				SleepActionProperties responseTimeProperties = properties.getResponseTimeProperties();
				
				Property max = DeploymentFactory.eINSTANCE.createProperty();
				max.setName("stub.maxResponseTime");
				max.setValue(responseTimeProperties.getMax());
				result.add(max);
				
				Property min = DeploymentFactory.eINSTANCE.createProperty();
				min.setName("stub.minResponseTime");
				min.setValue(responseTimeProperties.getMin());
				result.add(min);

				Property type = DeploymentFactory.eINSTANCE.createProperty();
				type.setName("stub.responseDistribution");
				type.setValue(String.valueOf(responseTimeProperties.getEditTimeDistType()));
				result.add(type);
			}
			
			Property disableOptimisationsProp = DeploymentFactory.eINSTANCE.createProperty();
			disableOptimisationsProp.setName("stub.disablePerformanceOptimisationsState");
			// The published flag is the inverse of isOptimise: optimise true gives "false", and
			// optimise false gives "true".
			disableOptimisationsProp.setValue(properties.isOptimise() ? "false" : "true");
			result.add(disableOptimisationsProp);
			
			Property workerThreadCountProp = DeploymentFactory.eINSTANCE.createProperty();
			workerThreadCountProp.setName("stub.workerThreadCount");
			workerThreadCountProp.setValue(properties.getWorkers());
			result.add(workerThreadCountProp);
		}
		
		return result;
	}
	
	/**
	 * The behaviour's type ID is resolved through the template registry. An unknown ID gives a
	 * null type name. Each configuration parameter's current value is published as that
	 * parameter's default.
	 */
	private void processBehaviours(StubDefinition stubDef, Stub stub) {
		Collection<Behaviour> behaviours = stubDef.getBehaviours();
		Iterator<Behaviour> iterator = behaviours.iterator();
		while (iterator.hasNext()) {
			Behaviour behaviourDef = iterator.next();
			com.greenhat.vie.comms.deployment1.Behaviour behaviour = DeploymentFactory.eINSTANCE.createBehaviour();

			behaviour.setName(behaviourDef.getName());
			
			String typeId = behaviourDef.getType();
			BehaviourTemplate type = BehaviourTemplates.getInstances().get(typeId);
			String typeName = (type == null) ? null : type.getName();
			behaviour.setType(typeName);
			behaviour.setDescription(behaviourDef.getDescription());
			
			Map<String, ConfigurationParameter> parameterDefs = behaviourDef.getConfigurationParameters();
			for (Map.Entry<String, ConfigurationParameter> parameterEntry : parameterDefs.entrySet()) {
				ConfigurationParameter parameterDef = parameterEntry.getValue();
				BehaviourParameter parameter = DeploymentFactory.eINSTANCE.createBehaviourParameter();
				parameter.setName(parameterDef.getName());
				parameter.setDescription(parameterDef.getDescription());
				parameter.setDefaultValue(parameterDef.getValue());
				behaviour.getParameters().add(parameter);
			}
			
			stub.getBehaviours().add(behaviour);
		}
		
	}
	
	/**
	 * Creates one environment task per selected reference, using the reference's resource ID and
	 * last known name.
	 */
	private void processEnvironmentTasks(StubDefinition stubDef, Stub stub) {
		EnvironmentTasksSelectionProperties props = stubDef.getEnvironmentTasksSelectionProperties();
		List<ResourceReference> refs = props.getSelectedTaskReferences();
		
		for (ResourceReference ref : refs) {
			EnvironmentTask task = DeploymentFactory.eINSTANCE.createEnvironmentTask();
			task.setName(ref.getLastKnownResourceName());
			task.setResourceId(ref.getResourceID());
			stub.getEnvironmentTasks().add(task);
		}
	}
	
    /**
     * Copies the description, external ID, and the created and updated timestamps and users. It
     * accepts any EditableResource so both stub types can share it.
     */
    private void processDocumentation(EditableResource stubDef, Stub stub) {
    	Documentation documentation = stubDef.getDocumentation();

    	stub.setDescription(documentation.getDescription());
    	stub.setExternalId(documentation.getExternalID());
    	stub.setCreated(stubDef.getCreatedTimestamp());
    	stub.setCreatedBy(stubDef.getCreatedUser());
    	stub.setUpdated(stubDef.getUpdatedTimestamp());
    	stub.setUpdatedBy(stubDef.getUpdatedUser());
    }
    
    /**
     * Creates one event per switch action definition whose pass-through properties are valid, and
     * invalid ones are skipped. The event's name comes from the display values for the configured
     * component type and ID.
     */
    private void processEvents(StubDefinition stubDef, Stub stub) {
    	for (SwitchActionDefinition def : stubDef.getActionDefinitionsOfType(SwitchActionDefinition.class, true)) {
    		PassThroughProperties passThroughProperties = def.getPassThroughProperties();
    		if (!passThroughProperties.isValid()) {
    			continue;
    		}
    		
    		EventHandlerDisplayValues displayValues = new EventHandlerDisplayValues(passThroughProperties.getComponentType(), 
    																				passThroughProperties.getComponentId(),
    																				def.getProject());
    		Event event = DeploymentFactory.eINSTANCE.createEvent();
    		event.setName(displayValues.getText());
    		event.setUuid(def.getID());
    		
    		PassThrough passThrough = DeploymentFactory.eINSTANCE.createPassThrough();
    		passThrough.setBehaviour(mapToPassThroughBehaviour(passThroughProperties.getBehaviour()));
    		passThrough.setTransportType(passThroughProperties.getTemplateType());
    		
    		// The behaviour properties are saved into a SimpleXMLConfig, and its parameter map is
    		// copied into Property objects, so the published keys are whatever that save call
    		// writes.
    		SimpleXMLConfig config = new SimpleXMLConfig();
    		passThroughProperties.getBehaviourProperties().save(config);
    		
    		PassThroughBehaviourProperties behaviourProperties = DeploymentFactory.eINSTANCE.createPassThroughBehaviourProperties();
    		behaviourProperties.setBehaviour(passThrough.getBehaviour());
    		behaviourProperties.setDelayPeriod(passThroughProperties.getBehaviourProperties().getDelay());
    		for (Map.Entry<String, String> entry : config.getParameters().entrySet()) {
    			Property property = DeploymentFactory.eINSTANCE.createProperty();
    			property.setName(entry.getKey());
    			property.setValue(entry.getValue());
    			behaviourProperties.getProperties().add(property);
    		}
    		passThrough.getProperties().add(behaviourProperties);
    		
    		event.setPassThrough(passThrough);
    		stub.getEvents().add(event);
    	}
    }


	/**
	 * A null behaviour maps to DISCARD. Otherwise the constant is matched by name, and
	 * Enum.valueOf throws IllegalArgumentException if the deployment enum has no constant with
	 * that name.
	 */
	private PassThroughBehaviour mapToPassThroughBehaviour(com.talnoro.passthrough.PassThroughBehaviour behaviour) {
		return (behaviour == null) ? PassThroughBehaviour.DISCARD : PassThroughBehaviour.valueOf(behaviour.name());
	}

	/**
	 * Create a {@link PublishStubFilter} which filters for
	 * the IDs provided in the list
	 */
	public static PublishStubFilter createFilterForStubIDs(Collection<String> stubIdsToInclude) {
		// The returned filter matches stubs by the given IDs.
		return new StubIDPublishFilter(stubIdsToInclude);
	}
	
	/**
	 * Create a {@link StubHierarchyPublishFilter} from the given
	 * hierarchy filter string.
	 */
	public static StubHierarchyPublishFilter createHierarchyFilterFromString(String hierarchyFilters) throws InvalidPublishStubFilterException {
		try {
			// Any exception thrown while parsing the string is wrapped in
			// InvalidPublishStubFilterException, so callers handle a single checked type.
			return new StubHierarchyPublishFilter(hierarchyFilters);
		} catch (Exception e) {
			throw new InvalidPublishStubFilterException(e);
		}
	}

	/**
	 * Builds a hierarchy filter from configuration entries instead of a string, and it wraps
	 * failures in InvalidPublishStubFilterException in the same way.
	 */
	public static StubHierarchyPublishFilter createHierarchyFilterFromCollection(Collection<PublishStubFilterConfigurationData> filters) throws InvalidPublishStubFilterException {
		try {
			return new StubHierarchyPublishFilter(filters);
		} catch (Exception e) {
			throw new InvalidPublishStubFilterException(e);
		}
	}
}
