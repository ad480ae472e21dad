/*
 * Runs a subtree of test actions repeatedly, one pass per step of a TestIterator, as a node in a
 * test task's action tree. initialise must run before execute. It registers this action with the
 * root task, puts any iteration delay among the children, and wraps the children in one
 * SynchroniseAction node whenever a time limit is set. execute resolves tag-based limits, then
 * loops while the iterator has more, no fatal error occurred and the total timer has not fired.
 * Each pass sets iteration tags, paces and runs the subtree. The root task's finalising event
 * closes the iterator.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.AbstractIterateActionDefinition;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeout;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TimeUnit;
import com.talnoro.ghTester.mapper.RefreshCommand;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.IterationStartDateVariable;
import com.talnoro.ghTester.project.IterationStartTimeVariable;
import com.talnoro.ghTester.project.SystemIterationVariable;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.RandomSleepAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.TextNode;
import com.talnoro.ghTester.runtime.pacing.ExecutionPacer;
import com.talnoro.ghTester.runtime.pacing.ExecutionPacerFactory;
import com.talnoro.ghTester.runtime.pacing.PacingType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Providers;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.type.NativeTypes;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * As a TaskListener it only reacts to the root task finalising, and as a RefreshCommand.Executor
 * it accepts a command that execute runs before each loop.
 */
public class IterateAction extends GHTesterAction implements TaskListener, RefreshCommand.Executor {

	private final TestIterator m_iterator;
	private RandomSleepAction m_iterationDelay= null;
	private TagAwareTimeout m_maxIterationTime = null;
	private TagAwareTimeout m_maxTotalIterationTime = null;
	/**
	 * Marks this action as a fallback iteration counter that a nested IterateAction may switch off
	 * in disableAllFallbackIterators.
	 */
	private final boolean m_fallback;
	private boolean m_continueOnFail;
	/**
	 * Built only when a per-iteration or total limit is set; the timer tasks terminate this node,
	 * so it must exist before any timeout can fire.
	 */
	private Node<Action> m_iterationTree;
	/**
	 * When true, each pass is wrapped in task.startIteration and endIteration, and the iterator's
	 * final percentage is reported.
	 */
	private boolean m_contributesToIterationCount;
	private FieldActionGroup m_storeIterationActionGroup;
	private final String m_iterationTag;
	
	/**
	 * Written by cancel from another thread and read by the loop after each pass, hence volatile.
	 */
	private volatile boolean m_wasCancelled = false;
	private volatile TaskControl m_cancelTaskControl;
	private boolean m_usePacing = false;
	/**
	 * Pacing time in milliseconds.
	 */
	private long m_pacingTime = 0;
	private PacingType m_pacingType = PacingType.MIN_DURATION;
	
	/**
	 * Set by the loop so that cancel can interrupt it when pacing is on.
	 */
	private Thread m_executionThread = null;


	/**
	 * Create an IterateAction paced so that each iteration takes at least the given duration.
	 */
	public static IterateAction createWithMinimumDuration(TestIterator iterator, long minDuration) {
		// Pacing is set directly on the new instance, so no tag-based limits or store group exist
		// and the action counts toward the iteration count.
		IterateAction ret = new IterateAction(iterator);
		ret.m_usePacing = true;
		ret.m_pacingTime = minDuration;
		ret.m_pacingType = PacingType.MIN_DURATION;
		return ret;
	}
	
	public IterateAction(TestIterator iterator) {
		this(iterator, false);
	}

	public IterateAction(TestIterator iterator, boolean fallbackIterationCounter) {
		this(null, iterator, fallbackIterationCounter, null);
	}

	/**
	 * Every constructor ends here; the action counts toward the iteration count until a profile or
	 * an inner IterateAction turns that off.
	 */
	private IterateAction(ActionDefinitionDescriptor add, TestIterator iterator, boolean fallbackIterationCounter, String iterationTag) {
		super(add);
		m_iterator = iterator;
		m_fallback = fallbackIterationCounter;
		m_contributesToIterationCount = true;
		m_iterationTag = iterationTag;
	}

