/*
 * Command-line project workspace that, for each task on an EditableResource, builds a
 * TransactionLogger from the transactions parsed out of that resource's test definition and hooks
 * it to the task. Loggers are kept by resource id so TimedTestExecutor can process them after the
 * run.
 */
package com.talnoro.ghviewer.plugins.testmetrics.execution;

import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.performance.TestDefinitionTransactionParser;
import com.talnoro.ghTester.performance.TransactionDefinition;
import com.talnoro.ghTester.performance.TransactionLogger;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.TestTask;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimedTestProjectWorkspace extends CmdLineProjectWorkspace
{
	TransactionLogger	m_transactionLogger;
	/**
	 * One logger per resource id; a later addTransactions for the same id replaces the earlier
	 * logger.
	 */
	HashMap<String, TransactionLogger>	m_loggers = new HashMap<String, TransactionLogger>();

	public TimedTestProjectWorkspace( Project project, ExecutionHistory history, ExecutionSettings args ) {
		super( project, history, args, true );
	}

	@Override
	public void addTransactions(ActionNodeProvider p, TestTask task, String resourceId) {
		if( p instanceof EditableResource )
		{
			TestDefinitionTransactionParser transParser = new TestDefinitionTransactionParser();
			// Starts empty so a parse failure still yields a logger, one with no transaction
			// definitions, after the failure is logged at SEVERE.
			TransactionDefinition[] transDefs = new TransactionDefinition[0];
			try
			{
				TestDefinition testDefinition = (TestDefinition) getProject().getApplicationModel().getEditableResource(resourceId);

				transDefs = transParser.parse( testDefinition );
			}
		    catch( TestDefinitionTransactionParser.TransactionParseException parseException )
		    	{
		    	Logger.getLogger( TimedTestProjectWorkspace.class.getName() ).log( Level.SEVERE, null, parseException );
		    }

		    final TransactionLogger transactionLogger = new TransactionLogger(transDefs);
		    // The logger receives the task's timing points, and the listener copies the task's
		    // iteration status into it on completion, so a later process() call sees the overall
		    // result.
		    task.setTimingPointListener( transactionLogger );
		    task.addTaskListener( new TaskListener()
				{
					public void taskStatus( TaskEvent e )
					{
						// iteration completed
						if( e.getEventType() == TaskEvent.TASK_COMPLETE )
							transactionLogger.setOverallStatus( task.getIterationStatus() );
					}
				});
		    m_loggers.put( resourceId, transactionLogger );
		}
	}

	public TransactionLogger getTransactionLogger( String resourceId )
	{
		return m_loggers.get( resourceId );
	}
}
