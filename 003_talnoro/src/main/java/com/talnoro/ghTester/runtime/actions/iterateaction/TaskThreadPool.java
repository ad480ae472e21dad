/*
 * Runs iterations of a child test on a bounded set of reusable worker threads. run() gives each
 * iteration to an idle RerunnableTask from the free list, or creates a new one while fewer than
 * the maximum exist. The calling thread asks the TestIterator for the next iteration and prepares
 * the child's context, then wakes the worker. The worker executes the child, folds its status and
 * progress into the parent task and puts itself back on the free list. The running set lets
 * close() wait until no iteration is in flight, and terminateAll() stops the child tasks of
 * running workers.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.SystemIterationVariable;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.utils.ObjectSemaphore;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskThreadPool {

	/**
	 * Outcome of run(): an iteration was given to a worker, the iterator had no further iteration,
	 * or the thread cap was reached with no worker free, so nothing was started.
	 */
	public enum RunResult {
		HAD_NEXT,
		NO_MORE_ITERATIONS,
		NO_AVAILABLE_THREAD
	}

	/**
	 * Throttles the out-of-threads console message: repeated calls are counted and printed as one
	 * line with a repeat count, through a delayed write driven by a timer.
	 */
	private class MessagePrinter {
		private boolean m_disposed = false;
		private Timer m_timer=null;
		private long m_lastMessageWrite = 0;
		int m_repeatCount = 0;
		private final String m_message;
		private boolean m_scheduledWrite = false;

		public MessagePrinter(String msg) {
			m_message = msg;
		}

		public synchronized void printMessage() {
			if (m_disposed) {
				return;
			}

			m_repeatCount++;
			if (m_lastMessageWrite == 0) {
				X_printMessage();
			} else {
				// Example: the first call prints at once; calls at 3 s and 5 s only count and
				// schedule one write for 13 s, which prints the message with "repeated 2 times".
				if (!m_scheduledWrite && System.currentTimeMillis() - m_lastMessageWrite > 10000) {
					X_printMessage();
				}

				if (!m_scheduledWrite) {
					if (m_timer== null) {
						m_timer = new Timer();
					}
					
					m_timer.schedule(new TimerTask() {
						@Override
						public void run() {
							synchronized(MessagePrinter.this) {
								m_scheduledWrite = false;
								X_printMessage();
							}
						}
					}, 10000);
					m_scheduledWrite = true;
				}
			}
		}

		/**
		 * Stops further counting, cancels any pending timed write and flushes whatever count is
		 * still pending.
		 */
		public synchronized void dispose() {
			m_disposed = true;
			if (m_timer != null) {
				m_timer.cancel();
			}
			X_printMessage();
		}

		private void X_printMessage() {
			m_lastMessageWrite = System.currentTimeMillis();
			if (m_repeatCount > 1) {
				System.out.println(m_message + " (repeated " + m_repeatCount + " times)");
			} else if (m_repeatCount == 1) {
				System.out.println(m_message);
			}

			m_repeatCount = 0;
		}
	}

	private static java.util.concurrent.atomic.AtomicInteger s_poolId = new java.util.concurrent.atomic.AtomicInteger(0);
	private final int m_poolId = s_poolId.getAndIncrement();
	private int m_threadId = 0;

	private final ChildTestTaskProvider m_provider;
	/**
	 * Idle workers ready for another iteration; its monitor also guards the closed flag and the
	 * decision to create threads.
	 */
	private final List<RerunnableTask> m_freeList = new LinkedList<RerunnableTask>();
	/**
	 * Progress percentages recorded by workers before they execute, kept sorted so the smallest
	 * pending value is reported first.
	 */
	private final List<Integer> m_pctCompleteList = Collections.synchronizedList(new ArrayList<Integer>());
	private boolean m_isClosed = false;
	private final TestTask m_parentTask;
	private final TestIterator m_iterator;
	/**
	 * Workers from the moment they are given an iteration until they finish it; close() waits for
	 * it to empty and terminateAll() reads it.
	 */
	private final ObjectSemaphore m_runningTasks = new ObjectSemaphore();
	private final int m_maxTaskPoolThreads;
	private final MessagePrinter m_outOfThreadsPrinter;

	/**
	 * Threads created by all pools not yet closed; each new worker adds one and close() subtracts
	 * this pool's total.
	 */
	public static final AtomicInteger s_globalUsedThreadCount = new AtomicInteger(0);

	private int m_allocatedThreads = 0;
	private final TimingReporterFactory m_timingReporterFactory;
	private final String m_iterationIdVariableName;

	public TaskThreadPool(ChildTestTaskProvider provider, TestTask parent, TestIterator iterator, String iterationIdVariableName, TimingReporterFactory timingReporterFactory, int maxTaskPoolThreads) {
		m_iterationIdVariableName = iterationIdVariableName;
		m_provider = provider;
		m_parentTask = parent;
		m_iterator = iterator;
		m_maxTaskPoolThreads = maxTaskPoolThreads;
		m_timingReporterFactory = timingReporterFactory;
		m_outOfThreadsPrinter = new MessagePrinter(MessageFormat.format(GHMessages.TaskThreadPool_alreadyStartedThreads, m_maxTaskPoolThreads));
	}

	/**
	 * Reuses the oldest idle worker before creating one, so a new thread is made only when every
	 * existing worker is busy.
	 */
	public synchronized RunResult run(String iterationId, TagApplicator tagApplicator, String iterationIdRFT) {
		synchronized (m_freeList) {
			if (m_isClosed) {
				throw new IllegalStateException("The pool has been closed");
			}

			RerunnableTask task = null;
			if (m_freeList.size() == 0) {
				// Example: with a maximum of 4 and all 4 workers busy, the call returns
				// NO_AVAILABLE_THREAD and only the throttled message is printed.
				if (m_allocatedThreads >= m_maxTaskPoolThreads) {
					m_outOfThreadsPrinter.printMessage();
					return RunResult.NO_AVAILABLE_THREAD;
				}
				s_globalUsedThreadCount.incrementAndGet();
				++m_allocatedThreads;
				task = new RerunnableTask();
			} else {
				task = m_freeList.remove(0);
			}

			return task.runTask(iterationId, tagApplicator, iterationIdRFT) ? RunResult.HAD_NEXT : RunResult.NO_MORE_ITERATIONS;
		}
	}

	/**
	 * Blocks until every in-flight iteration has finished, then marks the pool closed so run()
	 * throws, exits each idle worker and releases this pool's share of the global count.
	 */
	public synchronized void close() throws InterruptedException {
		synchronized (m_runningTasks) {
			while (m_runningTasks.getCount() != 0) {
				m_runningTasks.waitForSemaphore(0);
			}
		}

		synchronized (m_freeList) {
			m_isClosed = true;
			Iterator<RerunnableTask> it = m_freeList.iterator();
			while (it.hasNext()) {
				RerunnableTask t = it.next();

				t.exit();
				it.remove();
			}
			s_globalUsedThreadCount.addAndGet(-m_allocatedThreads);
		}

		m_outOfThreadsPrinter.dispose();
		System.out.println("Pool " + m_poolId + " closed having created: " + m_allocatedThreads + " threads");
	}

	/**
	 * Marks the pool closed and terminates the child task of each running worker; it neither waits
	 * for them nor exits their threads.
	 */
	public void terminateAll() {
		synchronized (m_freeList) {
			m_isClosed = true;
			synchronized(m_runningTasks){
				Object[] tasks = m_runningTasks.getObjects();
				for (int i = 0; i < tasks.length; ++i ) {
					((RerunnableTask)tasks[i])
					.m_task.terminate();
				}
			}
		}
	}

	/**
	 * One worker thread bound to a single child task from the provider; the same child task and
	 * timing reporter serve every iteration this worker runs.
	 */
	class RerunnableTask extends Thread {

		private final TestTask m_task;
		private final TimingReporter timingReporter;

		private boolean m_notified = false;
		private boolean m_exit = false;
		private final CountDownLatch m_startedLatch;

		public RerunnableTask() {
			super("RerunnableTask " +m_poolId+":" + m_threadId++);
			m_task = m_provider.getChildTask( m_parentTask);
			m_task.getContext().getTagDataStore();

			timingReporter = m_timingReporterFactory.newInstance(m_task);
			// The reporter becomes the child's timing point listener only when it reports
			// transactions; its iteration callbacks are made in either case.
			if(timingReporter.isReportingTransactions()) {
				m_task.setTimingPointListener(timingReporter);
			}
			m_startedLatch = new CountDownLatch(1);
			// Waits until run() has started, so the worker returned to the pool is live and
			// runTask's isAlive check passes.
			start();

			try {
				m_startedLatch.await();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public synchronized void run() {
			m_startedLatch.countDown();

			while (m_exit == false) {
				while (m_notified == false) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}

				// Clearing the flag lets the next runTask be accepted; the exit check lets exit()
				// wake the loop without running an iteration.
				m_notified = false;
				if (m_exit == false) {
					X_doRun();
				}
			}
		}

		/**
		 * Runs on the caller's thread: takes and prepares the next iteration in the child's
		 * context, then wakes the worker; when the iterator is exhausted it frees this worker and
		 * returns false.
		 */
		public synchronized boolean runTask(String iterationId, TagApplicator tagApplicator, String iterationIdRFT) {
			if (isAlive() == false) {
				throw new IllegalStateException("The task execution thread has exited");
			}

			if (m_notified == true) {
				throw new IllegalStateException("The task has already been notified");
			}

			// Registered as running before the iterator is asked, so close() cannot finish while
			// an iteration is being prepared.
			synchronized (m_runningTasks) {
				m_runningTasks.add(this);
			}

			boolean hasNext = false;
			int iterationNumber = 0;
			// Called on the caller's thread, so the iterator's thread-local reservation of
			// iteration numbers belongs to that thread, not to the worker.
			try {
				hasNext = m_iterator.hasNext(null, m_task);
				if (hasNext) {
					iterationNumber = m_iterator.next(m_task);
				}
			} catch (RuntimeException e) {
				synchronized (m_runningTasks) {
					m_runningTasks.remove(this);
				}
				synchronized (m_freeList) {
					m_freeList.add(this);
				}
				throw e;
			}
			if (hasNext) {
				try {
					TestContext testContext = m_task.getContext();
					if (m_iterationIdVariableName != null) {
						testContext.setVariableValue(m_iterationIdVariableName, iterationId);
					}
					if(iterationIdRFT != null) {
						testContext.setVariableValue("RFT_ITERATION_ID", iterationIdRFT);
					}
					SystemIterationVariable siv = (SystemIterationVariable)testContext.getTagDataStore().getSystemVariable("TEST/ITERATION/NUMBER");
					if (siv != null) {
						siv.setIterationNumber(iterationNumber);
					}

					if (tagApplicator != null) {
						tagApplicator.applyNextValues(testContext.getTagDataStore());
					}
				} catch (Exception e) {	}

				// Any exception while setting these variables is discarded, and the worker is
				// still woken to run the iteration.
				X_doNotify();
				return true;
			} else {
				synchronized (m_runningTasks) {
					m_runningTasks.remove(this);
				}

				synchronized (m_freeList) {
					m_freeList.add(this);
				}
			}
			return false;
		}

		public synchronized void exit() {
			m_exit  = true;
			X_doNotify();
		}

		/**
		 * Runs on the worker thread for one iteration: executes the child between timing reports,
		 * updates the parent's progress and status, then frees this worker.
		 */
		private void X_doRun() {
			timingReporter.iterationStarting();

			long iteration = m_parentTask.startIteration();
			// Example: if two workers add 20 and 40 before executing, whichever finishes first
			// reports 20 and the other reports 40.
			synchronized(m_pctCompleteList) {
				Integer i = m_iterator.getPercentageComplete(m_task);
				if (i != null) {
					m_pctCompleteList.add(i);
				}

				Collections.sort(m_pctCompleteList);
			}

			// Each iteration starts the child as PASSED, so a previous iteration's status does not
			// carry over.
			m_task.setIterationStatus(Status.PASSED);
			m_task.execute();

			timingReporter.iterationComplete(m_task.getIterationStatus());

			if (m_pctCompleteList.size() > 0) {
				m_parentTask.setPercentageComplete(m_pctCompleteList.remove(0));
			} else {
				m_parentTask.setPercentageComplete(null);
			}

			// Only overwritten while the parent is still PASSED, so the first other child status
			// sticks.
			if (m_parentTask.getIterationStatus() == Status.PASSED) {
				m_parentTask.setIterationStatus(m_task.getIterationStatus());
			}

			m_parentTask.endIteration(iteration);

			synchronized(m_freeList) {
				m_freeList.add( this );
			}

			synchronized(m_runningTasks) {
				m_runningTasks.remove( this );
			}
		}

		/**
		 * Callers hold this worker's monitor, as runTask and exit do, since notify requires it.
		 */
		private void X_doNotify() {
			m_notified = true;
			notify();
		}
	}

}
