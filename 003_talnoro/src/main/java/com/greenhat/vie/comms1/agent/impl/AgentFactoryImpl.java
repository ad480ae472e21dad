/*
 * Builds the agent model at run time and makes its objects from class names. The constructor first
 * adds three enum types and fifteen classes through the inherited ModelFactory helpers, then
 * attaches each class's attributes and contained features by name. create maps an EClass's name to
 * one of the nested Impl classes, and each createX method looks a class up by name and passes it
 * to create. The Impl classes declare no fields; their accessors go through ModelObject's get, set
 * and list using the same strings the constructor used, so the two sets of names must stay
 * identical.
 */
package com.greenhat.vie.comms1.agent.impl;

import com.greenhat.vie.comms.deployment1.DeploymentPackage;
import com.greenhat.vie.comms.deployment1.Event;
import com.greenhat.vie.comms.util.ModelFactory;
import com.greenhat.vie.comms.util.ModelObject;
import com.greenhat.vie.comms1.agent.AgentFactory;
import com.greenhat.vie.comms1.agent.AgentPackage;
import com.greenhat.vie.comms1.agent.AgentStatus;
import com.greenhat.vie.comms1.agent.AgentStatusContainer;
import com.greenhat.vie.comms1.agent.BehaviourParameter;
import com.greenhat.vie.comms1.agent.CloseProject;
import com.greenhat.vie.comms1.agent.Command;
import com.greenhat.vie.comms1.agent.EngineInstanceStatus;
import com.greenhat.vie.comms1.agent.InstanceError;
import com.greenhat.vie.comms1.agent.Instruction;
import com.greenhat.vie.comms1.agent.Metric;
import com.greenhat.vie.comms1.agent.MetricType;
import com.greenhat.vie.comms1.agent.Property;
import com.greenhat.vie.comms1.agent.PropertyType;
import com.greenhat.vie.comms1.agent.ResetMetrics;
import com.greenhat.vie.comms1.agent.SetProperties;
import com.greenhat.vie.comms1.agent.StartTask;
import com.greenhat.vie.comms1.agent.State;
import com.greenhat.vie.comms1.agent.StopTask;
import com.greenhat.vie.comms1.agent.Task;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/** The agent model: its package, built in code, its factory and its classes. */
public class AgentFactoryImpl extends ModelFactory implements AgentFactory {

	/**
	 * Builds a new factory on each call; AgentFactory.eINSTANCE calls it once when that interface
	 * is initialised, and AgentPackage.eINSTANCE reads its package from that same instance, so
	 * code that needs the shared model reaches it through eINSTANCE.
	 */
	public static AgentFactory init() {
		return new AgentFactoryImpl();
	}

