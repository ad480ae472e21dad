/*
 * Runs one child task per instance registered through createTaskProvider and waits until every
 * instance has finished. At compile time, each createTaskProvider call numbers a new provider from
 * 1 upward and stores it in m_childTasks. At execute time, X_initialiseTasks swaps each provider
 * in place for its task and registers this action as an iteration listener. Child iteration ends
 * come back through onStateChange and are reported as iterations of the parent task, with a
 * combined percentage.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskSync;
import com.talnoro.ghTester.gui.AbstractIterateActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ChildTestTask;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.IterationEndEvent;
import com.talnoro.ghTester.runtime.IterationEvent;
import com.talnoro.ghTester.runtime.IterationListener;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.iterateaction.TestIterator;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TestLogger;

import java.util.ArrayList;

/**
 * Runs several instances of its child actions as parallel child tasks and
 * waits for all of them to complete before the parent's next action.
 *
 */
public class MultipleInstanceContainerAction extends GHTesterAction implements IterationListener {
	private TestIterator m_sharedListIterator = null;
	private int m_currentInstanceId = 0;

	// holds the task providers until execute replaces them with their tasks
	private final ArrayList<Object> m_childTasks=new ArrayList<Object>();

	private TestTask m_mainTask;

	public MultipleInstanceContainerAction( ){
		super();
	}

	@Override
	public TaskControl execute( final TestTask task, final Node<Action> node){
		// make the child tests from the 'externally' injected information
		m_mainTask=task;
		// This must happen before the TaskSync loop and before any cancel, because both cast the
		// list entries to tasks.
		X_initialiseTasks(task);

		TaskSync taskSync = new TaskSync();
		for( int i=0; i<m_childTasks.size(); i++){
			taskSync.addTask( (TestTask)m_childTasks.get(i));
		}

		TestLogger logger = null;
		DefaultLogNode iterationNode = null;
		if (task.isLogging()){
			logger = task.getContext().getLogger();
			if (logger != null){
				iterationNode = task.newSpan(LogType.Container, node, AbstractIterateActionDefinition.LOG_TYPE);
			}
		}

		// The TaskSync already holds every child task, so the later wait covers all instances
		// started here.
		task.executeSubTree (node);

		fireActionStarted();

		taskSync.waitForCompletion( 0);

		if (logger != null){
			// logger is non-null only when a span was opened, so the span is ended only if it was
			// started.
			iterationNode.endWithReference ();
		}

		return TaskControl.NEXT_ACTION;
	}

	@Override
	public boolean hasCancel(){
		return true;
	}

	@Override
	public void cancel( TaskControl tc){
		for( int i=0; i<m_childTasks.size(); i++){
			ChildTestTask task=(ChildTestTask)m_childTasks.get(i);
			if (task.isRunning()){
				task.terminate();
			}
		}
	}

	public ChildTestTaskProvider createTaskProvider( Node<Action> actionTreeRoot, CompileContext context, Project project) {
		// The pre-increment gives the first provider instance number 1, the second 2, and so on.
		MultipleInstanceChildTaskProvider mictp = new MultipleInstanceChildTaskProvider(actionTreeRoot, context, project, ++m_currentInstanceId);
		m_childTasks.add(mictp);
		// Only a list-based shared iterator is kept; when one is set, onStateChange takes progress
		// from it instead of averaging the children.
		if (context.getSharedIterator() != null && context.getSharedIterator().isListBased()) {
			this.m_sharedListIterator = context.getSharedIterator();
		}
		return mictp;
	}

	private void X_initialiseTasks( final TestTask parentTask){
		for( int i=0; i<m_childTasks.size(); i++){
			ChildTestTaskProvider provider=(ChildTestTaskProvider)m_childTasks.get(i);
			TestTask t=provider.getChildTask(parentTask);
			// Replacing at the same index keeps the list's size and order, so the loop index stays
			// valid.
			m_childTasks.remove(i);
			m_childTasks.add(i, t);

			t.addIterationListener( this);
		}
	}

	/**
	 * Pass back iteration updates to the parent task.
	 */
	@Override
    public synchronized void onStateChange( final IterationEvent e){
		// Synchronized because parallel child tasks can end iterations concurrently; each child
		// end opens and closes one parent iteration.
		if( e instanceof IterationEndEvent){
			final long iteration = m_mainTask.startIteration();
			float pctComplete=0;
			if (m_sharedListIterator == null) {
				for (int i = 0; i < m_childTasks.size(); i++) {
					pctComplete += asInt( ((TestTask) m_childTasks.get(i)).getPercentageComplete()) ;
				}
				// With three instances at 100, 50 and 0 percent, the parent shows (100+50+0)/3 =
				// 50.
				pctComplete /= m_childTasks.size();
			} else {
				pctComplete += asInt(m_sharedListIterator.getPercentageComplete(m_mainTask));
			}

			// The parent iteration takes the status of whichever child iteration just ended.
			m_mainTask.setIterationStatus( e.getStatus());
			m_mainTask.setPercentageComplete( Integer.valueOf( Math.round( pctComplete)));
			m_mainTask.endIteration( iteration);
		}
	}

	private int asInt( final Integer i) {
		// A child with no percentage yet counts as 0.
		return i == null ? 0 : i.intValue();
	}

}