	public IterateAction(ActionDefinitionDescriptor add, TestIterator iterator, IterateActionParameter profile, String iterationTag) {
		this(add, iterator, false, iterationTag);
		
		X_initialiseFromProfile(profile);
		
		FieldActionGroup storeIterationActionGroup = profile.getStoreIterationActionGroup();
		// An empty store group is treated like none, so X_processTags never runs an empty group.
		if (storeIterationActionGroup != null && storeIterationActionGroup.size() > 0) {
			m_storeIterationActionGroup = storeIterationActionGroup;
		}
	}
	
	private void X_initialiseFromProfile(IterateActionParameter profile) {
		m_continueOnFail = profile.isContinueOnFail();
		m_contributesToIterationCount = profile.isIterationContributor();
		m_maxIterationTime = X_getMaximumIterationTime(profile);
		m_maxTotalIterationTime = X_getMaximumTotalIterationTime(profile);
		m_usePacing = profile.isUsePacing();
		m_pacingType = profile.getPacingType();
		
		// The profile gives seconds as text: "1.5" parses to 1.5f and becomes 1500 ms, while
		// unparsable text keeps 0.
		m_pacingTime = 0;
		try {
			m_pacingTime = (long) (Float.parseFloat( profile.getPacingTime() ) * 1000);
		} catch (NumberFormatException e) {
			// ignore
		}
	}
	

	public void setIterationDelay(RandomSleepAction delay) {
		m_iterationDelay= delay;
	}

	public void setMaxIterationTime(Long msMax) {
		// Unlike the profile limits this is a fixed value in milliseconds that needs no tag
		// lookup.
		m_maxIterationTime = new TagAwareTimeoutFactory().createFixedTimeout(msMax);
	}

	@Override
	public void initialise(TestTask task, Node<Action> subActions) {
		super.initialise(task, subActions);

		// Runs before listener registration, while the ancestor chain of subActions is walked to
		// adjust outer fallback counters.
		disableAllFallbackIterators(subActions);
		X_manageTestTaskListener(task, true);

		if (m_iterationDelay != null) {
			// The delay node is placed relative to the first child, or simply added when there are
			// no children, so it runs as part of every pass.
			if (subActions.getChildren().size() > 0) {
				subActions.moveNode(subActions.getChild(0), new Node<Action>(m_iterationDelay));
			} else {
				subActions.addNode(m_iterationDelay);
			}
			m_iterationDelay.addActionListener(task);
		}

		// The children are re-parented under a new SynchroniseAction node that is then attached to
		// subActions, so the timer tasks can terminate the whole pass through one node.
		if (m_maxIterationTime != null || m_maxTotalIterationTime != null ) {
			m_iterationTree = new Node<Action>(new SynchroniseAction());
			m_iterationTree.moveChildren(null, subActions);
			subActions.moveNode(null, m_iterationTree);
		}
	}

	/**
	 * Walks up to the root task so this action hears the root's finalising event, whatever depth
	 * it is nested at.
	 */
	private void X_manageTestTaskListener(TestTask task, boolean addListener) {
		TestTask ancestor = task;
		while (ancestor.getParent() != null) {
			ancestor = ancestor.getParent();
		}

		if (addListener) {
			ancestor.addTaskListener(this);
		} else {
			ancestor.removeTaskListener(this);
		}
	}

	/**
	 * Walks up through each enclosing IterateAction and switches off the first fallback ancestor
	 * that still counts iterations, then stops. Fallback ancestors that already do not count are
	 * skipped. For example, a fallback counter wrapping a counting inner loop stops counting, so
	 * passes are counted only once.
	 */
	private void disableAllFallbackIterators(Node<Action> self) {
		while ((self = self.getAncestor(IterateAction.class)) != null) {
			IterateAction content = (IterateAction)self.getContent();
			if (content.m_fallback && (m_contributesToIterationCount || m_fallback)) {
				if (content.m_contributesToIterationCount) {
					content.m_contributesToIterationCount = false;
					return;
				}
			}
		}
	}

	/**
	 * Returns null when neither limit is positive; the two scheduling methods test the same
	 * conditions, so they never use a null timer.
	 */
	private Timer X_createTimer() {
		if (X_hasIterationTimeout() || X_hasIteratorTimeout()) {
			return new Timer();
		} 
		
		return null;
	}