	/**
	 * Private, so instances come only from inside this class through init; the URI passed up
	 * equals AgentPackage.eNS_URI. Every classifier is added before any feature, since the feature
	 * calls take the returned classifiers as owners and types.
	 */
	private AgentFactoryImpl() {
		super("agent", "http:///com/greenhat/vie/comms1/agent.ecore");
		// The enums come first because agentState and the two type attributes below use them as
		// their types.
		final EClassifier stateType = addEnum("State", State.class);
		final EClassifier metricTypeType = addEnum("MetricType", MetricType.class);
		final EClassifier propertyTypeType = addEnum("PropertyType", PropertyType.class);
		final EClass agentStatus = addClass("AgentStatus", AgentStatus.class, false);
		final EClass agentStatusContainer = addClass("AgentStatusContainer", AgentStatusContainer.class, false);
		final EClass behaviourParameter = addClass("BehaviourParameter", BehaviourParameter.class, false);
		final EClass property = addClass("Property", Property.class, false);
		final EClass metric = addClass("Metric", Metric.class, false);
		// The third argument of addClass is true only here, and create has no case for Command, so
		// no Command object can be made by this factory.
		final EClass command = addClass("Command", Command.class, true);
		// Each of the five command classes passes command as the extra argument; Instruction's
		// commands feature below is typed by command.
		final EClass startTask = addClass("StartTask", StartTask.class, false, command);
		final EClass stopTask = addClass("StopTask", StopTask.class, false, command);
		final EClass closeProject = addClass("CloseProject", CloseProject.class, false, command);
		final EClass resetMetrics = addClass("ResetMetrics", ResetMetrics.class, false, command);
		final EClass setProperties = addClass("SetProperties", SetProperties.class, false, command);
		final EClass instruction = addClass("Instruction", Instruction.class, false);
		final EClass task = addClass("Task", Task.class, false);
		final EClass engineInstanceStatus = addClass("EngineInstanceStatus", EngineInstanceStatus.class, false);
		final EClass instanceError = addClass("InstanceError", InstanceError.class, false);
		// The last argument of attribute is true only for agentTags and metricNames, the two
		// attributes whose accessors read them through list instead of get.
		attribute(agentStatus, "host", EcorePackage.Literals.ESTRING, false);
		attribute(agentStatus, "httpPort", EcorePackage.Literals.EINT, false);
		attribute(agentStatus, "agentState", stateType, false);
		attribute(agentStatus, "agentTags", EcorePackage.Literals.ESTRING, true);
		// Every contains call in this constructor passes true, and each such feature is read
		// through list or, for configurationMetadata, as an EMap.
		contains(agentStatusContainer, "agentStatuses", agentStatus, true);
		attribute(behaviourParameter, "behaviourName", EcorePackage.Literals.ESTRING, false);
		attribute(behaviourParameter, "parameterName", EcorePackage.Literals.ESTRING, false);
		attribute(behaviourParameter, "parameterValue", EcorePackage.Literals.ESTRING, false);
		attribute(property, "name", EcorePackage.Literals.ESTRING, false);
		attribute(property, "value", EcorePackage.Literals.ESTRING, false);
		attribute(property, "type", propertyTypeType, false);
		attribute(metric, "name", EcorePackage.Literals.ESTRING, false);
		attribute(metric, "value", EcorePackage.Literals.ESTRING, false);
		attribute(metric, "type", metricTypeType, false);
		// These names must equal the strings in StartTaskImpl's getters, since ModelObject finds
		// features by name at run time and a mismatch is not caught by the compiler.
		attribute(startTask, "uuid", EcorePackage.Literals.ESTRING, false);
		attribute(startTask, "environmentName", EcorePackage.Literals.ESTRING, false);
		attribute(startTask, "group", EcorePackage.Literals.ESTRING, false);
		attribute(startTask, "taskInstanceId", EcorePackage.Literals.ESTRING, false);
		attribute(startTask, "securityToken", EcorePackage.Literals.ESTRING, false);
		contains(startTask, "properties", property, true);
		contains(startTask, "behaviourParameters", behaviourParameter, true);
		// Reading DeploymentPackage.eINSTANCE here triggers that class's initialisation if it has
		// not yet run; the cast requires Event to be a class of that package, not an enum.
		contains(startTask, "events", (EClass) DeploymentPackage.eINSTANCE.getEClassifier("Event"), true);
		attribute(stopTask, "id", EcorePackage.Literals.EINT, false);
		attribute(resetMetrics, "taskId", EcorePackage.Literals.EINT, false);
		attribute(resetMetrics, "metricNames", EcorePackage.Literals.ESTRING, true);
		attribute(setProperties, "taskId", EcorePackage.Literals.EINT, false);
		contains(setProperties, "properties", property, true);
		contains(instruction, "commands", command, true);
		// Task declares its own id, uuid, group, taskInstanceId and securityToken features; they
		// share names with StartTask's but belong to a different EClass.
		attribute(task, "id", EcorePackage.Literals.EINT, false);
		attribute(task, "name", EcorePackage.Literals.ESTRING, false);
		attribute(task, "uuid", EcorePackage.Literals.ESTRING, false);
		attribute(task, "group", EcorePackage.Literals.ESTRING, false);
		attribute(task, "taskInstanceId", EcorePackage.Literals.ESTRING, false);
		attribute(task, "executionId", EcorePackage.Literals.ESTRING, false);
		attribute(task, "securityToken", EcorePackage.Literals.ESTRING, false);
		contains(task, "metrics", metric, true);
		contains(task, "properties", property, true);
		contains(task, "behaviourParameters", behaviourParameter, true);
		attribute(engineInstanceStatus, "name", EcorePackage.Literals.ESTRING, false);
		attribute(engineInstanceStatus, "uuid", EcorePackage.Literals.ESTRING, false);
		contains(engineInstanceStatus, "tasks", task, true);
		// EMF presents a contained list of string-to-string map entries as an EMap, which is what
		// lets getConfigurationMetadata cast the value to EMap<String, String>.
		contains(engineInstanceStatus, "configurationMetadata", EcorePackage.Literals.ESTRING_TO_STRING_MAP_ENTRY, true);
		attribute(instanceError, "deployedProject", EcorePackage.Literals.ESTRING, false);
		attribute(instanceError, "domainName", EcorePackage.Literals.ESTRING, false);
		attribute(instanceError, "environmentName", EcorePackage.Literals.ESTRING, false);
		attribute(instanceError, "errorMessage", EcorePackage.Literals.ESTRING, false);
		// The spelling instanceUUID, like taskUUID below, must match InstanceErrorImpl's setters
		// exactly, since lookups by name are case-sensitive.
		attribute(instanceError, "instanceUUID", EcorePackage.Literals.ESTRING, false);
		attribute(instanceError, "taskInstanceId", EcorePackage.Literals.ESTRING, false);
		attribute(instanceError, "taskUUID", EcorePackage.Literals.ESTRING, false);
	}

