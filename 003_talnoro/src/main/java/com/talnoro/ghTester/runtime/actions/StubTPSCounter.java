package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A simple utility to collect stub transactions per second (TPS) metrics
 */
class StubTPSCounter {
    /**
     * Null until the first tick, and overall TPS is measured from that moment. The five-minute
     * window rolls over only when calcTPS runs, i.e. on toString.
     */
    private Long startTime;

    private final AtomicLong transactionCounter = new AtomicLong(0);
    
    // last 5 minutes stats
    private final AtomicLong lastFiveMinutesCounter = new AtomicLong(0);
    private final AtomicLong lastFiveMinutesStartTime = new AtomicLong(0);
    private final AtomicLong lastFiveMinutesTPS = new AtomicLong(0);
    
    void tick() {
        long nanoTime = System.nanoTime();

        transactionCounter.incrementAndGet();
        lastFiveMinutesCounter.incrementAndGet();

        if (startTime == null) {
            lastFiveMinutesStartTime.set(nanoTime);
            startTime = nanoTime;
        }
    }

    private long calcTPS() {
        long transactionCount = transactionCounter.get();

        long nanoTime = System.nanoTime();
        
        // have we done 5 minutes
        long lastFiveMinutesStart = lastFiveMinutesStartTime.get();
        if (nanoTime >= lastFiveMinutesStart + TimeUnit.MINUTES.toNanos(5)) {
            // Integer rate over the 300-second window, e.g. 1500 transactions gives 5. Fewer than
            // 300 gives 0, which is shown as "<1".
            long l = lastFiveMinutesCounter.get() / TimeUnit.MINUTES.toSeconds(5);
            lastFiveMinutesTPS.set(l);

            lastFiveMinutesStartTime.set(nanoTime);
            lastFiveMinutesCounter.set(0);
        }
        
        // Whole seconds since the first tick, e.g. 90 transactions over 60 s gives 1. Under one
        // second, -1 is returned and toString yields an empty string.
        Long start = startTime;
        if (start == null) {
            return -1;
        }
        long seconds = TimeUnit.NANOSECONDS.toSeconds(nanoTime - start);

        if (seconds != 0) {
            return transactionCount / seconds;
        }

        return -1;
    }

    /**
     * a summary of transaction count and tps.
     * 
     * @return a message summarising transaction count and TPS or an empty string if it didn't have enough info
     */
    @Override
    public String toString() {
        long tps = calcTPS();
        String stats = ""; //$NON-NLS-1$
        if (tps != -1) {
            // tps can either be 0,1,2,3,...
            // we don't log 0 as it creates confusion
            // hence, we always prefer to put "<1" instead of a 0
            String tpsValue = getValueWithLessThanOneInsteadOfZero(tps);
            
            final String last5TpsValue = getValueWithLessThanOneInsteadOfZero(lastFiveMinutesTPS.get());
            stats = MessageFormat.format(GHMessages.StubTPSCounter_TPS, tpsValue, last5TpsValue);
        }
        return stats;
    }

    private String getValueWithLessThanOneInsteadOfZero(long tps) {
        String tpsValue;
        if (tps <= 0) {
            // tps can either be 0,1,2,3,...
            // we don't log 0 as it creates confusion
            // hence, we always prefer to put "<1" instead of a 0
            tpsValue = "<1"; //$NON-NLS-1$
        } else {
            tpsValue = String.valueOf(tps);
        }
        return tpsValue;
    }
}
