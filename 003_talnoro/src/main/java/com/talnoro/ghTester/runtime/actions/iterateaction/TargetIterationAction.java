package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.ibm.icu.text.MessageFormat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs child tasks in a thread pool, one per iteration. Starts are paced by the
 * IterationPaceController until it is terminated, the iterator runs out or the pool reports no
 * more iterations.
 */
public class TargetIterationAction extends GHTesterAction implements TaskListener {

    /**
     * This name of the variable that stores the iteration id.
     * This is an identifier for each iteration.
     */
    public static final String ITERATION_ID_VARIABLE = "__targetiterationaction.iteration.id";
    private final IterationPaceController paceController;
    private final TestIterator m_iterator;
    private final ChildTestTaskProvider m_provider;
    private TaskThreadPool m_taskPool;
    private final int m_maxTaskPoolThreads;
    private final long m_maxDuration;

    private final TagApplicator m_tagApplicator;

    private final TimingReporterFactory m_timingReporterFactory;
    private final String m_iterationIdVariableName;

    public TargetIterationAction(long maxDuration,
            IterationPaceController paceController,
            TestIterator iterator,
            String iterationIdVariable,
            ChildTestTaskProvider provider,
            TimingReporterFactory timingReporterFactory,
            int maxTaskPoolThreads,
            TagApplicator tagApplicator){

        this.paceController = paceController;
        this.m_iterator = iterator;
        m_iterationIdVariableName = iterationIdVariable;
        this.m_provider = provider;
        m_timingReporterFactory = timingReporterFactory;
        this.m_maxTaskPoolThreads = maxTaskPoolThreads;
        this.m_maxDuration = maxDuration;
        this.m_tagApplicator = tagApplicator;
    }

    @Override
    public void initialise(TestTask task, Node<Action> subActions) {
        super.initialise(task, subActions);
        // Registered so that the tag applicator is closed and this listener removed when the task
        // completes.
        task.addTaskListener(this);
    }

    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;

        // A new pool is created on every execute; cancel() acts on the pool of the most recent
        // execute.
        m_taskPool = new TaskThreadPool(m_provider, task, m_iterator, m_iterationIdVariableName, m_timingReporterFactory, m_maxTaskPoolThreads);
        task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(MessageFormat.format(GHMessages.TargetIterationAction_maxPoolThreads, m_maxTaskPoolThreads), this, task));

        ScheduledExecutorService expiryTimer = null;
        // A negative maxDuration means no time limit; 0 schedules terminate at once.
        if(m_maxDuration >= 0) {
            expiryTimer = Executors.newScheduledThreadPool(1);
            expiryTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    // This runs on the timer thread. The loop only notices termination once
                    // iterationStarting returns, so controllers must wake a blocked or sleeping
                    // caller.
                    paceController.terminate();
                }
            }, m_maxDuration, TimeUnit.MILLISECONDS);
        }

        fireActionStarted();
        TaskThreadPool.RunResult runResult= TaskThreadPool.RunResult.HAD_NEXT;
        while(!paceController.isTerminated() && runResult != TaskThreadPool.RunResult.NO_MORE_ITERATIONS && m_iterator.hasNext(subActions, task)){
            String iterationId = paceController.iterationStarting();
            // The run id is fetched before the checks below, so its mapping is consumed even when
            // the iteration is skipped.
            String iterationIdRFT = paceController.getRunIterationIdRFT(iterationId);
            try{
                // The checks are repeated because iterationStarting may block or sleep while the
                // time limit expires or the iterator is used up. continue then re-evaluates the
                // loop condition, which exits.
                if(paceController.isTerminated() || !m_iterator.hasNext(subActions, task)){
                    continue;
                }

                runResult = m_taskPool.run(iterationId, m_tagApplicator, iterationIdRFT);
                // iterationStarted is also called for NO_AVAILABLE_THREAD, so pacing counts
                // iterations that were reported as not run.
                if(runResult != TaskThreadPool.RunResult.NO_MORE_ITERATIONS){
                    paceController.iterationStarted();
                }

                if(runResult == TaskThreadPool.RunResult.NO_AVAILABLE_THREAD){
                    paceController.iterationNotRun(iterationId, IterationPaceController.IterationNotRunReason.NO_THREAD_AVAILABLE);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from the iterator or pool ends the loop the same way as
                // NO_MORE_ITERATIONS.
                runResult = TaskThreadPool.RunResult.NO_MORE_ITERATIONS;
            }
        }

        try {
            m_taskPool.close();
        } catch (InterruptedException ex) {
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(ex.toString()));
        }

        if(expiryTimer != null) {
            // Cancels a terminate that is still pending, so it cannot fire after execute returns.
            expiryTimer.shutdownNow();
        }

        return ret;
    }

    @Override
    public boolean hasCancel(){
        return true;
    }

    @Override
    public void cancel(TaskControl taskControl) {
        m_taskPool.terminateAll();
    }

    @Override
    public void taskStatus(TaskEvent e) {
        // the task has completed
        if(e.getEventType() == TaskEvent.TASK_COMPLETE) {
            if(m_tagApplicator != null) {
                m_tagApplicator.close();
            }
            e.getSource().removeTaskListener(this);
        }
    }

    public static interface IterationPaceController {
        /**
         * Kill the whole arrangement - no more iterations will be started
         */
        public void terminate();
        /**
         * Has <code>terminate()</code> been called.
         *
         * @return true if <code>terminate()</code> has been called previously
         */
        public boolean isTerminated();
        /**
         * The call enforces any pacing this implementation wishes to apply.  At the same time, this is the
         * call where the plugin can indicate, by returning the associated correlation ID, that it should
         * be used and as such be setup to process a response.
         *
         * @return the correlation ID of the iteration that should be enacted
         */
        public String iterationStarting();
        /**
         * Call back for when the iteration was actually implemented
         */
        public void iterationStarted();
        /**
         * Call back for when the iteration was not actually implemented
         * @param iterationId
         * @param reason
         */
        public void iterationNotRun(String iterationId, IterationNotRunReason reason);

        public enum IterationNotRunReason{
            NO_THREAD_AVAILABLE
        }

        /**
         * Sets the runIterationId that should be used for the iteration referenced by the correlationId
         *
         * @param correlationId
         * @param iterationId
         */
        void setRunIterationIdRFT(String correlationId, String iterationId);

        /**
         * Fetches the runIterationId that should be used for the iteration referenced by the correlationId
         * @param correlationId
         * @return the runIterationId, or null if there is none
         */
        String getRunIterationIdRFT(String correlationId);
    }
}
