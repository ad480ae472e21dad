/*
 * Reads and writes recording-studio history files, which hold an eventsHistory root element
 * containing a monitor list followed by recorded events. Import hands the file to a tokenizer that
 * submits one parse task per event to the common fork-join pool and chains the tasks with latches
 * so sequence numbers are taken in file order. Export writes the root tag, then the monitors
 * referenced by the events, then the events. Monitor-only import stops the SAX parse with a
 * dedicated exception as soon as the events section begins.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.DelegatingContentHandler;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.nio.ByteBufferInputStream;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.XSLTTransformer;
import com.talnoro.utils.concurrent.ForkJoinPools;
import com.talnoro.utils.throwable.GHException;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.xml.sax.SAXException;

/**
 * Manages import and export of recorded events and monitors.
 */
public class RecordingStudioSerialiser {

    static final Logger LOG = Logger.getLogger(RecordingStudioSerialiser.class.getName());




    /** root config element string for saving / restoring
     * the events history and monitor list */
    private static final String EVENTS_HISTORY_CONFIG_STRING = "eventsHistory";


    /**
     * Loads events from the given file.
     *
     * @param file
     *            The file to load.
     * @param project
     *            The project.
     * @param monitorStateModel
     *            The monitor state model in which to import monitors from the
     *            file.
     * @param modificationsStore
     *            The message modifications store for storing the modifications
     *            to the monitors so they can be restored later.
     * @param monitor
     *            The progress monitor.
     * @return The collection of read events.
     * @throws RecordingStudioEventSerialisationException
     * @throws org.eclipse.core.runtime.OperationCanceledException
     *             If the operation is cancelled.
     */
    @SuppressWarnings("resource")
    public static List<RecordingStudioEvent> importEvents(
            final File file,
            final Project project,
            final MonitorStateModel monitorStateModel,
            final MessageModificationsStore modificationsStore,
            final IProgressMonitor monitor) throws Throwable {

        // The total is unknown up front because events are only counted as the tokenizer finds
        // them.
        monitor.beginTask(GHMessages.RecordingStudioSerialiser_importingRecordedEvent, IProgressMonitor.UNKNOWN);
        try {
            List<Future<RecordingStudioEvent>> futureEvents = new ArrayList<>();

            try {

                // Each event found by the tokenizer appends a future to futureEvents in file
                // order, so the list order matches the file even though parsing runs concurrently.
                RecordingHistoryTokenizer tokenizer = new DeferedRecordingHistoryTokenizer(futureEvents, modificationsStore, monitor, monitorStateModel, project);
                tokenizer.visit(file);
            } catch (OperationCanceledException | GHException e) {
                // Cancellation and GHException pass through unchanged, while any other tokenizer
                // failure is wrapped with its message.
                throw e;
            } catch (Throwable e) {
                throw new RecordingStudioEventSerialisationException(MessageFormat.format(GHMessages.RecordingStudioSerialiser_problem, e.getMessage()), e);
            }
            monitor.setTaskName(MessageFormat.format(GHMessages.RecordingStudioSerialiser_importingRecordedEvents1, futureEvents.size()));
            List<RecordingStudioEvent> events = new ArrayList<>(futureEvents.size());
            for (Future<RecordingStudioEvent> future : futureEvents) {
                // Futures are awaited in list order, so the returned events keep file order. A
                // failed task surfaces here as ExecutionException.
                events.add(future.get());
            }
            return events;
        } catch (InterruptedException e) {
            // An interrupted wait is reported as a user cancellation.
            throw new OperationCanceledException();
        } catch (ExecutionException e) {
            // The task's own exception is rethrown rather than the ExecutionException wrapper,
            // which is why the method declares Throwable.
            throw e.getCause();
        } finally {
            monitor.done();
        }
    }




