/*
 * Runs a network virtualisation action, built from a definition made with null, on a task whose
 * only override is its application item.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;

import org.junit.jupiter.api.Test;

/** A network virtualisation step run before it is configured. */
class NetworkVirtualisationActionTest {

	@Test
	void aStepWithNoProviderFailsTheIteration() {
		final TestTask task = new TestTask() {
			@Override
			public IApplicationItem getApplicationItem() {
				return new DefaultApplicationItem("environment", "environment_task");
			}
		};
		final NetworkVirtualisationActionDefinition definition = new NetworkVirtualisationActionDefinition(null);
		final NetworkVirtualisationAction action = new NetworkVirtualisationAction(definition, definition.getProperties());

		// execute returns the task's fail action.
		assertEquals(task.getFailAction(), action.execute(task, new Node<Action>()));
		// It also marks the task's current iteration as failed.
		assertEquals(Status.FAILED, task.getIterationStatus());
	}
}
