/*
 * Fans the messages of one source subscribe queue out to several member BlockingQueues, so each
 * member sees every message. A requestor first drains its own queue. When that queue is empty, the
 * requestor pulls from the source, and doProcess copies each message to every member and into a
 * history that later members are primed with. After resetMemberQueues, a barrier sized to the
 * member count makes each processMessage call wait until every party arrives. removeInterest can
 * add a dummy party to stand in for a member that stops reading. All member-queue and history
 * changes lock m_memberQueues.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.utils.SubscribeQueue;
import com.talnoro.utils.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class A3MessageQueueMultiplexer implements SubscribeQueue.Processor {
    
    /**
     * Null until resetMemberQueues, and set back to null by stopWaiters and dispose; while it is
     * null, processMessage skips the barrier wait.
     */
    private CyclicBarrierWithDummyWaiters m_processBarrier = null;
    
    private final A3SubscribeQueue m_srcQueue;
    private final ConcurrentLinkedQueue<BlockingQueue<A3Message>> m_memberQueues;
    /**
     * Every message received since the last clear, replayed to members added later.
     */
    private final List<A3Message> m_messageHistory = new ArrayList<A3Message>();

    
    public A3MessageQueueMultiplexer(A3SubscribeQueue srcQueue) {
        
        this.m_srcQueue = srcQueue;
        this.m_memberQueues = new ConcurrentLinkedQueue<BlockingQueue<A3Message>>();
        
    }
    
    public synchronized void dispose() {
        if (m_processBarrier != null) {
            m_processBarrier.dispose();
            m_processBarrier = null;
        }
        X_clearAllMemberQueues();
    }
    
    /**
     * Registering and replaying under the same lock as doProcess means a message arriving
     * meanwhile is either in the copied history or delivered directly, never both and never
     * neither.
     */
    public void addMemberQueue(BlockingQueue<A3Message> memberQueue) {
        synchronized (m_memberQueues) {
            m_memberQueues.add(memberQueue);
            // prime the subscription queue with copies of the messages received first.
            memberQueue.addAll(m_messageHistory);
        }
    }

    /**
     * Serialises readers, so only one thread at a time drains its queue or pulls from the source.
     */
    private final Object m_queueReadLock = new Object();
    
    public A3Message processMessage(final BlockingQueue<A3Message> requestor, Wait maxWait) throws InterruptedException, BrokenBarrierException {
        
        if (m_processBarrier != null) {
            X_waitOnProcessBarrier(maxWait);
        }
        
        synchronized (m_queueReadLock) {
            // A non-empty queue is read with the caller's wait: forever blocks on take, remaining
            // time polls with that timeout, and zero or less polls without waiting.
            if (requestor.size() > 0) {
                if (maxWait.isForever()) {
                    return requestor.take();
                }
                final long waitTimeMillis = maxWait.remaining();
                if (waitTimeMillis > 0) {
                    return requestor.poll(waitTimeMillis, TimeUnit.MILLISECONDS);
                }
                return requestor.poll();
            } else {
                // Read once into a local so that a concurrent stopWaiters nulling the field cannot
                // cause a null dereference here. The reset lets the barrier start a new round
                // before the source is read.
                final CyclicBarrierWithDummyWaiters barrier = m_processBarrier;
                if (barrier != null) {
                    barrier.reset();
                }
                // doProcess puts each message into every member queue, including the requestor's,
                // so the poll below finds it there or returns null.
                m_srcQueue.process(maxWait, this);
                // return the first thing that is now in the requestor queue
                return (requestor.poll(0, TimeUnit.MICROSECONDS));
            }
        }
    }

    /**
     * Does nothing before a barrier exists. Otherwise a dummy party is added only when the given
     * object is found among the member queues.
     */
    public synchronized void removeInterest(final A3MessageProvider messageProvider) {
        if (m_processBarrier == null) {
            return;
        }
        synchronized (m_memberQueues) {
            if (m_memberQueues.contains(messageProvider)) {
                m_processBarrier.addDisinterestedParty();
            }
        }
    }

    public synchronized void resetMemberQueues() {
        stopWaiters();
        // The party count is the member count at this moment, so members added later are not
        // counted by this barrier.
        m_processBarrier = new CyclicBarrierWithDummyWaiters(m_memberQueues.size());
        X_clearAllMemberQueues();
    }

    public synchronized void stopWaiters() {
        if (m_processBarrier != null) {
            m_processBarrier.dispose();
            m_processBarrier = null;
        }
    }
    
    /**
     * The message must be an A3Message. It goes into the history and into every current member
     * queue.
     */
    public boolean doProcess(Object msg) {
        synchronized (m_memberQueues) {
            m_messageHistory.add((A3Message) msg);
            for (BlockingQueue<A3Message> q : m_memberQueues) {
                q.add((A3Message)msg);
            }
        }
        return true;
    }

    public boolean isClosed() {
        return m_srcQueue.isClosed();
    }

    A3SubscribeQueue getSourceQueue() {
        return m_srcQueue;
    }
    
    private void X_clearAllMemberQueues() {
        synchronized (m_memberQueues) {
            m_messageHistory.clear();
            for (BlockingQueue<A3Message> q : m_memberQueues) {
                q.clear();
            }
        }
    }

    /**
     * Puts a thread into a barrier await call.
     * This allows thread synchronisation
     */
    private void X_waitOnProcessBarrier(Wait maxWait) throws InterruptedException, BrokenBarrierException {
        // Read into a local because stopWaiters can null the field concurrently. With a finite
        // wait that has expired, the wait is skipped.
        final CyclicBarrierWithDummyWaiters barrier = m_processBarrier;
        if (barrier == null) {
            return;
        }
        try {
            if (maxWait.isForever()) {
                barrier.await();
            } else {
                final long waitTimeMillis = maxWait.remaining();
                if (waitTimeMillis > 0) {
                    // By the CyclicBarrier contract, a timeout here breaks the barrier, so other
                    // parties waiting on it get BrokenBarrierException.
                    barrier.await(waitTimeMillis, TimeUnit.MILLISECONDS);
                }
            }
        } catch (TimeoutException e) {
            // ignore... either just do baseline wait for zero amount of
            // time, or the thread was timed out. Fall through and return
            // whatever is in the queue without waiting.
        }
        
    }


}
