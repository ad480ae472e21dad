/*
 * Runs a watch action on its own thread while it waits for an entry that never arrives, then
 * cancels it from the test thread. The overridden started event opens a latch so that the cancel
 * comes only once the action has started. The overridden interrupt joins the executing thread, so
 * execute has returned before cancel does.
 */
package com.talnoro.ghTester.filemonitor.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.config.WatchLogFileBean;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.BasicActionDefinitionDescriptor;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** A Watch log file step cancelled while it waits for an entry that its log file never gets. */
class WatchLogFileActionTest {

	@Test
	void aCancelWhileWaitingReturnsTheControlItWasGiven() throws Exception {
		final WatchLogFileBean watch = new WatchLogFileBean();
		watch.setEntries(Collections.singletonList("job 1 ended"));
		// A sixty-second timeout, far longer than the test runs, so only the cancel ends the wait.
		watch.setTimeout("60000");
		final LogFileBean file = new LogFileBean(null);
		final CountDownLatch started = new CountDownLatch(1);
		final TaskControl[] result = new TaskControl[1];
		final Thread[] executing = new Thread[1];
		final WatchLogFileAction action = new WatchLogFileAction(new BasicActionDefinitionDescriptor("Watch log file"), watch, new LogEntrySessionFactory.ByteArrayToLogEntryAdapter(file), file, "HH:mm:ss") {
			@Override
			protected void fireActionStarted() {
				super.fireActionStarted();
				// Counted down after the superclass fires its event, so the latch opens only once
				// the action reports it has started.
				started.countDown();
			}

			@Override
			protected void interruptExecutingThread() {
				// the executing thread resumes at once and ends its execute()
				executing[0].interrupt();
				try {
					// The join makes result[0], written by the executing thread, visible to the
					// test thread before cancel returns.
					executing[0].join();
				} catch (final InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		};
		final TestTask task = new TestTask(null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false)),
				new DefaultApplicationItem("watch", "test_resource"), null);
		// Initialised on the test thread before the executing thread starts.
		action.initialise(task, new Node<Action>());
		executing[0] = new Thread(() -> result[0] = action.execute(task, new Node<Action>()));
		executing[0].start();
		started.await();

		// The control given to cancel is the one execute must return.
		action.cancel(TaskControl.CONTINUE);

		assertEquals(TaskControl.CONTINUE, result[0]);
	}
}
