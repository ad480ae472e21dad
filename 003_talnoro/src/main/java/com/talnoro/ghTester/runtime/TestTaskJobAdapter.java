/*
 * Runs a TestTask as a job and keeps the job's phase, state and progress counts in step with the
 * task. The constructor subscribes the adapter to the task's lifecycle and iteration events.
 * Lifecycle events move the job through its phases, and iteration end events set its counts and
 * outcome. Termination and failure calls are passed on to the task, and termination listeners are
 * told after the task has been asked to stop.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.LoggingActionProperties;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.FailableJob;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationEventProvider;
import com.talnoro.ghTester.runtime.jobs.TerminationListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TestTaskJobAdapter extends AbstractJob implements TaskListener, IterationListener, ExecutionIdExposer, FailableJob, TerminationEventProvider
{
    /**
     * The task being driven; it is fixed at construction and reused by every callback.
     */
    private final TestTask m_testTask;
    
    /**
     * A copy-on-write list lets a listener add or remove listeners while fireTerminationInvoked is
     * iterating, because each loop walks a snapshot.
     */
    private final List<TerminationListener> m_terminationListeners = new CopyOnWriteArrayList<TerminationListener>();
        
    public TestTaskJobAdapter(TestTask task, JobData data)
    {
    	m_testTask = task;
       	// These registrations are undone later by taskStatus: the iteration listener on
       	// TASK_COMPLETE and the task listener on TASK_LOGGING_COMPLETE.
       	m_testTask.addTaskListener(this);
       	m_testTask.addIterationListener(this);
       	setData(data);
    }
    
	@Override
	protected void doExecute() {
		m_testTask.execute();	
	}
    
    @Override
    public boolean doTerminate(TerminationTrigger trigger) 
    {
    	if (m_testTask != null) 
    	{
    		m_testTask.terminate();
    		// Listeners are notified only after terminate() returns, and the method reports true
    		// in every case.
    		fireTerminationInvoked(trigger);
    	}
    	
    	return true;
    }
    
    @Override
    public void fail(String errorMessage) 
    {
    	if (m_testTask != null) {
    		// The error goes to the task's own console before the task is stopped; FAILED and
    		// COMPLETED are then set even when there is no task.
    		m_testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorMessage));
    		m_testTask.terminate();
    	}
    	
        setState(JobState.FAILED);
        setPhase(JobPhase.COMPLETED);
    }
    
    @Override
    public void taskStatus(final TaskEvent e) 
    {   
       	// TASK_COMPLETE is task completion; the others are the task lifecycle phases
       	switch(e.getEventType())
       	{
	    	case TaskEvent.TASK_COMPLETE:
	    	{
	    		// Completion changes the state only when the task has failed and never sets a
	    		// phase; removing the iteration listener stops later iteration events from
	    		// changing counts or state.
	    		if (m_testTask.hasFailed()) {
	    			setState(JobState.FAILED);
	    		}
	    		m_testTask.removeIterationListener(this);
	    		break;
	    	}
	    	case TaskEvent.TASK_INITIALISING:
	    	{
	    		setPhase(JobPhase.INITIALISING);
	    		break;
	    	}
	    	case TaskEvent.TASK_INITIALISED:
	    	{
	    		// Iteration status FAILED or CANCELLED sets the job state of that name; any other status leaves
	    		// the state unchanged.
	    		X_setFailedOrCancelledState();
	    		setPhase(JobPhase.INITIALISED);
	    		break;
	    	}
	    	case TaskEvent.TASK_FINALISING:
	    	{
	    		X_setFailedOrCancelledState();
	    		setPhase(JobPhase.FINALISING);
	    		break;
	    	}
	    	case TaskEvent.TASK_FINALISED:
	    	{
	    		setPhase(JobPhase.FINALISED);
	    		break;
	    	}
	    	case TaskEvent.TASK_LOGGING_COMPLETE:
	    	{
	    		// This is the last registration to be dropped, and it is removed from the event's
	    		// source rather than from m_testTask.
	    		e.getSource().removeTaskListener(this);
	    		break;
	    	}
	    	case TaskEvent.TASK_READY:
	    	{
	    		setPhase(JobPhase.READY);
	    		break;
	    	}
	    	default:
	    		break;
       	}
    }
    
    private void X_setFailedOrCancelledState() {
    	// The status is read when the lifecycle event arrives, so it reflects whatever iteration
    	// status the task holds at that moment.
    	switch (m_testTask.getIterationStatus()) {
    	case Status.FAILED:
    		setState(JobState.FAILED);
    		break;
    	case Status.CANCELLED:
    		setState(JobState.CANCELLED);
    		break;
    	default:
    		break;
    	}
    }
    
    @Override
    public void onStateChange(IterationEvent e)
    {
    	// ignore all the other notifications
    	if (e instanceof IterationEndEvent )
    	{
    		// With a percentage the counts become, for example, 40 of 100; without one they fall
    		// back to the iteration number with -1 as the total.
    		final Integer pctComplete = m_testTask.getPercentageComplete();
    		if (pctComplete != null) {
    			setCounts(pctComplete.intValue(), 100);
    		} else {
    			setCounts(e.getIteration(), -1);
    		}
    		
    		// Success needs status PASSED and no ERROR_ROLE logging actions. PASSED with any errors
    		// falls through to FAILED.
    		if (e.getStatus() == Status.PASSED && e.getTask().getLoggingActionCounter().getCount(LoggingActionProperties.Role.ERROR_ROLE) == 0)
            {
                setState(JobState.SUCCESSFUL);
            }
            else if(e.getStatus() == Status.CANCELLED)
            {
                setState(JobState.CANCELLED);
                // The cancelled iteration is not counted as done: a cancel during iteration 5
                // overwrites the counts set above with 4.
                setCounts(e.getIteration()-1L, -1);
            }
            else
            {
                // Any other status ends here, including PASSED when error-role logging actions
                // were recorded.
                setState(JobState.FAILED);
            }            
    	}
    }
    
    /**
     * Allows an external party to obtain the execution id for the
     * job that this JobExecutionProvider has provided.
     *
     * @return string representing the execution id.
     */
    @Override
	public String getExecutionId(int timeout, TimeUnit unit) 
    {
    	// Returns null when the task has no future, when the wait times out or fails (the stack
    	// trace is printed), or when the value is null. Otherwise the value goes through
    	// String.valueOf, so an Integer 42 becomes "42".
    	String toReturn = null;
    	final Future<Object> testTaskExecutionId = m_testTask.getExecutionId();
    	if (testTaskExecutionId != null) 
    	{
    		Object executionId = null;
    		try {
    			executionId = testTaskExecutionId.get(timeout, unit);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}
    		
    		if(executionId != null)
    		{
    			toReturn = String.valueOf(executionId);    			
    		}
    	}
    	
    	return toReturn;
    }

	@Override
	public void addTerminationListener(TerminationListener listener) {
		m_terminationListeners.add(listener);
	}

	@Override
	public void removeTerminationListener(TerminationListener listener) {
		m_terminationListeners.remove(listener);
	}

	private void fireTerminationInvoked(TerminationTrigger trigger) {
		for (TerminationListener terminationListener : m_terminationListeners) {
			terminationListener.terminateInvoked(trigger);
		}
	}
}
