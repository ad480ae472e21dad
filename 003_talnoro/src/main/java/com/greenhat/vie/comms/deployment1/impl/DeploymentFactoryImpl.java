/*
 * Defines the deployment model at run time and makes its objects. The private constructor, reached
 * only through init, passes a name and namespace URI to ModelFactory, which builds the package and
 * registers it. The constructor then adds one enumeration, then the classes with their supertypes,
 * and last the attributes and containment references of each class. create picks one of the nested
 * implementation classes by the EClass's name, and each typed createX method finds its EClass in
 * this package by name and hands it to create. The nested classes read and write values through
 * get, set and list by feature-name strings, so those strings must match the names declared in the
 * constructor.
 */
package com.greenhat.vie.comms.deployment1.impl;

import com.greenhat.vie.comms.deployment1.Behaviour;
import com.greenhat.vie.comms.deployment1.BehaviourParameter;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.DatabaseComponent;
import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.DeploymentPackage;
import com.greenhat.vie.comms.deployment1.Domain;
import com.greenhat.vie.comms.deployment1.Environment;
import com.greenhat.vie.comms.deployment1.EnvironmentTask;
import com.greenhat.vie.comms.deployment1.Event;
import com.greenhat.vie.comms.deployment1.Operation;
import com.greenhat.vie.comms.deployment1.PassThrough;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviour;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviourProperties;
import com.greenhat.vie.comms.deployment1.ProjectDetails;
import com.greenhat.vie.comms.deployment1.ProjectMetadata;
import com.greenhat.vie.comms.deployment1.ProjectMetadataContainer;
import com.greenhat.vie.comms.deployment1.Property;
import com.greenhat.vie.comms.deployment1.Scheduling;
import com.greenhat.vie.comms.deployment1.ServiceComponent;
import com.greenhat.vie.comms.deployment1.Stub;
import com.greenhat.vie.comms.deployment1.Stubable;
import com.greenhat.vie.comms.deployment1.Tag;
import com.greenhat.vie.comms.deployment1.TestDataSet;
import com.greenhat.vie.comms.util.ModelFactory;
import com.greenhat.vie.comms.util.ModelObject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/** The deployment model: its package, built in code, its factory and its classes. */
public class DeploymentFactoryImpl extends ModelFactory implements DeploymentFactory {

	/**
	 * Each call runs the constructor again. It builds a new package and puts it in the global
	 * registry under the same namespace URI, replacing the package an earlier call registered.
	 * EClasses made by two calls are distinct objects.
	 */
	public static DeploymentFactory init() {
		return new DeploymentFactoryImpl();
	}

