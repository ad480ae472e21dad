/*
 * A pacing controller whose actual pacing is done by a replaceable delegate. setPace and pause
 * queue a new delegate, with null meaning paused, and iterationStarting swaps it in before
 * delegating. While paused it blocks until a pace is set or terminate is called. It does not track
 * RFT iteration ids.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class VariablePaceController
implements TargetIterationAction.IterationPaceController
{
	private volatile boolean terminated = false;

	private volatile TargetIterationAction.IterationPaceController delegate;
	/**
	 * Capacity one, so a second setPace or pause blocks until iterationStarting takes the previous
	 * one; entries are Providers so a null delegate can be queued, which ArrayBlockingQueue itself
	 * rejects.
	 */
	private final BlockingQueue<Provider<TargetIterationAction.IterationPaceController>> nextDelegate =
		new ArrayBlockingQueue<Provider<TargetIterationAction.IterationPaceController>>(1);

	public void setPace(String correlationId, int target, int period, IterationNotRunHandler notRunHandler)
	throws InterruptedException
	{
		setNextDelegate(TargetSleeperPaceController.even(correlationId, target, period, notRunHandler));
	}

	public void pause()
	throws InterruptedException
	{
		setNextDelegate(null);
	}

	@Override
	public void terminate() {
		terminated = true;
		try {
			nextDelegate.clear();
			pause();
		} catch (InterruptedException e) {
			Thread.currentThread ().interrupt ();
		}
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void setRunIterationIdRFT(String correlationId, String iterationId) {

	}

	@Override
	public String getRunIterationIdRFT(String correlationId) {
		return null;
	}

	@Override
	public String iterationStarting() {
		try {
			// Blocks in take while paused; terminate queues a null to wake it, after which this
			// returns null.
			while( !terminated && (delegate == null || !nextDelegate.isEmpty() )){
				delegate = nextDelegate.take().get();
			}
			if(delegate == null){
				return null;
			}
			return delegate.iterationStarting();
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return null;
		}
	}

	@Override
	public void iterationStarted()
	{
		delegate.iterationStarted();
	}

	@Override
	public void iterationNotRun(String iterationId, IterationNotRunReason reason) {
		delegate.iterationNotRun(iterationId, reason);
	}

	private void setNextDelegate(TargetIterationAction.IterationPaceController newDelegate) throws InterruptedException {
		// The outgoing delegate is terminated before the replacement is queued.
		if( delegate != null ) {
			delegate.terminate();
		}
		nextDelegate.put( Providers.of( newDelegate ) );
	}

}
