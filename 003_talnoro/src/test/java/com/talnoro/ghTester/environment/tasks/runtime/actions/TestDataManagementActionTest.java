package com.talnoro.ghTester.environment.tasks.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.environment.tasks.tdm.TestDataManagementActionProperties;
import com.talnoro.ghTester.runtime.TestTask;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** A test data management task cancelled while its call to the TDM system runs. */
class TestDataManagementActionTest {

	@Test
	void aCancelDuringTheCallReturnsTheControlItWasGiven() throws Exception {
		final CountDownLatch inCall = new CountDownLatch(1);
		// the call runs until the cancel's interrupt ends it
		final TestTask task = new TestTask() {
			@Override
			public void setIterationStatus(final int status) {
				inCall.countDown();
				try {
					Thread.sleep(60_000);
				} catch (final InterruptedException e) {
					super.setIterationStatus(status);
				}
			}
		};
		final TaskControl[] result = new TaskControl[1];
		final Thread[] executing = new Thread[1];
		final TestDataManagementAction action = new TestDataManagementAction(null, new TestDataManagementActionProperties()) {
			@Override
			protected void interruptExecutingThread() {
				// the executing thread resumes at once and ends its execute()
				executing[0].interrupt();
				try {
					executing[0].join();
				} catch (final InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		executing[0] = new Thread(() -> result[0] = action.execute(task, new Node<Action>()));
		executing[0].start();
		inCall.await();

		action.cancel(TaskControl.BREAK);

		assertEquals(TaskControl.BREAK, result[0]);
	}
}