    /**
     * Exports the events in the given list, together with the monitors they
     * belong to, into the given stream.
     *
     * @param events
     *            The list of events to export
     * @param os
     *            The stream to write the events to.
     * @param project
     *            the project to which these events belong.
     * @param monitorStateModel
     *            the monitor state model
     * @param monitor
     *            The progress monitor.
     * @throws IOException
     *             if the stream cannot be written to.
     * @throws org.eclipse.core.runtime.OperationCanceledException
     *             If the operation is cancelled.
     */
    public static void exportEvents(
        final List<RecordingStudioEvent> events,
        final OutputStream os,
        final Project project,
        final MonitorStateModel monitorStateModel,
        final IProgressMonitor monitor) throws IOException {

        // One unit for the monitor section plus one per event. For example, 10 events give 11
        // units.
        monitor.beginTask(GHMessages.RecordingStudioSerialiser_exportingRecordedEvent1, events.size() + 1);
        try {
            // The opening root tag must precede both sections, because monitors and events are
            // written straight into the same stream.
            os.write(("<" + EVENTS_HISTORY_CONFIG_STRING + ">").getBytes());

            monitor.setTaskName(GHMessages.RecordingStudioSerialiser_exportingMonitor);

            exportMonitorsFromEvents(events, os, project, monitorStateModel);

            monitor.worked(1);

            saveEventList(events, os, monitor, project);
        } finally {
            monitor.done();
            try {
                // A failure writing the closing tag is swallowed, so it cannot hide an earlier
                // exception from the try block.
                os.write(("</" + EVENTS_HISTORY_CONFIG_STRING + ">").getBytes());
            } catch (IOException e) {
            }
        }
    }


    public static void exportMonitors(final Collection<String> selectedIDs, final MonitorStateModel model, final OutputStream os, final Project project, final IProgressMonitor progressMonitor) throws IOException {
        // The work is sized as one unit per selected ID plus one, but no worked() calls follow,
        // and done() is skipped if the export throws.
        progressMonitor.beginTask(GHMessages.RecordingStudioSerialiser_exportingMonitor, selectedIDs.size() + 1);
        IMonitorExporter exporter = MonitorSerialiser.createMonitorListExporter(project, model);
        exporter.addMonitors(selectedIDs);
        exporter.exportToStream(os);
        progressMonitor.done();
    }

    public static IMonitorImporter importMonitors(final MonitorStateModel model, final InputStream is, Project project, IProgressMonitor progressMonitor) throws RecordingStudioEventSerialisationException {
        progressMonitor.beginTask(GHMessages.RecordingStudioSerialiser_importingMonitor, IProgressMonitor.UNKNOWN);

        DelegatingContentHandler delegate = new DelegatingContentHandler(progressMonitor);
        ImportMonitorsSAXHandler handler = new ImportMonitorsSAXHandler(delegate, model, project, progressMonitor);
        try {
            delegate.push(handler);
            // The handler throws StopEarlyException when the events section starts, so only the
            // monitor list is parsed.
            XSLTTransformer.newSAXParser().parse(is, delegate);
            return handler.getMonitorImporter();
        } catch (StopEarlyException e) {
            // An early stop is the normal outcome for a history file that contains events, so the
            // importer built so far is returned.
            return handler.getMonitorImporter();
        } catch (OperationCanceledException e) {
            throw e;
        } catch (Exception e) {
            throw new RecordingStudioEventSerialisationException(GHMessages.RecordingStudioSerialiser_problemImportingMonitors, e);
        } finally {
            progressMonitor.done();
        }
    }

    private static void exportMonitorsFromEvents(
        final List<RecordingStudioEvent> events,
        final OutputStream os,
        final Project project,
        final MonitorStateModel monitorStateModel) throws IOException {

        // The set removes duplicate IDs. For example, five events from two monitors export just
        // two monitors.
        final Set<String> metMonitorIds = new HashSet<>(events.size());
        for (RecordingStudioEvent event : events) {
            metMonitorIds.add(event.getMonitorId());
        }

        IMonitorExporter exporter = MonitorSerialiser.createMonitorListExporter(project, monitorStateModel);
        exporter.addMonitors(metMonitorIds);
        exporter.exportToStream(os);
    }

    private static void saveEventList(
        final List<RecordingStudioEvent> events,
        final OutputStream os,
        final IProgressMonitor monitor,
        final Project project) throws IOException {

        // The tag data store is disposed in the finally block whether or not the export succeeds.
        final ProjectTagDataStore tds = new ProjectTagDataStore(project);
        try {
            EventSerialiser.createEventListExporter().exportToStream(events, tds, monitor, os);
        } finally {
            tds.dispose();
        }
    }