	/**
	 * Private, so init is the only way in. The order of the steps below matters: the enum and
	 * every class must exist before a feature can name them as its type, and a supertype must be
	 * added before any class that lists it.
	 */
	private DeploymentFactoryImpl() {
		// The name serves as both the package name and the namespace prefix; the URI is the key
		// under which documents of this model find the package in the registry.
		super("deployment", "http:///com/greenhat/vie/comms/deployment1.ecore");
		// Made first because two attributes below take it as their type. addEnum gives it one
		// literal per constant of the Java enum, storing the constant as each literal's instance.
		final EClassifier passThroughBehaviourType = addEnum("PassThroughBehaviour", PassThroughBehaviour.class);
		// Passing true makes this class both abstract and an interface. It has no case in create,
		// so asking create for it throws. Its one feature, stubs, is inherited by Component and
		// Operation, and through Component by both component kinds.
		final EClass stubable = addClass("Stubable", Stubable.class, true);
		// Component takes Stubable as its supertype, and ServiceComponent and DatabaseComponent
		// take Component. Those two therefore carry name, uuid, children and stubs besides any
		// features of their own.
		final EClass component = addClass("Component", Component.class, false, stubable);
		final EClass serviceComponent = addClass("ServiceComponent", ServiceComponent.class, false, component);
		final EClass databaseComponent = addClass("DatabaseComponent", DatabaseComponent.class, false, component);
		final EClass operation = addClass("Operation", Operation.class, false, stubable);
		// The false flag makes a concrete class; every class from here to Scheduling has a
		// matching case in create.
		final EClass tag = addClass("Tag", Tag.class, false);
		final EClass property = addClass("Property", Property.class, false);
		final EClass testDataSet = addClass("TestDataSet", TestDataSet.class, false);
		final EClass behaviourParameter = addClass("BehaviourParameter", BehaviourParameter.class, false);
		final EClass behaviour = addClass("Behaviour", Behaviour.class, false);
		final EClass environmentTask = addClass("EnvironmentTask", EnvironmentTask.class, false);
		final EClass passThroughBehaviourProperties = addClass("PassThroughBehaviourProperties", PassThroughBehaviourProperties.class, false);
		final EClass passThrough = addClass("PassThrough", PassThrough.class, false);
		final EClass event = addClass("Event", Event.class, false);
		final EClass stub = addClass("Stub", Stub.class, false);
		final EClass environment = addClass("Environment", Environment.class, false);
		final EClass domain = addClass("Domain", Domain.class, false);
		final EClass projectDetails = addClass("ProjectDetails", ProjectDetails.class, false);
		final EClass projectMetadata = addClass("ProjectMetadata", ProjectMetadata.class, false);
		final EClass projectMetadataContainer = addClass("ProjectMetadataContainer", ProjectMetadataContainer.class, false);
		final EClass scheduling = addClass("Scheduling", Scheduling.class, false);
		// A many-valued containment: contains sets the upper bound to -1 when its last argument is
		// true and to 1 when it is false.
		contains(stubable, "stubs", stub, true);
		attribute(component, "name", EcorePackage.Literals.ESTRING, false);
		attribute(component, "uuid", EcorePackage.Literals.ESTRING, false);
		// The children of a component are components themselves, so components form a tree.
		// Because the reference's type is Component, a child may also be a service or database
		// component.
		contains(component, "children", component, true);
		// Only ServiceComponent gets operations; DatabaseComponent declares no features of its
		// own.
		contains(serviceComponent, "operations", operation, true);
		attribute(operation, "name", EcorePackage.Literals.ESTRING, false);
		attribute(operation, "uuid", EcorePackage.Literals.ESTRING, false);
		attribute(tag, "name", EcorePackage.Literals.ESTRING, false);
		attribute(tag, "value", EcorePackage.Literals.ESTRING, false);
		attribute(property, "name", EcorePackage.Literals.ESTRING, false);
		attribute(property, "value", EcorePackage.Literals.ESTRING, false);
		attribute(testDataSet, "name", EcorePackage.Literals.ESTRING, false);
		attribute(testDataSet, "path", EcorePackage.Literals.ESTRING, false);
		attribute(testDataSet, "resourceId", EcorePackage.Literals.ESTRING, false);
		attribute(behaviourParameter, "name", EcorePackage.Literals.ESTRING, false);
		attribute(behaviourParameter, "description", EcorePackage.Literals.ESTRING, false);
		attribute(behaviourParameter, "defaultValue", EcorePackage.Literals.ESTRING, false);
		attribute(behaviour, "name", EcorePackage.Literals.ESTRING, false);
		attribute(behaviour, "type", EcorePackage.Literals.ESTRING, false);
		attribute(behaviour, "description", EcorePackage.Literals.ESTRING, false);
		contains(behaviour, "parameters", behaviourParameter, true);
		attribute(environmentTask, "name", EcorePackage.Literals.ESTRING, false);
		attribute(environmentTask, "resourceId", EcorePackage.Literals.ESTRING, false);
		// Typed with the enum rather than a string. When a document is read, createFromString in
		// ModelFactory turns the text into the constant whose literal matches, and throws
		// IllegalArgumentException for text that matches none.
		attribute(passThroughBehaviourProperties, "behaviour", passThroughBehaviourType, false);
		attribute(passThroughBehaviourProperties, "delayPeriod", EcorePackage.Literals.ESTRING, false);
		contains(passThroughBehaviourProperties, "properties", property, true);
		attribute(passThrough, "transportType", EcorePackage.Literals.ESTRING, false);
		attribute(passThrough, "behaviour", passThroughBehaviourType, false);
		// PassThrough's properties hold PassThroughBehaviourProperties, while the properties of
		// PassThroughBehaviourProperties and of Stub hold Property. The same feature name has a
		// different element type in each class.
		contains(passThrough, "properties", passThroughBehaviourProperties, true);
		attribute(event, "name", EcorePackage.Literals.ESTRING, false);
		attribute(event, "uuid", EcorePackage.Literals.ESTRING, false);
		// The false flag makes this single-valued, so an event holds at most one pass-through,
		// read and set as a plain value rather than as a list.
		contains(event, "passThrough", passThrough, false);
		attribute(stub, "name", EcorePackage.Literals.ESTRING, false);
		attribute(stub, "uuid", EcorePackage.Literals.ESTRING, false);
		attribute(stub, "description", EcorePackage.Literals.ESTRING, false);
		attribute(stub, "externalId", EcorePackage.Literals.ESTRING, false);
		// ELONG: setCreated and setUpdated take a long, which is boxed to Long when it is handed
		// to set.
		attribute(stub, "created", EcorePackage.Literals.ELONG, false);
		attribute(stub, "createdBy", EcorePackage.Literals.ESTRING, false);
		attribute(stub, "updated", EcorePackage.Literals.ELONG, false);
		attribute(stub, "updatedBy", EcorePackage.Literals.ESTRING, false);
		contains(stub, "inputTags", tag, true);
		contains(stub, "outputTags", tag, true);
		contains(stub, "properties", property, true);
		// An attribute with many set to true, so it holds a list of strings rather than contained
		// objects; getOperationIds returns it.
		attribute(stub, "operationIds", EcorePackage.Literals.ESTRING, true);
		contains(stub, "testDataSets", testDataSet, true);
		contains(stub, "behaviours", behaviour, true);
		contains(stub, "environmentTasks", environmentTask, true);
		contains(stub, "events", event, true);
		attribute(environment, "name", EcorePackage.Literals.ESTRING, false);
		attribute(environment, "uuid", EcorePackage.Literals.ESTRING, false);
		attribute(domain, "name", EcorePackage.Literals.ESTRING, false);
		contains(domain, "environments", environment, true);
		attribute(projectDetails, "projectName", EcorePackage.Literals.ESTRING, false);
		attribute(projectDetails, "projectUUID", EcorePackage.Literals.ESTRING, false);
		// EINT: getVersionMajor and getVersionMinor cast the stored value to Integer and unbox it.
		attribute(projectDetails, "versionMajor", EcorePackage.Literals.EINT, false);
		attribute(projectDetails, "versionMinor", EcorePackage.Literals.EINT, false);
		attribute(projectDetails, "published", EcorePackage.Literals.ELONG, false);
		attribute(projectDetails, "publishedBy", EcorePackage.Literals.ESTRING, false);
		attribute(projectDetails, "dbDriver", EcorePackage.Literals.ESTRING, false);
		attribute(projectDetails, "dbUrl", EcorePackage.Literals.ESTRING, false);
		attribute(projectDetails, "dbUser", EcorePackage.Literals.ESTRING, false);
		attribute(projectDetails, "dbPass", EcorePackage.Literals.ESTRING, false);
		contains(projectMetadata, "projectDetails", projectDetails, false);
		contains(projectMetadata, "domain", domain, false);
		contains(projectMetadata, "components", component, true);
		// The root of the model. A ProjectMetadataContainer holds a list of ProjectMetadata, and
		// each of those holds one ProjectDetails, one Domain and a list of Components.
		contains(projectMetadataContainer, "projectMetadatas", projectMetadata, true);
		// Like operationIds, this is a many-valued string attribute; getToRun returns it.
		attribute(scheduling, "toRun", EcorePackage.Literals.ESTRING, true);
		attribute(scheduling, "environmentId", EcorePackage.Literals.ESTRING, false);
		// EBOOLEAN_OBJECT rather than a primitive boolean type, matching setSlowFail, whose
		// Boolean parameter may be null.
		attribute(scheduling, "slowFail", EcorePackage.Literals.EBOOLEAN_OBJECT, false);
	}

