/*
 * Round-trips agent model objects through the EMF XML that EMFUtils writes and reads, then checks
 * what comes back. The first test builds an engine status with a metadata map and a nested task
 * and metric; the second builds an instruction reflectively, from class and feature names, and
 * routes its commands through the generated AgentSwitch.
 */
package com.greenhat.vie.comms1.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.greenhat.vie.comms.deployment1.DeploymentFactory;
import com.greenhat.vie.comms.deployment1.Event;
import com.greenhat.vie.comms.deployment1.PassThrough;
import com.greenhat.vie.comms.deployment1.PassThroughBehaviour;
import com.greenhat.vie.comms1.agent.util.AgentSwitch;
import com.ibm.rational.rit.rtcpclient.emf.EMFUtils;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.Test;

/** The agent model travels as EMF XML between the server and the engines. */
class AgentModelTest {

	@Test
	void anEngineStatusIsReadBackFromItsXml() throws Exception {
		final EngineInstanceStatus status = AgentFactory.eINSTANCE.createEngineInstanceStatus();
		status.setName("engine-1");
		// Configuration metadata is a map feature, so it must survive the XML as key and value
		// pairs.
		status.getConfigurationMetadata().put("processId", "4711");
		final Task task = AgentFactory.eINSTANCE.createTask();
		task.setId(3);
		task.setTaskInstanceId("instance-3");
		final Metric metric = AgentFactory.eINSTANCE.createMetric();
		metric.setName("iterations");
		metric.setValue("12");
		metric.setType(MetricType.STRING);
		task.getMetrics().add(metric);
		status.getTasks().add(task);

		final EngineInstanceStatus read = EMFUtils.read(EMFUtils.getXML(status), 200, "EngineInstanceStatus");

		assertEquals("4711", read.getConfigurationMetadata().get("processId"));
		assertEquals("instance-3", read.getTasks().get(0).getTaskInstanceId());
		// EcoreUtil.equals compares the whole tree, attributes and contained objects, not only the
		// two fields checked above.
		assertTrue(EcoreUtil.equals(status, read));
	}

	@Test
	void anInstructionsCommandsAreDispatchedByTheirClass() throws Exception {
		final AgentFactory factory = AgentFactory.eINSTANCE;
		// Creating objects from the package's classifiers by name exercises the reflective
		// factory; a misspelt name gives null from getEClassifier.
		final Instruction instruction = (Instruction) factory.create((EClass) AgentPackage.eINSTANCE.getEClassifier("Instruction"));
		final StartTask start = (StartTask) factory.create((EClass) AgentPackage.eINSTANCE.getEClassifier("StartTask"));
		// The uuid is set reflectively by feature name and read below through the typed getUuid,
		// so both views of the feature must agree.
		start.eSet(start.eClass().getEStructuralFeature("uuid"), "stub-1");
		// The event comes from the deployment package yet is contained in a StartTask, so the XML
		// has to carry objects of both packages.
		final Event event = DeploymentFactory.eINSTANCE.createEvent();
		final PassThrough passThrough = DeploymentFactory.eINSTANCE.createPassThrough();
		passThrough.setBehaviour(PassThroughBehaviour.DELAY);
		event.setPassThrough(passThrough);
		start.getEvents().add(event);
		instruction.getCommands().add(start);
		instruction.getCommands().add((Command) factory.create((EClass) AgentPackage.eINSTANCE.getEClassifier("CloseProject")));

		final Instruction read = EMFUtils.read(EMFUtils.getXML(instruction), 200, "Instruction");
		final StringBuilder seen = new StringBuilder();
		// doSwitch calls caseStartTask for a StartTask; CloseProject has no override here, so it
		// falls to defaultCase, which records its class name.
		final AgentSwitch<Object> commands = new AgentSwitch<Object>() {
			@Override
			public Object caseStartTask(final StartTask object) {
				seen.append("start ").append(object.getUuid()).append(' ')
						.append(object.getEvents().get(0).getPassThrough().getBehaviour()).append(';');
				return object;
			}

			@Override
			public Object defaultCase(final EObject object) {
				seen.append("other ").append(object.eClass().getName()).append(';');
				return object;
			}
		};
		for (final Command command : read.getCommands()) {
			commands.doSwitch(command);
		}
		// The expected string keeps the commands in the instruction's order, so the XML must keep
		// list order too.
		assertEquals("start stub-1 DELAY;other CloseProject;", seen.toString());
	}
}
