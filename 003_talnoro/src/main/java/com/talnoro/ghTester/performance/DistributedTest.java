/*
 * Coordinates one test across slave agents. prepare picks the slaves that have work, prepares a
 * task on each in its own thread, and gathers the returned task ids in a shared set. execute
 * starts each recorded task through the master controller and blocks until every task has
 * completed, dropped out or failed to start. Subclasses decide which slaves have work, how a task
 * is prepared, and what happens before and after preparation. prepare has to run before execute,
 * because execute sizes its wait from the task ids already recorded.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * A distributed test for an agent controller
 *
 */
public abstract class DistributedTest implements ControlledJob{
	private final MasterController m_master;
	private final SlaveAgentDefinition[] m_slaves;
	private final String m_resourceID;
	private final long   m_performanceTestId;
	/**
	 * Ids of the prepared tasks. Preparer threads add to it while holding the set's own lock;
	 * execute, cancel, dispose and the callbacks read it.
	 */
	private volatile HashSet<Integer> m_taskIds = new HashSet<Integer>();
	/**
	 * Created afresh by each execute call with one count per task. It is counted down on
	 * completion, on slave exit or on a failed start.
	 */
	private CountDownLatch m_executionLatch;
	private final String m_name;

	protected DistributedTest(long performanceTestId, MasterController master,
	                       SlaveAgentDefinition[] slaves,
	                       String resourceID, String name  )
	{
		this.m_master = master;
		this.m_slaves = slaves;
		this.m_resourceID = resourceID;
		this.m_performanceTestId = performanceTestId;
		m_name = name;
	}

	public void dispose()
	{
		// The master disposes each task, and the set is then emptied, so a second call has nothing
		// left to dispose.
		for ( int taskId : m_taskIds )
		{
			m_master.disposeTask(taskId);
		}
		m_taskIds.clear();
	}

	public boolean prepare( Console console )
	{
		prepareStart( console );
		try
		{
			List<SlaveAgentDefinition> slavesWithWork =
				new ArrayList<SlaveAgentDefinition>( m_slaves.length );

			for( SlaveAgentDefinition sad : m_slaves )
			{
				if ( hasWork( sad ) )
				{
					slavesWithWork.add( sad );
				}
			}

			// There is one count per slave with work. With none, await returns at once and both
			// sizes are zero, so prepare succeeds.
			CountDownLatch latch = new CountDownLatch( slavesWithWork.size() );

			for( SlaveAgentDefinition sad : slavesWithWork )
			{
				// Each preparer counts down in a finally block, so await returns even when a
				// preparation throws.
				new TaskPreparer( sad, latch, console ).start();
			}

			try
			{
				latch.await();
			}
			catch (InterruptedException e )
			{
				// After an interrupt the method falls through to the size check. That check fails
				// if some preparers have not yet added their ids.
				console.writeln(
					ConsoleEventFactory.error(MessageFormat.format( GHMessages.DistributedTest_interruptedWhilePreparing, m_name )));
			}

			// Every slave with work must yield a task id. For example, with 3 slaves and 2 ids,
			// the 2 prepared tasks are cancelled and disposed, and prepare returns false.
			if (m_taskIds.size() != slavesWithWork.size() )
			{
				console.writeln(
					ConsoleEventFactory.error(MessageFormat.format( GHMessages.DistributedTest_failedToPrepare, m_name, m_taskIds.size(), slavesWithWork )));

				cancel();
				dispose();
				return false;
			}

			console.writeln(
				ConsoleEventFactory.info(MessageFormat.format( GHMessages.DistributedTest_successfullyPrepared, m_name )));

			return true;
		}
		finally
		{
			// prepareEnd pairs with prepareStart on every exit path, including failure.
			prepareEnd( console );
		}
	}