	/**
	 * Called by the typed createX methods below and, according to ModelFactory, when documents are
	 * read. The choice depends only on the class name, so each case string must equal the name
	 * given to addClass. For example, an EClass named Stub yields a StubImpl constructed with that
	 * EClass.
	 */
	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getName()) {
		case "Component":
			return new ComponentImpl(eClass);
		case "ServiceComponent":
			return new ServiceComponentImpl(eClass);
		case "DatabaseComponent":
			return new DatabaseComponentImpl(eClass);
		case "Operation":
			return new OperationImpl(eClass);
		case "Tag":
			return new TagImpl(eClass);
		case "Property":
			return new PropertyImpl(eClass);
		case "TestDataSet":
			return new TestDataSetImpl(eClass);
		case "BehaviourParameter":
			return new BehaviourParameterImpl(eClass);
		case "Behaviour":
			return new BehaviourImpl(eClass);
		case "EnvironmentTask":
			return new EnvironmentTaskImpl(eClass);
		case "PassThroughBehaviourProperties":
			return new PassThroughBehaviourPropertiesImpl(eClass);
		case "PassThrough":
			return new PassThroughImpl(eClass);
		case "Event":
			return new EventImpl(eClass);
		case "Stub":
			return new StubImpl(eClass);
		case "Environment":
			return new EnvironmentImpl(eClass);
		case "Domain":
			return new DomainImpl(eClass);
		case "ProjectDetails":
			return new ProjectDetailsImpl(eClass);
		case "ProjectMetadata":
			return new ProjectMetadataImpl(eClass);
		case "ProjectMetadataContainer":
			return new ProjectMetadataContainerImpl(eClass);
		case "Scheduling":
			return new SchedulingImpl(eClass);
		// Reached for Stubable, which is abstract, and for any name not listed in these cases.
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public Behaviour createBehaviour() {
		// eClass looks up the classifier by name in this factory's package. If the name were
		// absent, the lookup would give null and create would throw NullPointerException when
		// reading its name. The cast succeeds because the Behaviour case returns a BehaviourImpl.
		return (Behaviour) create(eClass("Behaviour"));
	}

	@Override
	public BehaviourParameter createBehaviourParameter() {
		return (BehaviourParameter) create(eClass("BehaviourParameter"));
	}

	@Override
	public DatabaseComponent createDatabaseComponent() {
		return (DatabaseComponent) create(eClass("DatabaseComponent"));
	}

	@Override
	public Domain createDomain() {
		return (Domain) create(eClass("Domain"));
	}

	@Override
	public Environment createEnvironment() {
		return (Environment) create(eClass("Environment"));
	}

	@Override
	public EnvironmentTask createEnvironmentTask() {
		return (EnvironmentTask) create(eClass("EnvironmentTask"));
	}

	@Override
	public Event createEvent() {
		return (Event) create(eClass("Event"));
	}

	@Override
	public Operation createOperation() {
		return (Operation) create(eClass("Operation"));
	}

	@Override
	public PassThrough createPassThrough() {
		return (PassThrough) create(eClass("PassThrough"));
	}

	@Override
	public PassThroughBehaviourProperties createPassThroughBehaviourProperties() {
		return (PassThroughBehaviourProperties) create(eClass("PassThroughBehaviourProperties"));
	}

	@Override
	public ProjectDetails createProjectDetails() {
		return (ProjectDetails) create(eClass("ProjectDetails"));
	}

	@Override
	public ProjectMetadata createProjectMetadata() {
		return (ProjectMetadata) create(eClass("ProjectMetadata"));
	}

	@Override
	public Property createProperty() {
		return (Property) create(eClass("Property"));
	}

	@Override
	public Scheduling createScheduling() {
		return (Scheduling) create(eClass("Scheduling"));
	}

	@Override
	public ServiceComponent createServiceComponent() {
		return (ServiceComponent) create(eClass("ServiceComponent"));
	}

	@Override
	public Stub createStub() {
		// Follows the same lookup-then-cast pattern as the other createX methods. The object
		// receives this package's Stub EClass, so its features are the ones the constructor
		// declared for Stub.
		return (Stub) create(eClass("Stub"));
	}

	@Override
	public Tag createTag() {
		return (Tag) create(eClass("Tag"));
	}

	@Override
	public TestDataSet createTestDataSet() {
		return (TestDataSet) create(eClass("TestDataSet"));
	}

	/**
	 * Each accessor passes its feature name as a string, which must equal the name the constructor
	 * declared. Here stubs comes from the Stubable supertype, while name, uuid and children are
	 * declared on Component.
	 */
	static final class ComponentImpl extends ModelObject implements Component {

		/**
		 * Keeps the EClass that create was given; the features this object has are the ones
		 * declared for that EClass.
		 */
		ComponentImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Stub> getStubs() {
			// stubs is the many-valued containment declared on Stubable, so this name resolves for
			// every Stubable subclass.
			return list("stubs");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}

		@Override
		public EList<Component> getChildren() {
			return list("children");
		}
	}

	/**
	 * ServiceComponentImpl and DatabaseComponentImpl extend ModelObject directly rather than
	 * ComponentImpl, so they repeat the inherited features stubs, name, uuid and children.
	 * ServiceComponentImpl adds operations.
	 */
	static final class ServiceComponentImpl extends ModelObject implements ServiceComponent {

		ServiceComponentImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Stub> getStubs() {
			return list("stubs");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}

		@Override
		public EList<Component> getChildren() {
			return list("children");
		}

		/**
		 * operations exists only on ServiceComponent's EClass, so this name resolves for this
		 * class alone.
		 */
		@Override
		public EList<Operation> getOperations() {
			return list("operations");
		}
	}

	static final class DatabaseComponentImpl extends ModelObject implements DatabaseComponent {

		DatabaseComponentImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Stub> getStubs() {
			return list("stubs");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}

		@Override
		public EList<Component> getChildren() {
			return list("children");
		}
	}

	/**
	 * Operation's EClass takes Stubable as its supertype, so it has stubs besides its own name and
	 * uuid, but no children.
	 */
	static final class OperationImpl extends ModelObject implements Operation {

		OperationImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Stub> getStubs() {
			return list("stubs");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}
	}

	static final class TagImpl extends ModelObject implements Tag {

		TagImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setValue(final String value) {
			set("value", value);
		}
	}

	/**
	 * Unlike Tag, Property has getters as well as setters for name and value; each getter casts
	 * the stored value to String.
	 */
	static final class PropertyImpl extends ModelObject implements Property {

		PropertyImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getName() {
			return (String) get("name");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public String getValue() {
			return (String) get("value");
		}

		@Override
		public void setValue(final String value) {
			set("value", value);
		}
	}

	static final class TestDataSetImpl extends ModelObject implements TestDataSet {

		TestDataSetImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setPath(final String value) {
			set("path", value);
		}

		@Override
		public void setResourceId(final String value) {
			set("resourceId", value);
		}
	}

	static final class BehaviourParameterImpl extends ModelObject implements BehaviourParameter {

		BehaviourParameterImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setDescription(final String value) {
			set("description", value);
		}

		@Override
		public void setDefaultValue(final String value) {
			set("defaultValue", value);
		}
	}

	static final class BehaviourImpl extends ModelObject implements Behaviour {

		BehaviourImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setType(final String value) {
			set("type", value);
		}

		@Override
		public void setDescription(final String value) {
			set("description", value);
		}

		@Override
		public EList<BehaviourParameter> getParameters() {
			return list("parameters");
		}
	}

	static final class EnvironmentTaskImpl extends ModelObject implements EnvironmentTask {

		EnvironmentTaskImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setResourceId(final String value) {
			set("resourceId", value);
		}
	}

	/**
	 * behaviour holds a PassThroughBehaviour constant, and properties holds Property objects.
	 */
	static final class PassThroughBehaviourPropertiesImpl extends ModelObject implements PassThroughBehaviourProperties {

		PassThroughBehaviourPropertiesImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public PassThroughBehaviour getBehaviour() {
			// The cast holds for values read from documents, because createFromString returns the
			// matching literal's instance, which addEnum set to the enum constant.
			return (PassThroughBehaviour) get("behaviour");
		}

		@Override
		public void setBehaviour(final PassThroughBehaviour value) {
			set("behaviour", value);
		}

		@Override
		public void setDelayPeriod(final String value) {
			set("delayPeriod", value);
		}

		@Override
		public EList<Property> getProperties() {
			return list("properties");
		}
	}

	static final class PassThroughImpl extends ModelObject implements PassThrough {

		PassThroughImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getTransportType() {
			return (String) get("transportType");
		}

		@Override
		public void setTransportType(final String value) {
			set("transportType", value);
		}

		@Override
		public PassThroughBehaviour getBehaviour() {
			return (PassThroughBehaviour) get("behaviour");
		}

		@Override
		public void setBehaviour(final PassThroughBehaviour value) {
			set("behaviour", value);
		}

		/**
		 * The elements are PassThroughBehaviourProperties, as the constructor declared for
		 * PassThrough's properties.
		 */
		@Override
		public EList<PassThroughBehaviourProperties> getProperties() {
			return list("properties");
		}
	}

	static final class EventImpl extends ModelObject implements Event {

		EventImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public String getUuid() {
			return (String) get("uuid");
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}

		@Override
		public PassThrough getPassThrough() {
			// passThrough is single-valued, so the value is cast to one PassThrough rather than to
			// a list.
			return (PassThrough) get("passThrough");
		}

		@Override
		public void setPassThrough(final PassThrough value) {
			set("passThrough", value);
		}
	}

	/**
	 * Stub has eight single-valued attributes, the many-valued operationIds and seven containment
	 * lists. Of its single values, only uuid has a getter here.
	 */
	static final class StubImpl extends ModelObject implements Stub {

		StubImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public String getUuid() {
			return (String) get("uuid");
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}

		@Override
		public void setDescription(final String value) {
			set("description", value);
		}

		@Override
		public void setExternalId(final String value) {
			set("externalId", value);
		}

		/**
		 * The long parameter is boxed to Long, the value type of the ELONG attribute; setUpdated
		 * works the same way.
		 */
		@Override
		public void setCreated(final long value) {
			set("created", value);
		}

		@Override
		public void setCreatedBy(final String value) {
			set("createdBy", value);
		}

		@Override
		public void setUpdated(final long value) {
			set("updated", value);
		}

		@Override
		public void setUpdatedBy(final String value) {
			set("updatedBy", value);
		}

		/**
		 * inputTags and outputTags are two separate lists of the same Tag class, kept apart only
		 * by their feature names.
		 */
		@Override
		public EList<Tag> getInputTags() {
			return list("inputTags");
		}

		@Override
		public EList<Tag> getOutputTags() {
			return list("outputTags");
		}

		@Override
		public EList<Property> getProperties() {
			return list("properties");
		}

		/**
		 * Returns a list of strings rather than model objects, because operationIds is a
		 * many-valued attribute and not a containment.
		 */
		@Override
		public EList<String> getOperationIds() {
			return list("operationIds");
		}

		@Override
		public EList<TestDataSet> getTestDataSets() {
			return list("testDataSets");
		}

		@Override
		public EList<Behaviour> getBehaviours() {
			return list("behaviours");
		}

		@Override
		public EList<EnvironmentTask> getEnvironmentTasks() {
			return list("environmentTasks");
		}

		@Override
		public EList<Event> getEvents() {
			return list("events");
		}
	}

	static final class EnvironmentImpl extends ModelObject implements Environment {

		EnvironmentImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getName() {
			return (String) get("name");
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public void setUuid(final String value) {
			set("uuid", value);
		}
	}

	/**
	 * Domain holds its environments as a many-valued containment list.
	 */
	static final class DomainImpl extends ModelObject implements Domain {

		DomainImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setName(final String value) {
			set("name", value);
		}

		@Override
		public EList<Environment> getEnvironments() {
			return list("environments");
		}
	}

	/**
	 * Of all these values, only projectUUID and the two version numbers have getters.
	 */
	static final class ProjectDetailsImpl extends ModelObject implements ProjectDetails {

		ProjectDetailsImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setProjectName(final String value) {
			set("projectName", value);
		}

		@Override
		public String getProjectUUID() {
			return (String) get("projectUUID");
		}

		@Override
		public void setProjectUUID(final String value) {
			set("projectUUID", value);
		}

		@Override
		public int getVersionMajor() {
			// The stored value is cast to Integer and then unboxed to int; if get returned null,
			// the unboxing would throw NullPointerException. getVersionMinor behaves the same way.
			return (Integer) get("versionMajor");
		}

		/**
		 * The int is boxed to Integer, the value type of the EINT attribute.
		 */
		@Override
		public void setVersionMajor(final int value) {
			set("versionMajor", value);
		}

		@Override
		public int getVersionMinor() {
			return (Integer) get("versionMinor");
		}

		@Override
		public void setVersionMinor(final int value) {
			set("versionMinor", value);
		}

		@Override
		public void setPublished(final long value) {
			set("published", value);
		}

		@Override
		public void setPublishedBy(final String value) {
			set("publishedBy", value);
		}

		@Override
		public void setDbDriver(final String value) {
			set("dbDriver", value);
		}

		@Override
		public void setDbUrl(final String value) {
			set("dbUrl", value);
		}

		@Override
		public void setDbUser(final String value) {
			set("dbUser", value);
		}

		@Override
		public void setDbPass(final String value) {
			set("dbPass", value);
		}
	}

	/**
	 * projectDetails and domain are single-valued containments, read and set as plain values.
	 * components is the list of top-level components, each of which may hold children.
	 */
	static final class ProjectMetadataImpl extends ModelObject implements ProjectMetadata {

		ProjectMetadataImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public ProjectDetails getProjectDetails() {
			return (ProjectDetails) get("projectDetails");
		}

		@Override
		public void setProjectDetails(final ProjectDetails value) {
			set("projectDetails", value);
		}

		@Override
		public Domain getDomain() {
			return (Domain) get("domain");
		}

		@Override
		public void setDomain(final Domain value) {
			set("domain", value);
		}

		@Override
		public EList<Component> getComponents() {
			return list("components");
		}
	}

	/**
	 * Holds the root list of the model: a many-valued containment of ProjectMetadata.
	 */
	static final class ProjectMetadataContainerImpl extends ModelObject implements ProjectMetadataContainer {

		ProjectMetadataContainerImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<ProjectMetadata> getProjectMetadatas() {
			return list("projectMetadatas");
		}
	}

	/**
	 * toRun is a list of strings. slowFail is stored as a Boolean object, so null is a possible
	 * value distinct from false.
	 */
	static final class SchedulingImpl extends ModelObject implements Scheduling {

		SchedulingImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<String> getToRun() {
			return list("toRun");
		}

		@Override
		public void setEnvironmentId(final String value) {
			set("environmentId", value);
		}

		@Override
		public void setSlowFail(final Boolean value) {
			set("slowFail", value);
		}
	}
}