	private void X_writeTimeoutInfoToConsole(TestTask task) {
		if (X_hasIteratorTimeout()) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(MessageFormat.format(
					GHMessages.IterateAction_maxTotalExecutionTime, m_maxTotalIterationTime.getTimeout()),
					this, task));
		}

		if (X_hasIterationTimeout()) { 
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(MessageFormat.format(
					GHMessages.IterateAction_maxIndividualIterationTime, m_maxIterationTime.getTimeout()),
					this, task));
		}
	}

	/**
	 * Scheduled once per execute; when it fires, the loop condition ends the loop and execute
	 * returns BREAK.
	 */
	private KillIterationTimerTask X_addIteratorTimerTask(Timer timer, TestTask task) {
		if (X_hasIteratorTimeout()) {
			KillIterationTimerTask timerTask = new TotalIterationTimeExceededTask(task, m_iterationTree);
			timer.schedule(timerTask, m_maxTotalIterationTime.getTimeout());
			return timerTask;
		}

		return null;
	}

	/**
	 * Scheduled afresh for each pass and cancelled as soon as the subtree returns, so only the
	 * running pass is limited.
	 */
	private KillIterationTimerTask X_addIterationTimerTask(Timer timer, TestTask task) {
		if (X_hasIterationTimeout()) {
			KillIterationTimerTask timerTask = new IterationTimeExceededTask(task, m_iterationTree);
			timer.schedule(timerTask, m_maxIterationTime.getTimeout());
			return timerTask;
		}

		return null;
	}


	@Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		
		// The stored control becomes execute's return value once the current pass finishes. With
		// pacing, the loop thread is also interrupted, which can cut a pacing wait short.
		m_cancelTaskControl = taskControl;
		m_wasCancelled = true;
		
		if (m_usePacing && m_executionThread != null){
			m_executionThread.interrupt();
		}
	}
	
	@Override
	public final TaskControl execute(final TestTask task, Node<Action> subActions) {
		boolean somethingFailed = false;
		// Cleared on every run so a cancel from an earlier run does not stop this one.
		m_wasCancelled = false;
		TaskControl ret = TaskControl.NEXT_ACTION;
		fireActionStarted();

		try {
			if(refreshCommand != null) {
				refreshCommand.execute();
			}
			
			// Tag-based limits are resolved against the current tag values on each run. A failure
			// here warns, marks the iteration FAILED and returns the fail action without running
			// any pass.
			if (m_maxIterationTime != null) { 
				X_initTimeout(m_maxIterationTime, task.getContext().getTagDataStore());
			}
	
			if (m_maxTotalIterationTime != null) {
				X_initTimeout(m_maxTotalIterationTime, task.getContext().getTagDataStore());
			}
		} catch (IllegalStateException | DataSourceException e) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.warn(MessageFormat.format(
					GHMessages.IterateAction_couldNotPerformAnyIterations, e), 
					this, task));
			task.setIterationStatus(Status.FAILED);
			return task.getFailAction();
		}

		Timer iterationTimer = X_createTimer();
		KillIterationTimerTask iterationTimerTask = null;
		KillIterationTimerTask iteratorTimerTask = X_addIteratorTimerTask(iterationTimer, task);

		X_writeTimeoutInfoToConsole(task);

		// Saved so the enclosing loop's iteration tags can be restored after this loop ends.
		int parentIterationNo = task.getContext().getIterationNumber();
		X_setIterationTags(task.getContext(), 1);
		ExecutionPacer pacer = X_getIterationPacer();
		
		boolean hasNext = false;
		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
		
		// Checked before each pass: a fatal error, a fired total timer or an exhausted iterator
		// ends the loop.
		while (!task.getContext().hasFatalErrorOcurred() && 
			    (iteratorTimerTask == null || !iteratorTimerTask.timedOut()) &&
				    m_iterator.hasNext(subActions, task)) {
			   // Store the thread in case it needs to be interrupted during execution
			   m_executionThread = Thread.currentThread();
			   
               hasNext = true;
               // The assert flag is reset per pass so one pass's failed assertion does not carry
               // into the next.
               task.setAssertFailed(false);
               
               DefaultLogNode logNode = null;
               if (isLogging(task)) {
                  logNode = task.newSpan(LogType.Iteration, subActions, AbstractIterateActionDefinition.LOG_TYPE);
               }
               
               boolean timedOut = false;
               try
               {
	               // Scheduled before next() so the time the iterator takes counts toward the pass
	               // limit.
	               iterationTimerTask = X_addIterationTimerTask(iterationTimer, task);
                  int iterationNumber = m_iterator.next(task);
	              if (logNode != null) {
	                 logNode.setAttribute("iterationNumber", Long.toString(iterationNumber));
	              }
	
	              X_setIterationTags(task.getContext(), iterationNumber);
	              // Tags are set to this pass's number before the store group runs, so tag lookups
	              // in it see the current pass.
	              X_processTags(task, iterationNumber);
		
	              if (logNode != null) {
	                 TagDataStore tags = task.getContext().getTagDataStore();
	                 logNode.appendChild(new TextNode(tags, TagDataStores.getMutableNames(tags)));
	              }
	
	              // Stays -1 when the action does not count, and startIteration and endIteration
	              // are then both skipped.
	              long iteration = -1;
	              if (m_contributesToIterationCount) {
	            	  iteration = task.startIteration();
	              }
	    		  
	    		  pacer.executionStarting();
	              
	              TaskControl result = task.executeSubTree(subActions);
                  
	              timedOut = false;
	              // run and timedOut are both synchronized, so a timeout firing while the pass
	              // ends is read as either fully done or not done.
	              if (iterationTimerTask != null) {
	                 iterationTimerTask.cancel();
	                 timedOut = iterationTimerTask.timedOut(); 
	              }
	
	              // A PASS_NOW status from the subtree is turned into an ordinary PASSED.
	              if (task.getIterationStatus() == Status.PASS_NOW) {
	                 task.setIterationStatus(Status.PASSED);
	              }
	
	              task.setPercentageComplete(m_iterator.getPercentageComplete(task));
	
	              if (m_contributesToIterationCount) {
	                 task.endIteration(iteration);
	              }
	              
	              // Tags move on to the next number, e.g. 3 becomes 4, so actions between passes
	              // see the coming pass.
	              X_setIterationTags(task.getContext(), iterationNumber + 1);
	
	              // A BREAK ends the loop only without continue-on-fail. With it, the loop goes on
	              // and a failed assertion is cleared.
	              if (result == TaskControl.BREAK && !m_continueOnFail) {
	                 ret = result;
	                 break;
	              }
	              
	              if( task.assertFailed() && m_continueOnFail ) {
	            	  task.setAssertFailed(false);
	              }
	
	              // The cancel check comes after the pass's bookkeeping, so the pass in progress
	              // is always finished and logged.
	              if (m_wasCancelled) {
	                 ret = m_cancelTaskControl;
	                 break;
	              }
               }
               finally
               {
                  // The span is committed in finally, so a pass that breaks, is cancelled or
                  // throws is still logged with its status.
                  if (logNode != null) {
                     if (timedOut) {
                        logNode.setAttribute("maxTimeExceeded", "true");
                     }

                     addStatusThenCommit(Providers.of(logNode), subActions, task, task.getIterationStatus());
                     
                     // This action does not contribute to the iteration count: remember any failure
                     // so it can be rolled up once all iterations are done, then reset the status
                     // for the next iteration.
                     if (m_contributesToIterationCount == false)
                     {
                        if (task.getIterationStatus() == Status.FAILED) {
                           somethingFailed = true;
                        }
                        
                        if (task.getIterationStatus() != Status.CANCELLED) {
                           task.setIterationStatus(Status.PASSED);
                        }
                     }
                  }

               }
        }
		task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, task.getIterationStatus());

		if (m_contributesToIterationCount) {
			m_iterator.setFinalPercentageComplete(task);
		}		 
		
		// Warns when the iterator had no first step, so the subtree never ran.
		if( !hasNext ) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.warn(
					GHMessages.IterateAction_noIterations, this, task));
		}
		
		// A non-counting loop reports FAILED if any of its passes failed, though each pass's
		// status was reset.
		if (!m_contributesToIterationCount && somethingFailed) {
			task.setIterationStatus(Status.FAILED);
		}
		
		// The enclosing loop's iteration number is restored, and its start time and date tags are
		// set to now.
		X_setIterationTags(task.getContext(), parentIterationNo);

		// Cancelling the timer drops any pending timeout and ends its background thread.
		if (iterationTimer != null) {
			iterationTimer.cancel();
		}
		
		// A fired total timer forces BREAK over any cancel or BREAK result from the loop.
		if (iteratorTimerTask != null && iteratorTimerTask.timedOut()) {
			ret = TaskControl.BREAK;
		}
		
		// The iterator is reset so a later execute starts from its first step again.
		m_iterator.reset(task);
		
		return ret;
	}

	private void X_initTimeout(TagAwareTimeout timeout, TagDataStore tagDataStore) throws IllegalStateException {
		// May throw IllegalStateException, which execute turns into a warning and a failed
		// iteration.
		timeout.initialiseValue(tagDataStore);
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> nodeToLog, TestTask task) {
		// execute opens its own span for each pass.
		return null;
	}


	/**
	 * Fires on the timer thread: it writes a TIMEOUT console event, terminates the iteration node
	 * with the task's fail action, marks the iteration FAILED and sets the flag that execute
	 * checks.
	 */
	private abstract class KillIterationTimerTask extends TimerTask {

		private final TestTask m_task;
		private final Node<Action> m_iterationNode;
		private boolean m_timedOut = false;

		public KillIterationTimerTask(TestTask task, Node<Action> iterationNode) {
			m_task = task;
			m_iterationNode = iterationNode;
		}

		@Override
		public synchronized void run() {
			m_task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.TIMEOUT, 
					getTimeoutMessage(m_task.getNumOfIterations()), IterateAction.this, m_task));
			m_task.terminate(m_iterationNode, m_task.getFailAction());
			m_task.setIterationStatus(Status.FAILED);
			m_timedOut = true;
		}

		public synchronized boolean timedOut() {
			return m_timedOut;
		}

		protected abstract String getTimeoutMessage(long iterationNumber);


	}

	/**
	 * Without pacing, or with a pacing type other than the two handled here, the pacer never
	 * pauses.
	 */
	private ExecutionPacer X_getIterationPacer() {
		if (! m_usePacing) {
			return ExecutionPacerFactory.createNoPausePacer();
		}

		if (m_pacingType ==  PacingType.DELAY_BETWEEN_TESTS) {
			return ExecutionPacerFactory.createDelayPacer(m_pacingTime);
		} else if (m_pacingType == PacingType.MIN_DURATION) {
			return ExecutionPacerFactory.createMinDurationPacer(m_pacingTime);
		} else {
			return ExecutionPacerFactory.createNoPausePacer();
		}
	}
	
	/**
	 * Each system variable is set in its own try so that a missing or differently typed variable
	 * does not stop the others. Start time and start date share one Date.
	 */
	private void X_setIterationTags(TestContext ctx, int iterationNumber) {
	    try {
	       SystemIterationVariable iterVar = (SystemIterationVariable) ctx.getTagDataStore().getSystemVariable("TEST/ITERATION/NUMBER");
	       iterVar.setIterationNumber(iterationNumber);
	    } catch(Exception ex) {}
	    
        Date date = new Date();
	    try {
           IterationStartTimeVariable iterTimeVar = (IterationStartTimeVariable) ctx.getTagDataStore().getSystemVariable("TEST/ITERATION/START_TIME");
           iterTimeVar.setDate(date);
        } catch(Exception ex) {}

	    try {
           IterationStartDateVariable iterDateVar = (IterationStartDateVariable) ctx.getTagDataStore().getSystemVariable("TEST/ITERATION/START_DATE");
           iterDateVar.setDate(date);
        } catch(Exception ex) {}
	}

	private void X_processTags(TestTask task, int iterationNumber) {
		// Runs only when both a tag and a store group exist. A list result is indexed by pass
		// number minus one, e.g. pass 2 takes element 1, and any other result is turned into text.
		// The text is wrapped as an unnamed field node and passed through the store group.
		if (m_iterationTag != null && m_storeIterationActionGroup != null) {
			
			String output = "";
			
			Object taggedObject = task.getContext().getTagReplacer().processTaggedString(m_iterationTag);
			if (taggedObject instanceof List<?>) {
				output = String.valueOf(((List<?>) taggedObject).get(iterationNumber - 1));
			} else {
				output = String.valueOf(taggedObject);
			}
			
			ActionResultCollection actions = X_createActionResultSet();
		    FieldActionProcessingContext context = X_createMessageContext(task);

		    MessageFieldNode node = MessageFieldNodes.create("", output, NativeTypes.OBJECT.getInstance());
		    
			m_storeIterationActionGroup.process(context, actions, null, node);
		}
	}
	
    private ActionResultCollection X_createActionResultSet() {
        ActionResultCollection resultSet = new ActionResultList();
        // Fatal, warning and pass results are all recorded for the store group.
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        return resultSet;
    }

    private FieldActionProcessingContext X_createMessageContext(TestTask task) {
        // Only STORE actions are enabled, so the group saves the value without setting or
        // validating it.
        FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, false);
        return ret;
    }

    private class IterationTimeExceededTask extends KillIterationTimerTask {

    	public IterationTimeExceededTask(TestTask task, Node<Action> iterationNode) {
			super(task, iterationNode);
		}

		@Override
		protected String getTimeoutMessage(long iterationNumber) {
			return MessageFormat.format(GHMessages.IterateAction_iterationExceededMaxIterationTime, iterationNumber);
		}
    }


	private class TotalIterationTimeExceededTask extends KillIterationTimerTask {

		public TotalIterationTimeExceededTask(TestTask task, Node<Action> iterationNode) {
			super(task, iterationNode);
		}

		@Override
		protected String getTimeoutMessage(long iterationNumber) {
			return MessageFormat.format(GHMessages.IterateAction_maxTotalIterationTimeExceededDuringIteration, iterationNumber);
		}
		
	}

	@Override
	public void taskStatus(TaskEvent e) {
		// On root finalising the listener is removed, and a failure to close the iterator is only
		// logged.
		if (e.getEventType() == TaskEvent.TASK_FINALISING) {
			X_manageTestTaskListener(e.getSource(), false);
			try {
				m_iterator.close();
			} catch (IOException exception) {
				Logger.getLogger(IterateAction.class.getName()).log(Level.SEVERE, null, exception);
			}
		}
	}

	/**
	 * The profile's limit is a tag-aware value in seconds, resolved later in execute; null means
	 * no limit.
	 */
	private TagAwareTimeout X_getMaximumIterationTime(IterateActionParameter parameter) {
		if (parameter.isV5useMaxIterationTime()) {
			return  new TagAwareTimeoutFactory().createVariableTimeout(
					parameter.getV5maxIterationTime(), TimeUnit.SECONDS);
		}
	
		return null;
	}

	private TagAwareTimeout X_getMaximumTotalIterationTime(IterateActionParameter parameter) {
		if (parameter.isV5useMaxTotalIterationTime()) {
			return  new TagAwareTimeoutFactory().createVariableTimeout(
					parameter.getV5maxTotalIterationTime(), TimeUnit.SECONDS);
		}
		
		return null;
	}

	private boolean X_hasIterationTimeout() {
		TagAwareTimeout timeout = m_maxIterationTime;


		// A limit counts only when it is present and its resolved value is above zero.
		if ((timeout != null) && (timeout.getTimeout() != null) && (timeout.getTimeout().longValue() > 0 )) {
			return true;
		}

		return false;
	}

	private boolean X_hasIteratorTimeout() {
		if (m_maxTotalIterationTime != null && m_maxTotalIterationTime.getTimeout().longValue() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isOnce() {
		return m_iterator instanceof OnceIterator;
	}

	/**
	 * Set through RefreshCommand.Executor and run at the start of each execute when present.
	 */
	private RefreshCommand refreshCommand;

	@Override
	public void setRefreshCommand(RefreshCommand t) {
		refreshCommand = t;
	}
}
