package com.talnoro.ghTester.resources.perfprofile;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Class that notifies listeners when a new Phase will start at a certain time.
 * This information could then be used by profilers to mark Actions as started.
 */
public class PhaseNotifier implements Runnable {

    /**
     * One thread is shared by every notifier, so scheduled runs from different notifiers execute
     * one at a time.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(1);

    private final ScheduledExecutorService scheduler;
    private final DelayDistributions delayDistribution;
    private final long startOffset;
    private long requiredOffset;
    private final List<PerformanceProfilePhase> phases;
    private Iterator<PerformanceProfilePhase> phaseIterator;
    private ScheduledFuture<?> nextTask;
    /**
     * Guards phaseIterator, requiredOffset and nextTask between start, stop and run.
     */
    private final Object lock = new Object();

    /**
     * A copy-on-write list lets listeners be added or removed while a notification loop is
     * iterating.
     */
    private final List<PhaseListener> listeners = new CopyOnWriteArrayList<PhaseListener>();

    /**
     * Builder class for the phase notifier
     */
    public static class Builder {
        private final PerformanceProfileResource resource;
        private long offset = 0;

        private Builder(PerformanceProfileResource resource) {
            this.resource = resource;
        }

        /**
         * Set the offset in milliseconds from the start of the test to begin
         * notifying.
         * <p>
         * This will mean that any phases that complete before the offset will
         * be skipped and notifications will start from the phase active at the
         * offset time.
         *
         * @param offset must be at least 0 but less than test duration
         *
         * @throws IllegalStateException if offset is invalid
         */
        public Builder setOffset(long offset) {
            // The valid range is 0 up to the test duration, exclusive. For example, with base 0
            // and end 60000, offsets 0 to 59999 are accepted.
            if (offset < 0 || offset >= resource.getEndTme().getTime() - resource.getBaseTime().getTime()) {
                throw new IllegalStateException(offset + " is out of range");
            }
            this.offset = offset;

            return this;
        }

        /**
         * Build the phase notifier
         *
         * @return the created phase notifier.
         */
        public PhaseNotifier build() {
            PhaseNotifier ret = new PhaseNotifier(SCHEDULER, resource.getDelayDistribution(), resource.getPhases(), offset);

            return ret;
        }
    }

    private PhaseNotifier(final ScheduledExecutorService scheduler, final DelayDistributions delayDistribution, final List<PerformanceProfilePhase> phases, final long startOffset) {
        this.scheduler = scheduler;
        this.delayDistribution = delayDistribution;
        this.phases = phases;
        this.startOffset = startOffset;
    }

    /**
     * Create a builder to build a new {@link PhaseNotifier} instance.
     *
     * @param resource resource from which to create the notifier.
     *
     * @return the created builder.
     */
    public static Builder createBuilder(final PerformanceProfileResource resource) {
        return new Builder(resource);
    }

    /**
     * Add a new listener to be notified of new phases.
     *
     * @param listener listener to notify of phases
     */
    public void addListener(final PhaseListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove a listener so it is no longer notified of any phases.
     *
     * @param listener listener to remove
     */
    public void removeListener(final PhaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Remove all registered listeners.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * Gets called when a new phase is started.
     */
    public interface PhaseListener {
        /**
         * Should be implemented to take some action when a new phase is begun.
         *
         * @param duration the duration of the new phase in milliseconds.
         * @param delayDistribution the delay distribution, used to determine a
         *            delay between threads starting
         * @param phase the current phase
         */
        void phaseStart(final long duration, final DelayDistributions delayDistribution, final PerformanceProfilePhase phase);
    }

    /**
     * Start notifying listeners of when new phases start. The notifications can
     * be stopped at any time by calling {@link #stop()}.
     */
    public void start() throws IllegalStateException {
        synchronized (lock) {
            // Calling start twice throws. After stop the iterator is null, so start can be called
            // again and restarts from the first phase and the offset.
            if (phaseIterator != null) {
                throw new IllegalStateException("PhaseNotifier already started");
            }
            phaseIterator = phases.iterator();
            requiredOffset = startOffset;

            // The first phase is notified immediately.
            nextTask = scheduler.schedule(this, 0L, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Stop sending notifications of the phase start until {@link #start()} is
     * called again.
     */
    public void stop() {
        synchronized (lock) {
            phaseIterator = null;
            if (nextTask != null) {
                // The task is not interrupted mid-run. A run that is already queued takes the
                // lock, sees the null iterator and does nothing.
                nextTask.cancel(false);
            }
        }
    }

    /**
     * Notifies the listeners of the next phase and schedules the one after.
     * Can also be invoked directly rather than relying on the scheduled execution.
     */
    @Override
    public void run() {
        synchronized (lock) {
            nextTask = null;
            if (phaseIterator != null && phaseIterator.hasNext()) {
                PerformanceProfilePhase phase = phaseIterator.next();
                // The DURATION configuration must hold a Long in milliseconds.
                long duration = (Long) phase.getConfiguration(DistributionConfiguration.DURATION);

                // skip the phases that end before the start offset
                while (requiredOffset > 0) {
                    requiredOffset -= duration;
                    if (requiredOffset < 0) {
                        duration = -requiredOffset;
                        continue;
                    }
                    phase = phaseIterator.next();
                    duration = (Long) phase.getConfiguration(DistributionConfiguration.DURATION);
                }

                // The next run is scheduled before listeners are called, so each phase is timed
                // from its start. Listeners run while the lock is held, which makes stop wait
                // until they return.
                nextTask = scheduler.schedule(this, duration, TimeUnit.MILLISECONDS);

                for (PhaseListener listener : listeners) {
                    listener.phaseStart(duration, delayDistribution, phase);
                }
            }
        }
    }
}
