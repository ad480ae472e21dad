/*
 * A CyclicBarrier that can discount parties which no longer take part. For each one it starts a
 * thread, in a per-barrier thread group, that awaits in a loop, so the remaining real parties can
 * still trip the barrier. dispose interrupts that group to end the threads.
 */
package com.talnoro.ghTester.runtime.messaging.providers.basic;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

class CyclicBarrierWithDummyWaiters extends CyclicBarrier {
	
	private static final AtomicInteger s_barrierId = new AtomicInteger(0);
	private final AtomicInteger m_dummyWaiterId = new AtomicInteger(0);
	private int m_disinterestedParties = 0; 
	
	private final int m_barrierId = s_barrierId.getAndIncrement();
	
	private final ThreadGroup m_dummyThreadGroup = new ThreadGroup(m_barrierId+"-DummyWaiters");
	
	public CyclicBarrierWithDummyWaiters(int parties, Runnable barrierAction) {
		super(parties, barrierAction);
	}

	public CyclicBarrierWithDummyWaiters(int parties) {
		this(parties, null);
	}
	
	public synchronized void dispose() {
		m_dummyThreadGroup.interrupt();
	}
	
	@Override
	public synchronized void reset() {
		super.reset();
		// super.reset breaks the generation, which makes every dummy waiter's await throw and its
		// thread end, so a fresh waiter is started for each disinterested party. For example, with
		// three parties and one disinterested, two real awaits trip the barrier.
		for (int i = 0; i < m_disinterestedParties; i++) {
			X_addDummyWaiter();
		}
	}
	
	public synchronized void addDisinterestedParty() {
		m_disinterestedParties++;
		X_addDummyWaiter();
	}
	
	private synchronized void X_addDummyWaiter() {
		Thread t = new Thread(m_dummyThreadGroup, "DummyWaiter-"+m_barrierId+"-"+m_dummyWaiterId.getAndIncrement()) {
			@Override
			public void run() {
				try {
					while (true) {
						CyclicBarrierWithDummyWaiters.this.await();
					}
				} catch (Exception e) {
					// likely thrown when thread is interrupted by the disposing method
				}
			}
		};
		t.start();
	}
	

}