	/**
	 * Chooses the Impl by the class's simple name, not by identity, so any EClass with one of
	 * these names gets that Impl; for example create(eClass("Task")) returns a TaskImpl over that
	 * EClass.
	 */
	@Override
	public EObject create(final EClass eClass) {
		switch (eClass.getName()) {
		case "AgentStatus":
			return new AgentStatusImpl(eClass);
		case "AgentStatusContainer":
			return new AgentStatusContainerImpl(eClass);
		case "BehaviourParameter":
			return new BehaviourParameterImpl(eClass);
		case "Property":
			return new PropertyImpl(eClass);
		case "Metric":
			return new MetricImpl(eClass);
		case "StartTask":
			return new StartTaskImpl(eClass);
		case "StopTask":
			return new StopTaskImpl(eClass);
		case "CloseProject":
			return new CloseProjectImpl(eClass);
		case "ResetMetrics":
			return new ResetMetricsImpl(eClass);
		case "SetProperties":
			return new SetPropertiesImpl(eClass);
		case "Instruction":
			return new InstructionImpl(eClass);
		case "Task":
			return new TaskImpl(eClass);
		case "EngineInstanceStatus":
			return new EngineInstanceStatusImpl(eClass);
		case "InstanceError":
			return new InstanceErrorImpl(eClass);
		default:
			// Command and any name not listed above end here, so asking for a Command throws with
			// the class's name in the message.
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each createX looks the EClass up by name through the inherited eClass helper and casts what
	 * create returns; the cast holds because create maps that same name to the Impl implementing
	 * the interface.
	 */
	@Override
	public BehaviourParameter createBehaviourParameter() {
		return (BehaviourParameter) create(eClass("BehaviourParameter"));
	}

	@Override
	public EngineInstanceStatus createEngineInstanceStatus() {
		return (EngineInstanceStatus) create(eClass("EngineInstanceStatus"));
	}

	@Override
	public InstanceError createInstanceError() {
		return (InstanceError) create(eClass("InstanceError"));
	}

	@Override
	public Metric createMetric() {
		return (Metric) create(eClass("Metric"));
	}

	@Override
	public Property createProperty() {
		return (Property) create(eClass("Property"));
	}

	@Override
	public Task createTask() {
		return (Task) create(eClass("Task"));
	}

	/**
	 * Has only getters, so values arrive through the generic EObject setters, as EMF uses when it
	 * loads XML.
	 */
	static final class AgentStatusImpl extends ModelObject implements AgentStatus {

		AgentStatusImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getHost() {
			return (String) get("host");
		}

		@Override
		public int getHttpPort() {
			// Casts to Integer and unboxes, so the httpPort feature must stay typed EINT; a value
			// of another type would fail the cast.
			return (Integer) get("httpPort");
		}

		@Override
		public State getAgentState() {
			return (State) get("agentState");
		}

		@Override
		public EList<String> getAgentTags() {
			// Returns the object's own list, so adding a tag changes the object; list only casts
			// and does not check the element type.
			return list("agentTags");
		}
	}

	/**
	 * The agentStatuses list is this object's contained list of AgentStatusImpl objects.
	 */
	static final class AgentStatusContainerImpl extends ModelObject implements AgentStatusContainer {

		AgentStatusContainerImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<AgentStatus> getAgentStatuses() {
			return list("agentStatuses");
		}
	}

	/**
	 * Each setter passes its value to eSet under the name added in the constructor, so a misspelt
	 * name is not caught at compile time.
	 */
	static final class BehaviourParameterImpl extends ModelObject implements BehaviourParameter {

		BehaviourParameterImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getBehaviourName() {
			return (String) get("behaviourName");
		}

		@Override
		public void setBehaviourName(final String value) {
			set("behaviourName", value);
		}

		@Override
		public String getParameterName() {
			return (String) get("parameterName");
		}

		@Override
		public void setParameterName(final String value) {
			set("parameterName", value);
		}

		@Override
		public String getParameterValue() {
			return (String) get("parameterValue");
		}

		@Override
		public void setParameterValue(final String value) {
			set("parameterValue", value);
		}
	}

	/**
	 * type can be set but not read through this interface; it is stored under "type", typed by the
	 * PropertyType enum added first in the constructor.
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

		@Override
		public void setType(final PropertyType value) {
			set("type", value);
		}
	}

	/**
	 * Write-only through its interface: name, value and type are set here and can be read back
	 * only through generic EObject access.
	 */
	static final class MetricImpl extends ModelObject implements Metric {

		MetricImpl(final EClass eClass) {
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

		@Override
		public void setType(final MetricType value) {
			set("type", value);
		}
	}

	/**
	 * Exposes the features the constructor declared on startTask; the three lists are this
	 * object's contained lists, not copies.
	 */
	static final class StartTaskImpl extends ModelObject implements StartTask {

		StartTaskImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public String getUuid() {
			return (String) get("uuid");
		}

		@Override
		public String getEnvironmentName() {
			return (String) get("environmentName");
		}

		@Override
		public String getGroup() {
			return (String) get("group");
		}

		@Override
		public String getTaskInstanceId() {
			return (String) get("taskInstanceId");
		}

		@Override
		public String getSecurityToken() {
			return (String) get("securityToken");
		}

		@Override
		public EList<Property> getProperties() {
			return list("properties");
		}

		@Override
		public EList<BehaviourParameter> getBehaviourParameters() {
			return list("behaviourParameters");
		}

		/**
		 * Elements are deployment-model Event objects, because the events feature was typed with
		 * the Event class taken from DeploymentPackage.
		 */
		@Override
		public EList<Event> getEvents() {
			return list("events");
		}
	}

	/**
	 * getId unboxes the Integer stored under "id", the EINT attribute declared on stopTask.
	 */
	static final class StopTaskImpl extends ModelObject implements StopTask {

		StopTaskImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public int getId() {
			return (Integer) get("id");
		}
	}

	/**
	 * Has no features of its own, so AgentSwitch can tell it apart only by its class name
	 * "CloseProject".
	 */
	static final class CloseProjectImpl extends ModelObject implements CloseProject {

		CloseProjectImpl(final EClass eClass) {
			super(eClass);
		}
	}

	/**
	 * taskId is unboxed from the Integer stored under that name; metricNames is the many-valued
	 * string attribute, returned as the object's own list.
	 */
	static final class ResetMetricsImpl extends ModelObject implements ResetMetrics {

		ResetMetricsImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public int getTaskId() {
			return (Integer) get("taskId");
		}

		@Override
		public EList<String> getMetricNames() {
			return list("metricNames");
		}
	}

	/**
	 * The names taskId and properties also occur on other classes, but lookup goes through this
	 * object's EClass, so these calls find SetProperties' own features.
	 */
	static final class SetPropertiesImpl extends ModelObject implements SetProperties {

		SetPropertiesImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public int getTaskId() {
			return (Integer) get("taskId");
		}

		@Override
		public EList<Property> getProperties() {
			return list("properties");
		}
	}

	/**
	 * commands is typed by the command class, so its elements are objects of the command classes
	 * declared with command as their extra argument.
	 */
	static final class InstructionImpl extends ModelObject implements Instruction {

		InstructionImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public EList<Command> getCommands() {
			return list("commands");
		}
	}

	/**
	 * Its interface exposes setters for the scalar fields and a getter only for taskInstanceId;
	 * metrics, properties and behaviour parameters are filled through their returned lists.
	 */
	static final class TaskImpl extends ModelObject implements Task {

		TaskImpl(final EClass eClass) {
			super(eClass);
		}

		/**
		 * The int is boxed to Integer before eSet, matching the EINT type of id.
		 */
		@Override
		public void setId(final int value) {
			set("id", value);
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
		public void setGroup(final String value) {
			set("group", value);
		}

		@Override
		public String getTaskInstanceId() {
			return (String) get("taskInstanceId");
		}

		@Override
		public void setTaskInstanceId(final String value) {
			set("taskInstanceId", value);
		}

		@Override
		public void setExecutionId(final String value) {
			set("executionId", value);
		}

		@Override
		public void setSecurityToken(final String value) {
			set("securityToken", value);
		}

		@Override
		public EList<Metric> getMetrics() {
			return list("metrics");
		}

		@Override
		public EList<Property> getProperties() {
			return list("properties");
		}

		@Override
		public EList<BehaviourParameter> getBehaviourParameters() {
			return list("behaviourParameters");
		}
	}

	/**
	 * name and uuid can only be set; tasks and configurationMetadata are read and changed through
	 * the collections returned.
	 */
	static final class EngineInstanceStatusImpl extends ModelObject implements EngineInstanceStatus {

		EngineInstanceStatusImpl(final EClass eClass) {
			super(eClass);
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
		public EList<Task> getTasks() {
			return list("tasks");
		}

		@Override
		@SuppressWarnings("unchecked")
		public EMap<String, String> getConfigurationMetadata() {
			// The cast is unchecked; it relies on the feature having been declared with the
			// string-to-string map entry class in the constructor.
			return (EMap<String, String>) get("configurationMetadata");
		}
	}

	/**
	 * Write-only: each setter stores one string under the name declared on instanceError, so
	 * getting one of those names wrong here would break only that setter.
	 */
	static final class InstanceErrorImpl extends ModelObject implements InstanceError {

		InstanceErrorImpl(final EClass eClass) {
			super(eClass);
		}

		@Override
		public void setDeployedProject(final String value) {
			set("deployedProject", value);
		}

		@Override
		public void setDomainName(final String value) {
			set("domainName", value);
		}

		@Override
		public void setEnvironmentName(final String value) {
			set("environmentName", value);
		}

		@Override
		public void setErrorMessage(final String value) {
			set("errorMessage", value);
		}

		@Override
		public void setInstanceUUID(final String value) {
			set("instanceUUID", value);
		}

		@Override
		public void setTaskInstanceId(final String value) {
			set("taskInstanceId", value);
		}

		@Override
		public void setTaskUUID(final String value) {
			set("taskUUID", value);
		}
	}
}