    /**
     * Lets long loops turn a cancel request on the progress monitor into
     * OperationCanceledException.
     */
    static void cancelledCheck(final IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    public static GHFileChooser createFileChooser() {

        GHFileChooser chooser = new GHFileChooser();
        // Offers the .rsh extension used for recording-studio history files.
        chooser.setTypeOptionFilters(new String[][] {
            new String[] {".rsh", GHMessages.RecordingStudioSerialiser_recordingStudioHistory} //$NON-NLS-1$
        });
        return chooser;
    }

    /** A chooser of HTTP Archive files, the format that the HAR importer reads. */
    public static GHFileChooser createHARFileChooser() {
        GHFileChooser chooser = new GHFileChooser();
        chooser.setTypeOptionFilters(new String[][] {
            new String[] {".har", "HTTP Archive"} //$NON-NLS-1$ //$NON-NLS-2$
        });
        return chooser;
    }



    public static List<RecordingStudioEvent> sortEventsByTimestamp(RecordingStudioEvent[] events) {
        if (events != null) {
            // Arrays.asList is backed by the caller's array, so sorting also reorders that array,
            // and the returned list cannot change size.
            List<RecordingStudioEvent> eventList = Arrays.asList(events);
            // Collections.sort is stable, so events with equal timestamps keep their original
            // relative order.
            Collections.sort(eventList, Comparator.comparingLong(RecordingStudioEvent::getTimestamp));
            return eventList;
        }

        // A null array yields an immutable empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * Reuses the history handler to load only the monitor list. A null modifications store is
     * passed because this path restores no message modifications.
     */
    private static class ImportMonitorsSAXHandler extends RecordingHistoryContentHandler {

        public ImportMonitorsSAXHandler(DelegatingContentHandler delegate, MonitorStateModel monitorStateModel, Project project, IProgressMonitor progressMonitor) {
            super(delegate, monitorStateModel, project, null, progressMonitor);
        }

        @Override
        protected void handleMonitorList() throws ApplicationModelException {
            // Loads the collected config into the importer, then drops the reference so the parsed
            // config is not kept after loading.
            monitorImporter.loadMonitorsFromConfig(monitorConfig);
            monitorConfig = null;
        }

        @Override
        protected void handleRecordStudioEvents() throws SAXException {
            // Reaching the events section ends the parse, and importMonitors catches this
            // exception as success.
            throw new StopEarlyException();
        }
    }

    /**
     * Thrown from SAX callbacks to abort parsing without reporting an error. Each caller catches
     * it and returns what was built so far.
     */
    public static class StopEarlyException extends SAXException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Tokenizer that parses each event's bytes on a pool thread instead of inline, recording a
     * future per event for importEvents to collect.
     */
    final static class DeferedRecordingHistoryTokenizer extends RecordingHistoryTokenizer {

        private final List<Future<RecordingStudioEvent>> futureEvents;
        private final MonitorStateModel monitorStateModel;
        final MessageModificationsStore modificationsStore;
        final IProgressMonitor monitor;
        final Project project;
        /**
         * Starts at count zero, so the first event's task never waits for a predecessor.
         */
        CountDownLatch sequencer = new CountDownLatch(0);
        /**
         * Shared by every event task, so equal strings read across all events share one instance.
         * Guava interners are safe for concurrent use.
         */
        Interner<String> intern = Interners.newStrongInterner();

        DeferedRecordingHistoryTokenizer(List<Future<RecordingStudioEvent>> futureEvents, MessageModificationsStore modificationsStore, IProgressMonitor monitor, MonitorStateModel monitorStateModel, Project project) {
            this.futureEvents = futureEvents;
            this.modificationsStore = modificationsStore;
            this.monitor = monitor;
            this.monitorStateModel = monitorStateModel;
            this.project = project;
        }

        @Override
        protected void visitEvent(final ByteBuffer buffer) {
            // each event waits for the previous one before taking its sequence number
            final CountDownLatch previous = sequencer;
            // The new latch becomes both this task's signal and the next event's wait. For events
            // A, B and C, A waits on the initial open latch, B waits on A's latch, and C waits on
            // B's latch.
            final CountDownLatch next = sequencer = new CountDownLatch(1);
            futureEvents.add(ForkJoinPools.commonPool().submit(new Callable<RecordingStudioEvent>() {

                @Override
                public RecordingStudioEvent call() throws Exception {
                    try {
                        DelegatingContentHandler delegate = new DelegatingContentHandler(monitor);
                        // The handler gets the predecessor's latch to wait on, its own latch to
                        // release, and the raw buffer for deferred message reading.
                        SequencedRecordingStudioEventContentHandler handler = new SequencedRecordingStudioEventContentHandler(delegate, project, modificationsStore, intern, previous, next,buffer);
                        delegate.push(handler);

                        // A duplicate is read so this parse has its own position and cannot
                        // disturb other readers of the same buffer.
                        try (InputStream stream = new ByteBufferInputStream(new ByteBuffer[] {buffer.duplicate()})) {
                            XSLTTransformer.newSAXParser().parse(stream, delegate);
                            return handler.getValue();
                        } catch (RecordingStudioSerialiser.StopEarlyException e) {
                            return handler.getValue();
                        }
                    } finally {
                        // Releasing the latch here as well ensures that an event which fails or
                        // never asks for a sequence number cannot block later events forever. A
                        // second countDown on a released latch has no effect.
                        next.countDown();
                    }
                }

            }));
        }

        @Override
        protected void visitMonitors(final InputStream is) throws Exception {
            DelegatingContentHandler delegate = new DelegatingContentHandler(monitor);
            // Parses the monitor list on the calling thread, so monitors are loaded into the state
            // model and modifications store while event tasks run.
            RecordingHistoryContentHandler handler = new RecordingHistoryContentHandler(delegate, monitorStateModel, project, modificationsStore, monitor);
            delegate.push(handler);
            XSLTTransformer.newSAXParser().parse(is, delegate);
        }



    }

    /**
     * Event handler for one buffered event that takes its sequence number only after the preceding
     * event has, and can defer parsing the message body.
     */
    static class SequencedRecordingStudioEventContentHandler extends RecordingStudioEventContentHandler {

        private RecordingStudioEvent event;
        private final Interner<String> intern;
        private final CountDownLatch  previous;
        private final CountDownLatch  next;
        private final ByteBuffer buffer;

        public SequencedRecordingStudioEventContentHandler(DelegatingContentHandler delegate, Project project, MessageModificationsStore container, Interner<String> intern, CountDownLatch  previous, CountDownLatch  next, ByteBuffer buffer) {
            super(delegate, project, container);
            this.intern = intern;
            this.previous = previous;
            this.next = next;
            this.buffer = buffer;
        }

        @Override
        protected int nextSequenceNumber() {
            try {
                // Blocks until the previous event has taken its number, so numbers follow file
                // order even though parses finish in any order.
                previous.await();
                return super.nextSequenceNumber();
            } catch (InterruptedException e) {
                // An interrupted wait is treated as cancellation of the import.
                throw new OperationCanceledException();
            } finally {
                // Released in finally so the next event proceeds even if the superclass call
                // throws.
                next.countDown();
            }
        }

        @Override
        protected void visitRecordingStudioEvent(RecordingStudioEvent event) {
            this.event = event;
        }

        @Override
        protected void handleMessage() throws SAXException  {

            if (canDeferMessage()) {
                // The message is not parsed now. The event is built with a provider that keeps the
                // buffer so the message can be read later.
                visitMonitorEvent(buildEvent(), new DeferedMessageProvider(buffer));
                // Ends parsing of this event early, and call() catches this and returns the event.
                throw new StopEarlyException();
            }
                super.handleMessage();

        }

        @Override
        protected String intern(String value) {
            // Null is returned directly rather than passed to the interner.
            if (value == null) {
                return null;
            }
            return intern.intern(value);
        }

        public RecordingStudioEvent getValue() {
            if (event == null) {
                // An event is expected to have been set during the parse, so reaching here without
                // one is treated as an invariant failure.
                throw new AssertionError();
            }
            return event;
        }
    }




}
