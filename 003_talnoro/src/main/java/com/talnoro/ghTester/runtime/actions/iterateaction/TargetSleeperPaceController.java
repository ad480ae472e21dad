/*
 * Paces iterations with a TargetSleeper in two modes chosen by the factory methods. In even mode
 * the sleeper is built from target and period, and the controller sleeps after every started
 * iteration. In front-loaded mode it sleeps only after every target-th iteration, so a batch
 * starts back to back and then waits. The sleeper is started on the first iterationStarting of
 * each batch. iterationStarting returns the iterationId fixed at construction, which is null for
 * the frontLoaded and two-argument even factories.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction.IterationPaceController;
import com.talnoro.utils.TargetSleeper;

public class TargetSleeperPaceController implements IterationPaceController{

    private volatile boolean terminated;
    private final TargetSleeper sleeper;
    private final boolean frontLoaded;
    private final String iterationId;
    private final int target;
    private final IterationNotRunHandler notRunHandler;

    /**
     * Counts iterations started in the current batch and wraps to 0 on reaching target, which
     * makes the next iterationStarting restart the sleeper; with target 0 or less it never
     * matches, so the sleeper starts only once.
     */
    int iterationsStarted = 0;

    private TargetSleeperPaceController(String iterationId, TargetSleeper sleeper, boolean frontLoaded, int target, IterationNotRunHandler notRunHandler){
        this.sleeper = sleeper;
        this.frontLoaded = frontLoaded;
        this.target = target;
        this.iterationId = iterationId;
        this.notRunHandler = notRunHandler;
    }

    public static IterationPaceController frontLoaded(int target, int period){
        return new TargetSleeperPaceController(null, new TargetSleeper(period), true, target, IterationNotRunHandler.NONE);
    }

    public static IterationPaceController even(String iterationId, int target, int period){
        return new TargetSleeperPaceController(iterationId, new TargetSleeper(target, period), false, target, IterationNotRunHandler.NONE);
    }

    public static IterationPaceController even(String iterationId, int target, int period, IterationNotRunHandler notRunHandler){
        return new TargetSleeperPaceController(iterationId, new TargetSleeper(target, period), false, target, notRunHandler);
    }

    public static IterationPaceController even(int target, int period){
        return even(null, target, period);
    }

    @Override
    public void terminate() {
        terminated = true;
        // Cancels any sleep in progress so the loop thread inside iterationStarted returns
        // promptly and then sees the flag.
        sleeper.cancelSleep();
    }

    @Override
    public boolean isTerminated() {
        return terminated;
    }


    @Override
    public String iterationStarting() {
        if(iterationsStarted == 0){
            sleeper.start();
        }
        return iterationId;
    }

    @Override
    public void iterationStarted() {
        iterationsStarted++;
        // Front-loaded example with target 3: iterations 1 and 2 return without sleeping, and
        // iteration 3 resets the count and sleeps; in even mode every call reaches the sleep.
        if(iterationsStarted == target){
            iterationsStarted = 0;
        } else if (frontLoaded){
            // don't sleep
            return;
        }
        sleeper.sleep();
    }

	@Override
	public void iterationNotRun(String iterationId, IterationNotRunReason reason) {
        this.notRunHandler.iterationNotRun(iterationId, reason);
	}

	/**
	 * Ignored, so getRunIterationIdRFT returns null for every correlation ID.
	 */
	@Override
	public void setRunIterationIdRFT(String correlationId, String iterationId) {
	}

	@Override
	public String getRunIterationIdRFT(String correlationId) {
		return null;
	}
}
