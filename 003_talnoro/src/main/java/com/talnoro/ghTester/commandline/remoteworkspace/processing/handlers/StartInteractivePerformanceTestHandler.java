/*
 * Starts an interactive performance test on request and sends back exactly one reply, whether the
 * start succeeds, fails or throws. It picks a single-iteration or paced start on the workspace
 * model from the command's control type. It turns any failure or exception into a response code.
 * It releases the start latch only after the reply has gone out. The model is also handed a
 * logging predicate, a phase reporter and a function that builds TimingReporterFactory objects
 * from transaction definitions. Their reporters stream iteration, timed-section and tag-value
 * events through the event sender. The events read the task id from a shared AtomicInteger, which
 * is filled in only after the start call returns.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.PatternRunTargetException;
import com.talnoro.ghTester.commandline.remoteworkspace.StartTaskResult;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.PhaseReporter;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.talnoro.ghTester.performance.TransactionDefinition;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.TimingPointSource;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterationNotRunHandler;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter;
import com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporterFactory;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.NoThreadToRunIterationEvent;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.StartInteractivePerformanceTest;
import com.greenhat.comms.catalog.StartInteractivePerformanceTestResponse;
import com.greenhat.comms.catalog.TagValuesEvent;
import com.greenhat.comms.catalog.TimingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartInteractivePerformanceTestHandler extends WorkspaceModelMessageHandler<StartInteractivePerformanceTest> {
    public StartInteractivePerformanceTestHandler(WorkspaceModel model) {
        super(model);
    }

    /**
     * Name of the context variable that holds the current iteration's id. It is passed to the
     * model's start methods, and each reporter reads it back from its task's context to label the
     * events it sends.
     */
    private final static String ITERATION_ID_VARIABLE = "__iteration.id";

    @Override
    protected boolean doExecute(WorkspaceModel model, StartInteractivePerformanceTest command, MessageSender replySender, MessageSender eventSender) {
        // Stays -1 if the start throws before a result is read, so a failed start replies with
        // task id -1.
        int taskId = -1;
        String error = null;
        final String resource = command.getResource();
        // Reporters and the not-run handler are built before the task id is known, so they capture
        // this holder rather than taskId. Events sent before the holder is set carry -1.
        final AtomicInteger taskIdHolder = new AtomicInteger(-1);
        ResponseCode responseCode = ResponseCode.OK;
        List<String> invalidTags = null;
        // The latch is handed to the model and counted down only after the reply is sent and the
        // holder is set. Anything in the started test that awaits it therefore sees the real task
        // id.
        CountDownLatch startLatch = new CountDownLatch(1);
        try {
            StartTaskResult resp = null;
            switch (command.getControlType()) {
                case SINGLE:
                    // A single-iteration start also takes the requested tag names and the output
                    // tag names. The output tags are sent back as TagValuesEvent when each
                    // iteration completes.
                    resp = model.startSingleIterationPerformanceTest(resource, createLoggingPredicate(command.getIterationLoggingLevel()), new PhaseReporter(eventSender), startLatch, ITERATION_ID_VARIABLE, command.getTagNames(),
                            createTimingReporterFactoryBuilder(resource, taskIdHolder, eventSender, command.getOutputTagNames()),
                            new IterationNotRunHandler() {
                                @Override
                                public void iterationNotRun(String iterationId, TargetIterationAction.IterationPaceController.IterationNotRunReason reason) {
                                    // Only a missing worker thread is reported to the client.
                                    // Every other not-run reason is silently ignored.
                                    if (reason == TargetIterationAction.IterationPaceController.IterationNotRunReason.NO_THREAD_AVAILABLE) {
                                        sendMessage(eventSender, new NoThreadToRunIterationEvent(iterationId, taskIdHolder.get()));
                                    }
                                }
                            },
                            command.isIgnoreTimedSectionErrors(),
                            command.getUnifiedReportParentId());
                    break;
                case PACED:
                    // A paced start gets null output tags, so its reporters never send tag values.
                    resp = model.startVariablePacePerformanceTest(resource, createLoggingPredicate(command.getIterationLoggingLevel()), new PhaseReporter(eventSender), startLatch, ITERATION_ID_VARIABLE,
                            createTimingReporterFactoryBuilder(resource, taskIdHolder, eventSender, null),
                            command.isIgnoreTimedSectionErrors(),
                            command.getUnifiedReportParentId());
                    break;
                default:
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, new StringBuilder("Unsupported PaceControlType: ").append(command.getControlType()).toString());
                    break;
            }
            // Reached with a result on both supported control types. Any runtime exception here
            // falls into the generic catch below.
            taskId = resp.getTaskId();
            if (resp.isCompilationFailed()) {
                // Only the first compilation error is put into the reply.
                error = resp.getCompilationErrors().get(0);
                responseCode = ResponseCode.COMPILE_FAILED;
            }
        } catch (PatternRunTargetException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, "Test not found", e);
            responseCode = ResponseCode.RESOURCE_NOT_FOUND;
            error = e.getMessage();
        } catch (TagNotFoundException tnfe) {
            responseCode = ResponseCode.INVALID_TAG_NAMES;
            error = tnfe.getMessage();
            // The missing tag names are copied into the reply so the client can see which
            // requested tags were invalid.
            invalidTags = new ArrayList<>(tnfe.getMissingTags());
        } catch (Exception ex) {
            responseCode = ResponseCode.EXCEPTION;
            error = ex.getMessage();
        }

        // Publishes the final id to every reporter and handler that shares the holder, including
        // -1 after a failure.
        taskIdHolder.set(taskId);
        StartInteractivePerformanceTestResponse reply = new StartInteractivePerformanceTestResponse(command.getCorrelationId(), taskId, responseCode, invalidTags, error);
        sendMessage(replySender, reply);

        startLatch.countDown();

        // Returns true on every path; failures are reported to the client through the response
        // code instead.
        return true;
    }

    @Override
    protected Class<StartInteractivePerformanceTest> getHandledClass() {
        return StartInteractivePerformanceTest.class;
    }

    /**
     * Builds a predicate over console event types from the requested iteration logging level. NONE
     * gives a predicate that is true for every type. ERRORS is true for every type whose default
     * category is not ERROR. ERRORS_AND_WARNINGS is also false for WARNING. A null level and ALL
     * both give null.
     */
    private static Predicate<ConsoleEventType> createLoggingPredicate(StartInteractivePerformanceTest.IterationLoggingLevel level) {
        if (level == null) {
            return null;
        }
        switch (level) {
            case NONE:
                return Predicates.alwaysTrue();
            case ERRORS:
                return new Predicate<ConsoleEventType>() {
                    @Override
                    public boolean apply(ConsoleEventType eventType) {
                        return eventType.getDefaultCategory() != ConsoleCategory.ERROR;
                    }
                };
            case ERRORS_AND_WARNINGS:
                return new Predicate<ConsoleEventType>() {
                    @Override
                    public boolean apply(ConsoleEventType eventType) {
                        return eventType.getDefaultCategory() != ConsoleCategory.ERROR &&
                                eventType.getDefaultCategory() != ConsoleCategory.WARNING;
                    }
                };
            case ALL:
                return null;
            default:
                return null;
        }
    }

    /**
     * Returns a function the model calls with the test's transaction definitions. The factory it
     * produces indexes those definitions by timing point, and each reporter it creates for a task
     * sends that task's timing events through eventSender.
     */
    private Function<TransactionDefinition[], TimingReporterFactory> createTimingReporterFactoryBuilder(final String resource, final AtomicInteger taskIdHolder, final MessageSender eventSender, final List<String> outputTags) {
        return new Function<TransactionDefinition[], TimingReporterFactory>() {
            @Override
            public TimingReporterFactory apply(final TransactionDefinition[] transactionDefinitions) {
                return new TimingReporterFactory() {
                    // Multimaps are used because one timing point can start or end several named
                    // sections. For example, definitions "login" and "checkout" that both start at
                    // point A make A map to both names.
                    final ListMultimap<TimingPoint, String> startTimingPointNames = ArrayListMultimap.create();
                    final ListMultimap<TimingPoint, String> endTimingPointNames = ArrayListMultimap.create();
                    {
                        // With null definitions both maps stay empty, so timing points produce no
                        // section events and isReportingTransactions returns false.
                        if(transactionDefinitions != null) {
                            for (TransactionDefinition td : transactionDefinitions) {
                                startTimingPointNames.put(td.getTransactionStartKey(), td.getName());
                                endTimingPointNames.put(td.getTransactionEndKey(), td.getName());
                            }
                        }
                    }
                    @Override
                    public TimingReporter newInstance(final TestTask task) {
                        return new TimingReporter() {
                            // Holds, per section name, the start point last seen for it; a later
                            // start of the same name overwrites the earlier one. Concurrent so
                            // hits recorded and read from different threads do not corrupt the
                            // map.
                            private final Map<String, TimingPoint> timingPointsHit = new ConcurrentHashMap<String, TimingPoint>();
                            // Set by iterationStarting and used by iterationComplete to compute
                            // the iteration's elapsed time.
                            private long iterStart;

                            private String getIterationId() {
                                TestContext testContext = task.getContext();
                                return testContext.getVariableValue(String.class, ITERATION_ID_VARIABLE);
                            }

                            @Override
                            public void timingPointStateUpdate(TimingPointSource src, int status) {
                                //do nothing
                            }

                            @Override
                            public void timingPointHit(TimingPoint timingPoint) {
                                switch (timingPoint.getType()) {
                                    case TimingPoint.TRANSACTION_START: // timed section start
                                        // Sends one entered event per section name starting at
                                        // this point. It records the point first so the matching
                                        // end can find it.
                                        for (String name : startTimingPointNames.get(timingPoint)) {
                                            timingPointsHit.put(name, timingPoint);

                                            sendMessage(eventSender, TimingEvent.forTimedSectionEntered(getIterationId(), taskIdHolder.get(), resource, timingPoint.getTimestamp(), name));
                                        }
                                        break;
                                    case TimingPoint.TRANSACTION_END: // timed section end
                                        for (String name : endTimingPointNames.get(timingPoint)) {
                                            // Looks up the start by section name, not by point,
                                            // since one end point may close several sections.
                                            final TimingPoint start = timingPointsHit.get(name);
                                            if (start != null) {
                                                // Duration is the difference of the high-resolution
                                                // timestamps, truncated to long. For example, a
                                                // start at 1000.0 and an end at 1750.6 give 750.
                                                sendMessage(eventSender, TimingEvent.forTimedSectionExited(getIterationId(), taskIdHolder.get(), resource, timingPoint.getTimestamp(), name,
                                                        (long) (timingPoint.getHrTimestamp() - start.getHrTimestamp()), convertTestStatus(timingPoint.getTaskState())));
                                            } else {
                                                // An end with no recorded start for that name is
                                                // logged and sends no exited event.
                                                Logger.getLogger(getClass().getName()).log(Level.WARNING, new StringBuilder("No start timing point for: ").append(name).toString());
                                            }

                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void iterationStarting() {
                                // Wall-clock milliseconds at iteration start, also sent as the
                                // started event's timestamp.
                                iterStart = System.currentTimeMillis();
                                sendMessage(eventSender, TimingEvent.forIterationStarted(getIterationId(), taskIdHolder.get(), resource, iterStart));
                            }

                            @Override
                            public void iterationComplete(int iterationStatus) {
                                long iterEnd = System.currentTimeMillis();
                                task.getContext().getTagDataStore();
                                // Tag values are sent only when output tags were requested, and
                                // they always go before the iteration-ended event.
                                if (outputTags != null && !outputTags.isEmpty()) {
                                    sendMessage(eventSender, createTagValuesEvent());
                                }

                                // Elapsed time is end minus start in milliseconds. For example, a
                                // start at 1000 and an end at 1250 report 250.
                                sendMessage(eventSender, TimingEvent.forIterationEnded(getIterationId(), taskIdHolder.get(), resource, iterEnd, iterEnd - iterStart, convertTestStatus(iterationStatus)));
                            }

                            private TagValuesEvent createTagValuesEvent() {
                                TagDataStore tds = task.getContext().getTagDataStore();
                                // Values are kept in the same order as outputTags, so the client
                                // can match each value to its tag by position.
                                List<Object> values = new ArrayList<Object>(outputTags.size());
                                for (String tagName : outputTags) {
                                    try {
                                        values.add(tds.getValue(tagName));
                                    } catch (TagNotFoundException e) {
                                        // A missing tag keeps its slot as null. For example, tags
                                        // [a, b] with b missing give [valueOfA, null].
                                        values.add(null);
                                    }
                                }
                                return new TagValuesEvent(getIterationId(), taskIdHolder.get(), values);
                            }

                            private TimingEvent.Status convertTestStatus(int status) {
                                // PASS_NOW and PASSED both map to PASSED, CANCELLED maps to
                                // TIMED_OUT, and FAILED stays FAILED.
                                switch (status) {
                                    case Status.PASS_NOW:
                                    case Status.PASSED:
                                        return TimingEvent.Status.PASSED;
                                    case Status.CANCELLED:
                                        return TimingEvent.Status.TIMED_OUT;
                                    case Status.FAILED:
                                        return TimingEvent.Status.FAILED;
                                    default:
                                        // Any other code is logged and reported as FAILED.
                                        Logger.getLogger(getClass().getName()).log(Level.WARNING, new StringBuilder("Invalid status code:").append(status).toString());
                                        return TimingEvent.Status.FAILED;
                                }
                            }

                            @Override
                            public boolean isReportingTransactions() {
                                // True only if at least one transaction definition was supplied.
                                return !startTimingPointNames.isEmpty();
                            }
                        };
                    }
                };
            }
        };
    }
}
