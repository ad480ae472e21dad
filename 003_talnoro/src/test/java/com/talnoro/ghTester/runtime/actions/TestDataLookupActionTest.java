/*
 * Same pattern for TestDataLookupAction: its refresh command is replaced by one that opens a latch
 * and sleeps, and execute runs on its own thread. Once the load has begun, the action is cancelled
 * with CONTINUE, and execute must return that control. The cancel's interrupt wakes the sleep,
 * which the refresh command turns into a DataSourceException. Because interruptExecutingThread
 * joins the executing thread, cancel returns only after execute has stored its result.
 */
package com.talnoro.ghTester.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.TestDataLookupDefinitionProperties;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.mapper.RefreshCommand;
import com.talnoro.ghTester.runtime.TestTask;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** A test data lookup cancelled while its data set loads. */
class TestDataLookupActionTest {

	@Test
	void aCancelDuringTheLoadReturnsTheControlItWasGiven() throws Exception {
		// Opens as the refresh command starts, so the cancel is sure to land inside the load.
		final CountDownLatch loading = new CountDownLatch(1);
		final TaskControl[] result = new TaskControl[1];
		final Thread[] executing = new Thread[1];
		final TestDataLookupAction action = new TestDataLookupAction(null, null,
				new TestDataLookupDefinitionProperties(null, Collections.<String, String>emptyMap(), new CursorMapper(), null), null, null, false, false) {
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
		// the load runs until the cancel's interrupt ends it
		action.setRefreshCommand(new RefreshCommand(null, null, null, null, null) {
			@Override
			public void execute() throws DataSourceException {
				loading.countDown();
				try {
					Thread.sleep(60_000);
				} catch (final InterruptedException e) {
					// The interrupt is turned into DataSourceException, the checked exception the
					// overridden execute() declares.
					throw new DataSourceException("interrupted", e);
				}
			}
		});
		final TestTask task = new TestTask();
		executing[0] = new Thread(() -> result[0] = action.execute(task, new Node<Action>()));
		executing[0].start();
		loading.await();

		action.cancel(TaskControl.CONTINUE);

		// The join in interruptExecutingThread makes result[0] final and visible before this read.
		assertEquals(TaskControl.CONTINUE, result[0]);
	}
}
