/*
 * Records timings from two sources: task start and complete events, which time each whole test
 * run, and transaction details, which time each named section. Both become TestDuration entries in
 * the list given to the constructor, which TestManagerTask shares as its timings.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.performance.TransactionLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class TimedTestExecutionHistory
extends ExecutionHistory
implements TransactionLogger.TransactionProcessor
{
	/**
	 * Tests in progress, keyed by task id, from TASK_STARTED until TASK_COMPLETE moves the entry
	 * into m_results.
	 */
	private final HashMap<Integer, TestDuration> 	m_timings = new HashMap<Integer, TestDuration>();

	private final ArrayList<TestDuration> 			m_results;

	public TimedTestExecutionHistory( ArrayList<TestDuration> results )
	{
		super();
		m_results = results;
	}

	public void taskStatus( TaskEvent event )
	{
		// iteration completed
		if( event.getEventType() == TaskEvent.TASK_COMPLETE )
		{
			// Needs an earlier TASK_STARTED for the same id; after recording, the listener is
			// removed so that task sends no further events here.
			TestDuration duration = m_timings.get( event.getSource().getId() );
			duration.setTestEnd( System.currentTimeMillis() );
			if( event.getSource().hasFailed() )
				duration.setResult( TestDuration.TEST_FAILURE );
			else
				duration.setResult( TestDuration.TEST_SUCCESS );
			m_results.add( duration );
			m_timings.remove( event.getSource().getId() );
			event.getSource().removeTaskListener( this );
		}
		// iteration started
		else if( event.getEventType() == TaskEvent.TASK_STARTED )
		{
			TestDuration duration = new TestDuration( event.getSource().getApplicationItem().getDisplayPath(), TestDuration.DURATION_TEST );
			duration.setTestStart( System.currentTimeMillis() );
			m_timings.put( event.getSource().getId(), duration );
		}
	}

	/**
	 * Called per transaction by TransactionLogger.process from TimedTestExecutor; a String
	 * userData becomes the parent name, and times go through TestDuration's setters, so a
	 * non-positive start becomes now.
	 */
	public void transactionDetails( Object userData, String name, long startTime, long endTime, long duration, int result ) {
		System.out.println( "Result is: " + result );
		TestDuration d = new TestDuration( name, TestDuration.DURATION_TIMED_SECTION );
		if( userData instanceof String )
			d.setParent( (String)userData );
		d.setTestStart( startTime );
		d.setTestEnd( endTime );
		d.setResult( result );
		m_results.add( d );
	}
}
