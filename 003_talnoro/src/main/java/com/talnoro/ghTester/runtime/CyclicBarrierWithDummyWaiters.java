/*
 * A CyclicBarrier that counts members who no longer take part, and starts a background thread for
 * each one that awaits the barrier over and over. This way the remaining real parties can still
 * trip it. Resetting breaks the current round and ends the existing dummies, so reset starts one
 * fresh dummy per counted party. dispose interrupts the whole thread group so the dummies exit.
 */
package com.talnoro.ghTester.runtime;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

class CyclicBarrierWithDummyWaiters extends CyclicBarrier {
    
    private static final AtomicInteger s_barrierId = new AtomicInteger(0);
    
    private final AtomicInteger m_dummyWaiterId     = new AtomicInteger(0);
    private int m_disinterestedParties              = 0;
    /**
     * Barrier IDs are drawn from one static counter, so each instance's thread group and thread
     * names are distinct. For example, the second dummy of barrier 3 is named DummyWaiter-3-1.
     */
    private final int m_barrierId                   = s_barrierId.getAndIncrement();
    private final ThreadGroup m_dummyThreadGroup    = new ThreadGroup( m_barrierId + "-DummyWaiters");
        
    /**
     * Every dummy runs in this barrier's own thread group, so that dispose can interrupt them all
     * at once.
     */
    private abstract class DummyWaiter extends Thread {
        
        public DummyWaiter() {
            super (CyclicBarrierWithDummyWaiters.this.m_dummyThreadGroup, 
                   "DummyWaiter-" +
                    CyclicBarrierWithDummyWaiters.this.m_barrierId + "-" +
                    CyclicBarrierWithDummyWaiters.this.m_dummyWaiterId.getAndIncrement());
        }
        
        public abstract void run();
    
    }
    
    
    public CyclicBarrierWithDummyWaiters(int parties, Runnable barrierAction) {
        super(parties, barrierAction);
    }
    
    public CyclicBarrierWithDummyWaiters(int parties) {
        this(parties,null);
    }

    public synchronized void dispose() {
        m_dummyThreadGroup.interrupt();
    }
    
    /**
     * super.reset breaks the round, so waiting dummies end through the caught exception. The loop
     * then replaces them: with 4 parties and 1 disinterested party, one new dummy waits and the 3
     * real parties trip the barrier.
     */
    @Override
    public synchronized void reset() {
        super.reset();
        for (int i = 0; i < m_disinterestedParties; i++) {
            X_addDummyWaiter();
        }
    }
    
    public synchronized void addDisinterestedParty() {
        m_disinterestedParties++;
        X_addDummyWaiter();
    }
    
    private synchronized void X_addDummyWaiter() {
        new DummyWaiter() {
            @Override
            public void run() {
                try {
                    // Awaits again after every trip, so one dummy fills its slot in each round
                    // until an exception ends it.
                    while (true) {
                        CyclicBarrierWithDummyWaiters.this.await();
                    }
                } catch (Exception e) {
                    
                }
            }
        }.start();
    }


}
