/*
 * Runs a trigger resource once by publishing its message and enabling the linked monitor so the
 * message is recorded. A Trigger holds the resource, its recordable and a compile-context factory.
 * run builds a publish action from the resource's message and enables the recordable's ID on the
 * supplied monitor model. It then wraps the publish action in a test definition, compiles it
 * against the project's current environment and executes it as a test task. Compile errors stop
 * the run before execution with a RuntimeException that lists each problem.
 */
package com.talnoro.ghTester.recordingstudio.triggers;

import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.MessageTransferUtils;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.problems.Problem;

/**
 * Represents a client-initiated trigger event. A trigger can be run by executing
 * the run method, which publishes a message via the trigger.
 * 
 */
public class Trigger {

	private final TriggerResource triggerResource;
	private final Recordable recordable;
	private final CompileContextFactory compileContextFactory;

	public Trigger(final String name, final Recordable recordable, final TriggerResource triggerResource, CompileContextFactory compileContextFactory) {
		this.recordable = recordable;
		this.triggerResource = triggerResource;
		this.compileContextFactory = compileContextFactory;
	}

	public Trigger(TriggerResource triggerResource, CompileContextFactory compileContextFactory) {
		// Takes the name from the resource's display description and the recordable from the
		// resource, which may look it up in the application model on first access.
		this(EditableResourceUtils.getDisplayDescription(triggerResource), triggerResource.getRecordable(), triggerResource, compileContextFactory);
	}

	/**
	 * Runs the trigger. Simulates sending a message via the trigger and enables
	 * the specified monitor so that a relevant message is recorded in the
	 * monitor.
	 */
	public void run(final MonitorStateModel monitor) throws Exception {
		// The publisher is built before the monitor is touched, so a failing message transfer
		// leaves the monitor unchanged. The monitor is enabled before execution so that the
		// published message can be recorded.
		final PublishActionDefinition publisher = createPublisher();
		enableMonitor(monitor);
		executePublisher(publisher);		
	}

	private void enableMonitor(final MonitorStateModel monitor) {
		// Adds the recordable's ID to the monitor model and switches it on; a null recordable
		// raises NullPointerException here.
		monitor.add(recordable.getID());
		monitor.setEnabledState(recordable.getID(), true);
	}

	private PublishActionDefinition createPublisher() throws Exception {
		final PublishActionDefinition publisher = new PublishActionDefinition(
				triggerResource.getProject());
		MessageTransferUtils.transferGHMessage(getTriggerResource(), publisher, triggerResource.getProject());
		return publisher;
	}

	private void executePublisher(final PublishActionDefinition publisher) {
		final TestDefinition test = new TestDefinition(triggerResource.getProject());
		test.getActionTree().addChild(publisher.getRoot());
		final CompileContext compileContext = compileContextFactory.createCompileContext();
		compileContext.setEnvironment(triggerResource.getProject().getEnvironmentRegistry().getEnvironmentID(), triggerResource.getProject().getEnvironmentRegistry().getEnvironment());
		final Node<Action> root = new Node<Action>();
		// appendActions compiles the test into root. When it returns false, each compile problem
		// becomes one "source: report" line, so two errors give a two-line exception message.
		if (!test.appendActions(root, compileContext)) {
			String output = "";
			for (final Problem error : compileContext.getCompileErrors()) {
				output += error.getSource().toString() + ": " + error.getReport() + "\n";
			}
			throw new RuntimeException(output);
		}

		// Execution gets its own compile context backed by a NullResultsWriter, not the
		// factory-made context used for compiling above.
		final TestContext testContext = new TestContext(new CompileContext(
				new NullResultsWriter(), false), test.getTagDataStore(),
				triggerResource.getProject());


		// The task runs the compiled root with the application model item for the trigger's ID and
		// the project's security token.
		final TestTask task = new TestTask(ActionNodeProvider.class, root,
				testContext, triggerResource.getProject().getApplicationModel().getItem(triggerResource.getID()), triggerResource.getProject().getProjectDefinition().getSecurityToken());
		task.execute();
	}
	
	public TriggerResource getTriggerResource() {
		return triggerResource;
	}
}
