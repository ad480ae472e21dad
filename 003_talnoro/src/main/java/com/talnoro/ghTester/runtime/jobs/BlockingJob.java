package com.talnoro.ghTester.runtime.jobs;

/**
 * A {@link ILaunch} implementation where {@link #execute(CountDownLatch)} blocks.
 *
 */
public abstract class BlockingJob extends AbstractJob {

	private volatile boolean running = true;
	private final transient Object lock = new Object();

	/**
	 * Note that this blocks too and should be called by the implementing class.
	 */
	protected void blockUntilTerminated() {
		setPhase(JobPhase.READY);
		// Loops because wait can return spuriously. Only doTerminate or an interrupt clears
		// running.
		synchronized (lock) {
			while (running) {
				try {
					lock.wait();
				} catch (final InterruptedException e) {
					interrupt();
					running = false;
				}
			}
		}
		setPhase(JobPhase.FINALISING);
	}

	protected void interrupt() {
		Thread.currentThread().interrupt();
	}

	@Override
	public boolean doTerminate(final TerminationTrigger trigger) {
		synchronized(lock) {
			running = false;
			lock.notifyAll();
		}
		// Always returns false.
		return false;
	}
}
