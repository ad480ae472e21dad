/*
 * Records nanosecond marks for the stages of one stub transaction and reports the gaps between
 * them in milliseconds. The constructor takes the queue mark. The caller must then call
 * recordRunStart, recordExecuteStart, recordExecuteFinish, recordFinishUpStart and
 * recordFinishUpEnd, in that order, before reading any getter or toString. A mark that is never
 * recorded stays 0, and each getter subtracts whatever values the fields hold.
 */
package com.talnoro.ghTester.runtime.actions;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

/**
 * A utility to measure how long an individual stub transaction takes to complete as well as the breakdown of time.
 * 
 * <pre>
 *                  |--<         total time taken to process the transaction        >--|
 *                  |--< queue to run > |--< run to execute >|--<   executing    >|--<--finishing up -->|
 *      start ------initialQueueTime----runStartTime-------------executeStartTime-----executeFinishTime----finishupStartTime---finishupEndTime                 
 * </pre>
 */
class StubTransactionTimer {
    /**
     * Taken when the worker is constructed, so the total time includes any wait in the executor
     * queue.
     */
    private final long initialQueueTime;
    private long runStartTime;
    private long taskExecuteStartTime;
    private long taskExecuteFinishTime;
    
    private long finishupStartTime;
    private long finishupEndTime;

    StubTransactionTimer() {        
        this.initialQueueTime = System.nanoTime();    
    }
    
    void recordRunStart() {
        this.runStartTime = System.nanoTime();
    }

    void recordExecuteStart() {
        this.taskExecuteStartTime = System.nanoTime();
    }

    void recordExecuteFinish() {
        this.taskExecuteFinishTime = System.nanoTime();
    }
    
    public void recordFinishUpStart() {
        this.finishupStartTime = System.nanoTime();
    }
    
    public void recordFinishUpEnd() {
        this.finishupEndTime = System.nanoTime();        
    }

    @Override
    public String toString() {
        // Each difference is truncated to whole milliseconds; for example, 2,499,999 ns gives 2
        // ms.
        long queueToRunTime = TimeUnit.NANOSECONDS.toMillis(runStartTime - initialQueueTime);
        long runToExecuteTime = TimeUnit.NANOSECONDS.toMillis(taskExecuteStartTime - runStartTime);
        long executeDuration = TimeUnit.NANOSECONDS.toMillis(taskExecuteFinishTime - taskExecuteStartTime);
        long finishUpDuration = TimeUnit.NANOSECONDS.toMillis(finishupEndTime - finishupStartTime);
        long totalTime = TimeUnit.NANOSECONDS.toMillis(finishupEndTime - initialQueueTime);
        
        String stats = MessageFormat.format(
                "qtr={0}, rte={1}, e={2}, f={3}, t={4}",  //$NON-NLS-1$
                                                queueToRunTime, runToExecuteTime, executeDuration, finishUpDuration, totalTime);
        return stats;
    }

    /**
     * Each getter uses the same arithmetic as toString, so the console detail line and the compact
     * string always agree.
     */
    public long getQueueToRunTime() {
        return TimeUnit.NANOSECONDS.toMillis(runStartTime - initialQueueTime);
    }

    public long getRunToExecuteTime() {
        return TimeUnit.NANOSECONDS.toMillis(taskExecuteStartTime - runStartTime);
    }

    public long getExecuteDuration() {
        return TimeUnit.NANOSECONDS.toMillis(taskExecuteFinishTime - taskExecuteStartTime);
    }
    
    public long getFinishUpDuration() {
        return TimeUnit.NANOSECONDS.toMillis(finishupEndTime - finishupStartTime);
    }
    
    public long getTotalTime() {
        return TimeUnit.NANOSECONDS.toMillis(finishupEndTime - initialQueueTime);
    }
}