	public boolean cancel()
	{
		boolean ret = true;
		for ( int taskId : m_taskIds )
		{
			// cancelTask is called first so that a single failure does not skip the remaining
			// tasks. The result is true only if every cancel succeeds, and true for an empty set.
			ret = m_master.cancelTask(taskId) && ret;
		}
		return ret;
	}

	public final void execute( Console console )
	{
		// The latch is sized before any task starts, so completions that arrive while this loop is
		// still running are counted.
		m_executionLatch = new CountDownLatch( m_taskIds.size() );
		for ( int taskId : m_taskIds )
		{
			console.writeln(
				ConsoleEventFactory.info(MessageFormat.format( GHMessages.DistributedTest_startingAgentTask, m_name, taskId )));
			try
			{
				m_master.executeTask(taskId);
			}
			catch (MasterControllerException ex)
			{
				console.writeln(
					ConsoleEventFactory.error(MessageFormat.format( GHMessages.DistributedTest_agentTask, m_name, taskId), ex));
				// A task that fails to start will never report completion, so its count is
				// released here.
				m_executionLatch.countDown();
			}
		}

		try
		{
			// An interrupt ends the wait early, and the all-agents message is written anyway.
			m_executionLatch.await();
		}
		catch (InterruptedException e)
		{
			// don't care
		}
		console.writeln(
			ConsoleEventFactory.info(MessageFormat.format(GHMessages.DistributedTest_allAgent, m_name)));

	}

	public long getParentTestId()
	{
	   return m_performanceTestId;
	}
	// ControlledJob interface

	@Override
    public boolean taskCompleted( int taskid )
	{
		boolean ret = false;

		// Only ids in this test's set are counted; ids from other jobs return false.
		ret =  m_taskIds.contains( Integer.valueOf( taskid) );

		if ( ret )
		{
			m_executionLatch.countDown();
		}
		return ret;
	}

	@Override
    public boolean slaveExited( int taskid )
	{
		// The id is removed first, so a second exit report for the same task returns false and
		// does not count down again.
		if (m_taskIds.remove( Integer.valueOf(taskid )) == false )
			return false;

		m_executionLatch.countDown();
		m_master.cancelTask(taskid);

		return true;
	}
	protected final String getResourceID()
	{
		return m_resourceID;
	}

	protected final String getName()
	{
	   return m_name;
	}

	protected abstract void prepareStart( Console console );

	protected abstract int prepareSlaveTask(SlaveAgentDefinition slaveAgent, MasterController master, Console console ) throws MasterControllerException;

	protected abstract void prepareEnd( Console console );

	/**
	 * called on slave agent to determine if the distributed test has work to perform
	 * on the specified slave agent.
	 *
	 * @param slaveAgent
	 * @return true if there is work for the given slave agent
	 */
	protected abstract boolean hasWork( SlaveAgentDefinition slaveAgent );



	/**
	 * Prepares one slave task on its own thread and adds the id while holding the set's lock,
	 * because several preparers run at once. It always releases one latch count.
	 */
	private class TaskPreparer extends Thread
	{
		private final CountDownLatch m_latch;
		private final SlaveAgentDefinition m_sad;
		private final Console m_console;

		public TaskPreparer(
			SlaveAgentDefinition sad,
			CountDownLatch latch,
			Console console )
		{
			m_sad = sad;
			m_latch = latch;
			m_console = console;
		}

		@Override
        public void run()
		{
			try
			{
				int taskId = prepareSlaveTask( m_sad, m_master, m_console );
				m_console.writeln(
					ConsoleEventFactory.info(MessageFormat.format( GHMessages.DistributedTest_taskPrepared, taskId, m_sad.getURL() )));
				synchronized ( m_taskIds )
				{
					m_taskIds.add( taskId );
				}
			}
			catch (MasterControllerException ex)
			{
				m_console.writeln(
					ConsoleEventFactory.error(MessageFormat.format( GHMessages.DistributedTest_failedToPreare, m_name, m_sad.getURL() ), ex));
			}
			finally
			{
				m_latch.countDown();
			}
		}
	}



}
