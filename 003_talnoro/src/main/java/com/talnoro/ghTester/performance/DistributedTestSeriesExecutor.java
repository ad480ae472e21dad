/*
 * Runs several distributed test series in rounds. X_next asks every series that still has tests to
 * prepare its next test in parallel, and execute then runs that round's tests concurrently and
 * waits for all of them before disposing them. In each round, observers get a SERIES_COMPLETE
 * event for every series that has no next test. terminate may be called from another thread: it
 * stops further rounds and cancels the current tests, with shared state guarded by this object's
 * monitor. Progress and a job state, which becomes FAILED once any preparation fails, go to the
 * owning executor after each round and at the end.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.system.console.Console;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DistributedTestSeriesExecutor extends Observable
{
	/**
	 * Latch released when execution of the series has finished.
	 */
	private final CountDownLatch m_executionCompleteLatch = new CountDownLatch(1);
	private final DistributedTestSeries[] m_series;
	private final long                    m_performanceTestId;
	/**
	 * The current round's prepared tests. It is null between rounds, after a failed preparation
	 * and after termination.
	 */
	private List<DistributedTest> m_tests = null;
	private boolean               m_hasBeenTerminated = false;
	private final PerformanceTestExecutor m_test;

	/**
	 * The integer average of the series percentages, set by X_next after each successful
	 * preparation.
	 */
	private int m_pctComplete = 0;

	// Job state reported along with the progress
	private JobState m_jobState;

	public DistributedTestSeriesExecutor(
		PerformanceTestExecutor test,
		DistributedTestSeries[] series,
		long                    performanceTestId )
	{
		// The state starts SUCCESSFUL and is only ever moved to FAILED.
		m_jobState = JobState.SUCCESSFUL;
		m_series = series;
		m_performanceTestId = performanceTestId;
		m_test = test;
	}

	/**
	 * The flag is set under the monitor, so execute either submits the round before termination,
	 * letting these cancels reach it, or skips submission entirely.
	 */
	public synchronized void terminate()
	{
		m_hasBeenTerminated = true;

		// cancel any outstanding tests.
		if ( m_tests != null)
		{
			for ( final DistributedTest dt : m_tests )
			{
				dt.cancel();
			}
		}
	}

	/**
	 * Runs execute on a new thread; callers use waitForCompletion to block until it ends.
	 */
	public void executeInOwnThread( final MasterController mc, final Console console )
	{
		new Thread()
		{
			@Override
            public void run()
			{
				execute( mc, console );
			}
		}.start();
	}

	public void waitForCompletion() throws InterruptedException
	{
		m_executionCompleteLatch.await();
	}

	/**
	 * Performs this series of tests and blocks until tests are complete.
	 *
	 * @param mc the Master Controller
	 * @param console the console for the execution
	 *
	 *
	 */
	public void execute(final MasterController mc, final Console console)
	{
		try
		{
			// A cached pool gives each preparation and each test its own thread.
			ExecutorService executor = Executors.newCachedThreadPool();
			CompletionService<DistributedTest> completionService = new ExecutorCompletionService<DistributedTest>(executor);

			// The loop ends on termination, on a failed preparation, or when no series yields a
			// test.
			while(X_next(mc, console, executor))
			{
				int numExecutingTests = 0;

				synchronized(this)
				{
					// If terminate ran after X_next, nothing is submitted and the count stays 0,
					// so no take is attempted.
					if (!m_hasBeenTerminated)
					{
						numExecutingTests = m_tests.size();

						for(final DistributedTest test : m_tests)
						{
							// The test is passed only as the future's result; the loop below just
							// counts completions.
							completionService.submit(new Runnable() {
								@Override
								public void run() {
									test.execute(console);
								}
							}, test);
						}
					}
				}

				try
				{
					for(int i = 0; i < numExecutingTests; i++)
					{
						completionService.take();
					}
				}
				catch(InterruptedException ignored)
				{
					// An interrupt leaves the rounds loop. The finally block still releases the
					// completion latch.
					break;
				}

				if(m_test != null)
				{
					m_test.setProgress(m_pctComplete, m_jobState);
				}

				synchronized(this)
				{
					// Each round's tests are disposed before the next round is prepared.
					for(DistributedTest t : m_tests)
					{
						t.dispose();
					}

					m_tests = null;
				}
			}

			if(m_test != null)
			{
				m_test.setProgress(m_pctComplete, m_jobState);
			}

			// Lets the pool threads end once they are idle.
			executor.shutdown();
		}
		finally
		{
			// Ensure that waitForCompletion doesn't block forever
			m_executionCompleteLatch.countDown();
		}
	}

	/**
	 * Fetches the next set of tests
	 *
	 * @param mc
	 * @param console
	 * @param executor
	 * @return true if there is a non-empty set of tests to execute
	 */
	private synchronized boolean X_next(final MasterController mc, final Console console, ExecutorService executor)
	{
		// Once terminated, no further round is prepared.
		if (m_hasBeenTerminated)
		{
			m_tests = null;
			return false;
		}

		LinkedList<DistributedTest> tests = new LinkedList<DistributedTest>();
		// A completion service of its own, so the takes below receive only this round's
		// preparations.
		CompletionService<DistributedTest> completionService = new ExecutorCompletionService<DistributedTest>(executor);
		int submittedCount = 0;

		for (final DistributedTestSeries s : m_series)
		{
			if (s.hasNext())
			{
				submittedCount++;
				// Each series prepares on a pool thread, so slow preparations overlap.
				completionService.submit(new Callable<DistributedTest>()
				{
					@Override
					public DistributedTest call()
					{
						return s.next(mc, console, m_performanceTestId);
					}
				});
			}
			else
			{
				// notify observers that this series has finished
				DistributedTestSeriesEvent ev = new DistributedTestSeriesEvent(s, DistributedTestSeriesEvent.SERIES_COMPLETE);
				setChanged();
				notifyObservers(ev);
			}
		}

		int i = 0;
		try
		{
			for (; i < submittedCount; i++)
			{
				// Results arrive in completion order, not series order. A null from next marks a
				// failed preparation.
				DistributedTest test = completionService.take().get();

				if (test != null)
				{
					tests.add(test);
				}
				else
				{
					m_jobState = JobState.FAILED;
				}
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag. The short test list then causes the round to be
			// discarded below.
			Thread.currentThread().interrupt();
		}
		catch (ExecutionException e)
		{
			m_jobState = JobState.FAILED;

			// Collect the tests still being prepared so the discarded round disposes them too.
			for (int j = i + 1; j < submittedCount; j++)
			{
				try
				{
					DistributedTest t = completionService.take().get();
					if (t != null)
					{
						tests.add(t);
					}
				}
				catch (ExecutionException ignored)
				{
				}
				catch (InterruptedException ie)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}

		// For example, with 3 series submitted and 2 tests returned, both tests are disposed and
		// null is stored, which ends execute's loop.
		if (tests.size() != submittedCount )
		{
			// prepare failed, abort test execution.
			for ( DistributedTest t : tests )
			{
				t.dispose();
			}

			tests = null;
		}
		else
		{
			int complete = 0;
			for (DistributedTestSeries s : m_series)
			{
				complete += s.getPercentageComplete();
			}

			// Finished series count too; percentages of 100, 50 and 25 give 175 / 3 = 58.
			m_pctComplete = (complete / m_series.length);
		}

		m_tests = tests;

		// Returns true only when the round holds at least one test.
		return !(m_tests == null || m_tests.size() == 0);
	}

}
