/*
 * Runs a RunCommandAction whose command sleeps for 60 on its own thread, and cancels it with
 * CONTINUE once the action reports it has started. The test expects execute to return that same
 * control. The overridden interruptExecutingThread interrupts and then joins the executing thread,
 * so cancel only returns after execute has finished and stored its result. That is why the
 * assertion can read result[0] without waiting any further.
 */
package com.talnoro.ghTester.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.RunCommandProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/** A Run command step cancelled while it waits for its command. */
class RunCommandActionTest {

	@Test
	void aCancelWhileTheCommandRunsReturnsTheControlItWasGiven() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		// a project with no application model, which a local command does not use
		final Project project = (Project) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Project.class }, (p, m, a) -> null);
		final TestTask task = new TestTask(null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false), null, project), null, null);
		// One-element arrays let the lambda and the anonymous subclass hand values back to the
		// test method.
		final TaskControl[] result = new TaskControl[1];
		final Thread[] executing = new Thread[1];
		final RunCommandAction action = new RunCommandAction(null, new RunCommandProperties("exec sleep 60", false, null, true, null, null, null)) {
			@Override
			protected void fireActionStarted() {
				super.fireActionStarted();
				// Counting down after super means the started event has already fired when the
				// test goes on to cancel.
				started.countDown();
			}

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
		// Waiting here makes sure the cancel comes after the action has begun running its command.
		started.await();

		action.cancel(TaskControl.CONTINUE);

		// The join inside interruptExecutingThread orders the executing thread's write of
		// result[0] before this read.
		assertEquals(TaskControl.CONTINUE, result[0]);
	}
}
