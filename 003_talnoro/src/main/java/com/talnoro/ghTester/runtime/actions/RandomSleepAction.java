/*
 * Pauses a test for a delay drawn from a minimum, a maximum and a distribution type, and lets
 * cancel end the pause early. Each execute resolves tags in the min and max strings against the
 * task's tag store, computes the delay, and waits on a private semaphore between TRANSACTION_START
 * and TRANSACTION_END timing points. cancel sets the flag and clears the same semaphore under its
 * lock, and execute then returns the cancelling TaskControl. The span created during execute is
 * handed out once by getLogNode.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.SleepActionUtils;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.ObjectSemaphore;

public class RandomSleepAction extends GHTesterAction {

	/**
	 * Kept as strings because they may contain tags, which are resolved again on every execute.
	 */
	private String m_min = "0";
	private String m_max = "0";
	private final int m_runtimeDistType;
	private String m_strDistType = "";

	private boolean m_wasCancelled = false;

	private final ObjectSemaphore m_sleepSemaphore;
	private TaskControl m_cancelTaskControl;
	private DefaultLogNode m_logNode;
	private final boolean m_skipFirstIteration;

	public RandomSleepAction(ActionDefinitionDescriptor descriptor, String min, String max, int runtimeDistType, boolean skipFirstIteration) {
		
		super(descriptor);

		m_min = min;
		m_max = max;
		m_skipFirstIteration = skipFirstIteration;

		m_runtimeDistType = runtimeDistType;
		m_strDistType = SleepActionUtils.getRuntimeDisplayDistributionType(runtimeDistType);
		m_sleepSemaphore = new ObjectSemaphore();
	}

	@Override
	public TaskControl execute(final TestTask task, Node<Action> actionNode) {
		// When skipping is enabled, iteration 1 returns at once with no span, no timing points and
		// no wait.
		if(m_skipFirstIteration && (task.getContext().getIterationNumber() == 1)) {
			return TaskControl.NEXT_ACTION;
		}

		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
		long processedMin = SleepActionUtils.processLong(m_min, replacer);
		long processedMax = SleepActionUtils.processLong(m_max, replacer);
		long delay = SleepActionUtils.processDuration(m_runtimeDistType, processedMin, processedMax);

		// Reset only after the delay has been computed, so a cancel from an earlier run does not
		// affect this one.
		m_wasCancelled = false;

		if(task.isLogging()) {
			m_logNode = task.newSpan(LogType.Wait, actionNode, getDescriptor());
			m_logNode.setAttribute("distributionType", m_strDistType);
			m_logNode.setAttribute("minDelay", Long.toString(processedMin));
			m_logNode.setAttribute("maxDelay", Long.toString(processedMax));
			m_logNode.setAttribute("delay", Long.toString(delay));
		}

		// The semaphore holds this action while waiting; cancel clears it under the same lock to
		// end the wait early.
		synchronized(m_sleepSemaphore) {
			m_sleepSemaphore.add(this);
			fireActionStarted();
		    task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

			long waitTime = delay;
			// A delay of zero or less skips the wait, but both timing points still fire.
			if(waitTime > 0l) {
				m_sleepSemaphore.waitForSemaphore(waitTime);
			}
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
			m_sleepSemaphore.clear();
		}

		TaskControl ret = TaskControl.NEXT_ACTION;

		// A cancelled wait updates the timing point state to CANCELLED and returns the TaskControl
		// passed to cancel.
		if(m_wasCancelled) {
			task.fireTimingPointStateUpdate(this, Status.CANCELLED);
			ret = m_cancelTaskControl;
		}

		return ret;
	}

	@Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		m_wasCancelled = true;
		m_cancelTaskControl = taskControl;
		if(m_sleepSemaphore != null) {
			synchronized(m_sleepSemaphore) {
				m_sleepSemaphore.clear();
			}
		}
	}

	@Override
	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> actionNode, TestTask task) {
		// Hands the span over and clears it, so a second call returns null until the next execute
		// creates a new span.
		DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}
}
