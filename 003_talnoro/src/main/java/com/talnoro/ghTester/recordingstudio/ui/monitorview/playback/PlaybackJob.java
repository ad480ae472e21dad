/*
 * Background job that republishes recorded events in order through the transports their
 * recordables reference. The constructor copies the playback settings from the model and resolves
 * every referenced transport id once, for the chosen environment. run() then processes each event
 * in turn: it applies field actions and any schema transform, publishes the result, and sleeps in
 * short chunks for whatever pacing time remains, checking for cancellation between sleeps.
 * PlaybackStatusUpdater holds the progress state. The loop calls it directly, and a Timer also
 * calls it to refresh the time-left estimate. The finally block always cancels the timer, disposes
 * the tag store and closes the transport sessions.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.playback;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.model.ResolverFactory;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Visitor;
import com.talnoro.management.Manager;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class PlaybackJob extends Job {

    private static final long PROGRESS_MONITOR_REFRESH_RATE_MILLIS = 500;
    /**
     * Long waits are split into sleeps of at most this length, so a cancel request is noticed
     * within about one second.
     */
    private static final long SPLIT_WAIT_SLEEP_TIME_MILLIS = 1000;

    /**
     * Maps transport ids to resolved transports. republishEvent treats an id that is missing from
     * the map and an id mapped to null the same way.
     */
    private final Map<String, Transport> transports = new HashMap<>();
    /**
     * Keyed by transport instance. Each transport gets one calling context, created on its first
     * publish, reused afterwards and closed in dispose().
     */
    private final Map<Transport, CallingContext> contexts = new IdentityHashMap<>();
    private final List<RecordingStudioEvent> events;
    private final Project project;
    private final TagDataStore tagDataStore;
    private final PlaybackPacingStrategy pacingStrategy;
    private final boolean stopOnError;
    private final Timer timer = new Timer();
    private final boolean runRules;
    private final String environmentId;

    public PlaybackJob(PlaybackModel model, Project project) {
        super(GHMessages.PlaybackJob_replayingRecordedEvent);
        this.project = project;
        tagDataStore = new ProjectTagDataStore(project);
        events = Collections.unmodifiableList(model.getEvents());
        stopOnError = model.isStopOnError();
        pacingStrategy = getPacingStrategy(model);
        runRules = model.isRunningRules();
        environmentId = model.getEnvironmentId();
        // Reads events, project and environmentId, so it must stay after those fields are
        // assigned.
        buildTransportMap();
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // One unit of work per event. An event that fails while stopOnError is false still counts
        // as worked.
        monitor.beginTask(GHMessages.PlaybackJob_playback, events.size());

        PlaybackStatusUpdater status = new PlaybackStatusUpdater(monitor, events.size(), pacingStrategy);
        try {
            // This only logs unavailable transports; playback goes ahead regardless.
            prepareTransports(monitor);

            // without pacing there is no remaining time to report periodically
            if (!(pacingStrategy instanceof NoPacingStrategy)) {
                timer.schedule(status, 0, PROGRESS_MONITOR_REFRESH_RATE_MILLIS);
            }

            for (int eventIndex = 0; eventIndex < events.size(); eventIndex++) {
                RecordingStudioEvent event = events.get(eventIndex);

                // Taken before publishing, so that publishing time counts towards the pacing gap.
                long publishTimestamp = System.currentTimeMillis();
                status.setCurrentEvent(eventIndex, publishTimestamp);

                // A false result means an event failed while stopOnError is set. The job then ends
                // with an OK status, and the finally block still runs.
                if (!republishEvent(status, event)) {
                    return Status.OK_STATUS;
                }

                // Called even after a failed but tolerated event, so replayedCount counts every
                // processed event, not only successful ones.
                status.published();

                monitor.worked(1);

                // No wait follows the last event.
                if (eventIndex < events.size() - 1) {
                    try {
                        long now = System.currentTimeMillis();

                        // The pacing wait is shortened by the time publishing already took. For
                        // example, a 1000 ms gap and a 150 ms publish leave 850 ms.
                        Wait wait = Waits.fromNowFor(pacingStrategy.getTimeToWait(eventIndex) - (now - publishTimestamp));

                        while (wait.remaining() > 0) {
                            long remaining = wait.remaining();
                            // A remaining wait of 2500 ms becomes sleeps of 1000, 1000 and 500 ms,
                            // with a cancel check after each.
                            long toWait = remaining < SPLIT_WAIT_SLEEP_TIME_MILLIS ? remaining : SPLIT_WAIT_SLEEP_TIME_MILLIS;

                            Thread.sleep(toWait);

                            if (monitor.isCanceled()) {
                                return Status.CANCEL_STATUS;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupted sleep is treated the same as a user cancel.
                        return Status.CANCEL_STATUS;
                    }
                }
                // Also catches a cancel after the last event, or when no wait was left to sleep
                // through.
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
            }

        } finally {
            // Runs on every exit path: normal completion, stopping on error, cancellation and
            // exceptions.
            status.done(GHMessages.PlaybackJob_closingTrans);
            dispose();
            monitor.done();
        }

        return Status.OK_STATUS;
    }

    private static PlaybackPacingStrategy getPacingStrategy(PlaybackModel model) {
        // With pacing switched off, NoPacingStrategy is used. run() and buildProgressText() test
        // for that class to skip the timer and the time-left line.
        if (model.isUsePacing()) {
            return model.getPacingType().buildPacer(model);
        }
        return new NoPacingStrategy();
    }

    private void buildTransportMap() {
        Resolver<Recordable> source = ResolverFactory.createRecordableResolver(project);
        // The cached resolver avoids resolving the same monitor id again for events from the same
        // monitor.
        final Resolver<Recordable> resolver = ResolverFactory.createCachedResolver(source);

        for (RecordingStudioEvent event : events) {
            Recordable recordable = resolver.resolve(event.getMonitorId());
            // Events whose monitor resolves to no recordable contribute no transports.
            if (recordable != null) {
                for (String transportId : MEPPropertiesUtils.getReferencedTransportIds(recordable.getProperties())) {
                    // Lookup the transport
                    if (!transports.containsKey(transportId)) {
                        transports.put(transportId, getTransport(transportId));
                    }
                }
            }
        }
    }

    /**
     * @return the transport with the given <code>id</code>.
     */
    private Transport getTransport(String id) {
        TransportManager transportManager = project.getTransportManager(environmentId);
        // Transports are bound to the environment chosen in the model, not to whatever environment
        // is current.
        HierarchicalEnvironment environment = HierarchicalEnvironment.createFixed(project, environmentId);
        return (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, id, environment, project.getApplicationModel());
    }

    private void prepareTransports(final IProgressMonitor monitor) {
        monitor.setTaskName(GHMessages.PlaybackJob_preparingTrans);
        Collection<Transport> transportsIcareAbout = transports.values();
        for (Transport transport : transportsIcareAbout) {
            if (transport != null && !transport.isAvailable()) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Transport unavailable : " + transport.getDisplayName()); //$NON-NLS-1$
            }
        }
    }

    private boolean republishEvent(PlaybackStatusUpdater status, RecordingStudioEvent event) {
        final A3MsgNode message = event.getMaskedA3MsgNode(false);
        // The transport is chosen by the transport id carried in the message itself, not by the
        // event's monitor.
        Transport transport = transports.get(message.getTransportID());

        if (transport != null) {
            try {
                // Enables rule lookup on every node of the header and body before the field
                // actions run.
                if (runRules) {
                    turnOnRulesProcessing(message);
                }

                MessageFieldNode header = message.getHeader();
                MessageFieldNode body = message.getBody();

                FieldActionProcessingContext context = createMessageContext();

                AuthenticationManager am = AuthenticationManager.getInstance();
                NodeProcessorSession session = new NodeProcessorSession(tagDataStore, am);
                
                ActionResultList resultSet = new ActionResultList(new ActionResultCollection.ResultLevel[0]);

                // run all the field actions in a single analysis so that the tags
                // can be shared
                header = MessageProcessingUtils.processFieldActions(header, context, session, resultSet);
                body = MessageProcessingUtils.processFieldActions(body, context, session, resultSet);

                // now compile any transforms
                if (message.getFormatter() != null) {
                    // The schema transform is compiled only for messages that have a formatter,
                    // and it applies to the body only.
                    MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(message.getFormatter());
                    body = MessageFieldNodeProcessor.compileTransform(body, true, msgSchema);
                }

                // A new node is built from the processed parts. The formatter and transport id are
                // copied across because doRepublish reads them.
                A3MsgNode processedMessage = new A3MsgNode(header, body);
                processedMessage.setFormatter(message.getFormatter());
                processedMessage.setTransportID(message.getTransportID());
                doRepublish(processedMessage, transport);
            } catch (GHException e) {
                // The failure is recorded in the global problems model. When stopOnError is set,
                // playback stops; otherwise the error count goes up and playback continues.
                ProblemsModel.getGlobalModel().addProblem(new PlaybackProblem(event, GHMessages.PlaybackJob_failedToPlaybackEvent, e));
                if (stopOnError) {
                    return false;
                }
                status.error();
            }
        } else {
            // No transport was resolved for the message's transport id, so nothing can be
            // published. This case is handled exactly like a publish failure.
            ProblemsModel.getGlobalModel().addProblem(new PlaybackProblem(event, GHMessages.PlaybackJob_failedToPlayback));
            if (stopOnError) {
                return false;
            }
            status.error();
        }
        return true;
    }

    private void turnOnRulesProcessing(final A3MsgNode message) {
        Visitor<MessageFieldNode> ruleEnabler = new Visitor<MessageFieldNode>() {
            @Override
            public void visit(MessageFieldNode visited) {
                visited.setRuleLookupEnabled(true);
            }
        };

        // Both the header and the body are walked depth first, so every nested field gets the
        // flag.
        MessageFieldNodes.doDepthFirstWalk(message.getHeader(), ruleEnabler);
        MessageFieldNodes.doDepthFirstWalk(message.getBody(), ruleEnabler);

    }

    private FieldActionProcessingContext createMessageContext() {

        FieldActionProcessingContext ret = new DefaultFieldActionProcessingContext();

        ret.setTagDataStore(tagDataStore);
        // Only the VALUE category of field actions is enabled for replay.
        ret.setActionFlag(FieldActionCategory.VALUE, true);

        return ret;
    }

    private void doRepublish(A3MsgNode message, Transport transport) throws GHException {
        CallingContext context = contexts.get(transport);
        if (context == null) {
            TransportContext session = transport.createTransportContext(TransportContext.Mode.MESSAGING);
            context = CallingContexts.of(session);
            contexts.put(transport, context);
        }

        final A3Message a3Message = message.toA3Message(tagDataStore);

        // The body's schema name is attached to the message as the "usefulID" property, but only
        // when one exists.
        if (message.getBody().getSchemaName() != null) {
            a3Message.addProperty("usefulID", message.getBody().getSchemaName()); //$NON-NLS-1$
        }

        MessageFormatter formatter = MessageFormatterManager.getFormatter(message.getFormatter());
        transport.publish(context, a3Message, formatter, null);
    }

    private void dispose() {
        // The timer is cancelled first so that no status refresh runs while resources are being
        // released.
        timer.cancel();
        tagDataStore.dispose();

        for (CallingContext context : contexts.values()) {
            TransportContext session = context.getTransportContext();
            if (session != null) {
                try {
                    // A failure is logged rather than thrown, so the remaining sessions are still
                    // closed.
                    session.close();
                } catch (GHException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, e);
                }
            }
        }
    }

    /**
     * Holds the replay counters and builds the progress text. The timer calls run() to refresh the
     * estimate, and the job loop calls the other methods directly.
     */
    private static class PlaybackStatusUpdater extends TimerTask {

        private final IProgressMonitor monitor;
        private int currentEventIndex;
        private int replayedCount;
        private int errorCount;
        // average publish duration, excluding the pacing waits between events
        private long averageNonWaitingPublishDuration;
        private final int totalEventCount;
        private final PlaybackPacingStrategy pacingStrategy;
        private String timeLeftString = GHMessages.PlaybackJob_unknownTimeRemaining;
        private String doneMessage = ""; //$NON-NLS-1$
        private boolean done;
        /**
         * The publish start time of the current event. It is used both for duration sampling and
         * for the elapsed time in the estimate.
         */
        private long startTime;

        public PlaybackStatusUpdater(IProgressMonitor monitor,
                                     int totalEventCount,
                                     PlaybackPacingStrategy pacingStrategy) {
            this.monitor = monitor;
            this.totalEventCount = totalEventCount;
            this.pacingStrategy = pacingStrategy;
        }

        public void done(String doneMessage) {
            this.doneMessage = doneMessage;
            done = true;
            updateProgressDialogText();
        }

        @Override
        public void run() {
            // No estimate is made until at least one event has been processed.
            if (0 == replayedCount) {
                return;
            }
            updateTimeLeft();
            updateProgressDialogText();
        }

        public void setCurrentEvent(int eventIndex, long publishTimestamp) {
            if (eventIndex != 0) {
                long previousWait = pacingStrategy.getTimeToWait(eventIndex - 1);
                long publishDuration = publishTimestamp - startTime;

                // This is the time from the previous event's publish start to this one's, minus
                // the planned pacing wait. For example, a 1180 ms gap after a 1000 ms wait gives
                // 180 ms.
                long nonWaitingPublishDuration = publishDuration - previousWait;

                // Running mean over eventIndex samples, because replayedCount equals eventIndex at
                // this point. Samples of 180 and then 220 give 180, then (180*1 + 220)/2 = 200,
                // with integer division truncating.
                averageNonWaitingPublishDuration = ( (averageNonWaitingPublishDuration * (replayedCount - 1)) + nonWaitingPublishDuration) / replayedCount;
            }

            this.currentEventIndex = eventIndex;

            startTime = publishTimestamp;
            updateProgressDialogText();
        }

        public void error() {
            this.errorCount++;
            updateProgressDialogText();
        }

        public void published() {
            this.replayedCount++;
            updateProgressDialogText();
        }

        private void updateProgressDialogText() {
            monitor.setTaskName(buildProgressText());
        }

        /**
         * The first line shows the replayed count and the formatted totals. A second line shows
         * the done message once finished; before that, it shows the time-left text, but only when
         * pacing is on.
         */
        private String buildProgressText() {
            StringBuilder sb = new StringBuilder();

            sb.append(replayedCount).append("/"); //$NON-NLS-1$
            sb.append(MessageFormat.format(GHMessages.PlaybackJob_eventPublished, totalEventCount, errorCount));

            if (done) {
                sb.append("\n"); //$NON-NLS-1$
                sb.append(doneMessage);
            } else if (!(pacingStrategy instanceof NoPacingStrategy)) {
                sb.append("\n"); //$NON-NLS-1$
                sb.append(timeLeftString);
            }
            return sb.toString();
        }

        private void updateTimeLeft() {
            if (done || replayedCount == totalEventCount) {
                timeLeftString = "Done"; //$NON-NLS-1$
            }

            // The elapsed time is measured from the current event's publish start, because the
            // strategy's estimate counts from that event onwards.
            long timeElapsed = System.currentTimeMillis() - startTime;

            long totalTimeLeft = pacingStrategy.getTotalTimeLeftFrom(currentEventIndex, averageNonWaitingPublishDuration);

            // With IntervalStrategy, 10 events, index 3, an average of 200 and an interval of
            // 1000, the estimate is 6*200 + 6*1000 = 7200. After 500 ms elapsed, 6700 ms is shown.
            long approxTimeLeft = totalTimeLeft - timeElapsed;

            // Clamped so that an estimate that has already run out shows zero rather than a
            // negative time.
            if (approxTimeLeft < 0) {
                approxTimeLeft = 0;
            }

            StringBuilder sb = new StringBuilder();

            sb.append("Approximately "); //$NON-NLS-1$
            sb.append(Waits.formatMilliseconds(approxTimeLeft));
            sb.append(" remaining"); //$NON-NLS-1$

            timeLeftString = sb.toString();
        }
    }
}
