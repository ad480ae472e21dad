/*
 * Connects one adapter to the server, registers it and runs the poll-and-process loop.
 * ServerPollTask reads getAdapterId when the loop begins, so register must have succeeded before
 * start. start runs a worker on a two-thread scheduled pool. ServerPollTask runs there on a fixed
 * delay and fills a shared queue and a shared failure flag, while the worker drains the queue into
 * the processor. stop sets the shutdown flag that ends the worker loop. When the failure flag is
 * raised, the worker calls stop itself and then the Reconnector.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework;

import com.talnoro.ghtester.rqm.common.ConnectionStatus;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.common.RQMHttpClient;
import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.common.RQMServiceHTTPException;
import com.talnoro.ghtester.rqm.common.RemoteRQMService;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMToolAdapter;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.TaskProgressMonitor;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.TaskProgressMonitorImpl;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import nu.xom.Document;

/**
 * A class used to communicate with the RQM server
 *
 */
public class BaseAdapter
{
    private static final Logger logger = Logger.getLogger(BaseAdapter.class.getName());

    public interface Reconnector
    {
        void reconnect();
    }

    private final RQMService service;
    private String adapterId;
    private final RQMConnection connectionDetails;
    private final AdapterDescriptor adapterDescriptor;
    private boolean shutdown = false;
    private final BaseProcessor processor;
    private final Reconnector reconnector;

    /**
     * Creates an adapter using the connection and adapter details and an
     * implementation of the BaseProcessor class.
     * @param connectionDetails represents the connection to the server.
     * @param adapterDescriptor describes the adapter to RQM
     * @param processor the task processor to be used to process tasks received
     *        from RQM
     * @param reconnector the reconnector used to re-establish the connection
     * if an error is encountered.
     */
    public BaseAdapter( RQMConnection connectionDetails,
                        AdapterDescriptor adapterDescriptor,
                        BaseProcessor processor,
                        Reconnector reconnector) {
        this.connectionDetails = connectionDetails;
        this.adapterDescriptor = adapterDescriptor;
        this.processor = processor;
        this.reconnector = reconnector;

        // This only switches debugging on; a false flag leaves the RQMHttpClient setting as it
        // was.
        if (adapterDescriptor.isHttpDebug()) {
            RQMHttpClient.setHTTPDebugEnabled(adapterDescriptor.isHttpDebug());
        }

        service = new RemoteRQMService(connectionDetails);
    }

    /**
     * Tests the connection (see RQMService.testConnection() for details)
     * @return the connection status
     */
    public ConnectionStatus testConnection()
    {
        // Only an OK status goes on to resolve the project alias; any other status is returned
        // unchanged. A null alias or an RQMServiceException both turn OK into
        // RESOLVE_PROJECT_ALIAS_FAILED, and only a non-null alias is stored in connectionDetails.
        ConnectionStatus status = service.testConnection();
        if( status == ConnectionStatus.OK) {
            try {
                String projectAlias = service.updateProjectAlias();
                if (projectAlias != null) {
                    connectionDetails.setProjectAlias(projectAlias);
                } else {
                    return ConnectionStatus.RESOLVE_PROJECT_ALIAS_FAILED;
                }
            } catch (RQMServiceException e) {
                status = ConnectionStatus.RESOLVE_PROJECT_ALIAS_FAILED;
            }
        }
        return status;
    }

    /**
     * Registers the adapter with the server (see RQMService.write())
     * @throws RQMServiceException if an error occurs during registration
     */
    public void register() throws RQMServiceException
    {
        logger.info("Registering adapter");
        String existingAdapterId = adapterDescriptor.getId();

        // A 404 from the read means the id is not registered yet and leaves existingAdapter null;
        // any other HTTP error propagates. A read that returns null also leads to a new
        // registration.
        Document existingAdapter = null;
        try {
            existingAdapter = service.read("adapter/", existingAdapterId);
        } catch (RQMServiceHTTPException e) {
            int statusCode = e.getHttpStatusCode();
            if (statusCode != 404)
                throw e;
        }

        if( existingAdapter != null) {
            adapterId = existingAdapterId;
            logger.info("Adapter already registered - using existing registration.");
        } else {
            try {
                // The write response must hold a path whose last segment is the id to use. For
                // example, a response ending in adapter/7 gives adapterId 7, and a response with
                // no slash fails registration. The descriptor's own id is not updated.
                RQMToolAdapter adapter = new RQMToolAdapter("adapter/" + existingAdapterId, adapterDescriptor, connectionDetails);
                String content = service.write(adapter);
                int index = content.lastIndexOf("/");
                if (index == -1)
                    throw new RQMServiceException("Was expecting a path with the adapter id: " + content);
                adapterId = content.substring(index+1);

                logger.info("New adapter registered.");
            } catch (UnknownHostException e) {
                throw new RQMServiceException("Unable to obtain hostname.");
            } catch (SocketException e) {
                throw new RQMServiceException("An error occured while obtaining host address details");
            }
        }
    }

    /**
     * Starts polling the server for tasks, requesting the tasks asynchronously
     * and feeding them to the task processor.
     * If the server polling or the task processor throw an exception polling is
     * stopped.
     */
    public synchronized void start()
    {
        // The worker loop holds one thread for its whole life, and the other thread runs the
        // scheduled ServerPollTask. Both are daemon threads, so they do not keep the JVM alive.
        final ScheduledExecutorService execService = Executors.newScheduledThreadPool(2,
            new ThreadFactory () {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName("RQMServerPoll");
                    t.setDaemon(true);
                    return t;
                }
            });

        Runnable worker = new Runnable() {

            public void run() {
                // The queue and failure flag are created for each start call and are shared only
                // between this worker and its ServerPollTask.
                BlockingQueue<RQMResource> queue = new LinkedBlockingQueue<RQMResource>();

                AtomicBoolean pollingFailed = new AtomicBoolean(false);
                Runnable pollTask = new ServerPollTask(BaseAdapter.this, queue, pollingFailed, processor);
                long period = adapterDescriptor.getPollingPeriod();
                TimeUnit unit = adapterDescriptor.getPollingTimeUnit();
                // An initial delay of 0 polls at once. Each later run starts one period after the
                // previous run finishes; for example, an interval of 30 leaves 30 seconds between
                // the end of one poll and the start of the next.
                ScheduledFuture<?> polling = execService.scheduleWithFixedDelay(pollTask, 0, period, unit);
                logger.info("Polling started");

                while (!shutdown) {
                    try {
                        // After a poll failure, the worker sets shutdown, pauses 2 seconds and
                        // calls the Reconnector. It then makes one more queue poll and leaves the
                        // loop at the next shutdown check, so this start's polling ends.
                        if (pollingFailed.get()) {
                            stop();
                            Thread.sleep(2000);
                            reconnector.reconnect();
                        }

                        // Waiting at most one second keeps the shutdown and failure checks running
                        // even when no tasks arrive.
                        RQMResource task = queue.poll(1, TimeUnit.SECONDS);
                        if (task == null)
                            continue;

                        try {
                            TaskProgressMonitor monitor = new TaskProgressMonitorImpl(BaseAdapter.this, task);
                            // Tasks are handled one at a time on this thread; the next one is
                            // taken only after handleTask returns.
                            processor.handleTask(task, monitor);
                        } catch (Exception ex) {
                            // A processor failure cancels polling and throws a RuntimeException
                            // that ends the worker. queue.size() in its message is read before the
                            // finally block clears the queue, so it counts the discarded tasks.
                            try {
                                polling.cancel(true);
                                throw new RuntimeException("TaskHandler failure.  The polling has been stopped and " + queue.size() + " tasks have been discarded", ex);
                            } finally {
                                queue.clear();
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop goes on to check shutdown
                        // again.
                        logger.warning("An interrupted exception was thrown whilst waiting for tasks");
                    }
                }
                // On a normal exit the worker cancels polling, discards queued tasks with a
                // warning and shuts the pool down so its threads end.
                polling.cancel(true);
                if (!queue.isEmpty()) {
                    logger.warning("The task handler has been shutdown with " + queue.size() + " tasks remaining.  These have been discarded");
                    queue.clear();
                }
                execService.shutdown();
                logger.info("Polling stopped");
            }
        };
        execService.submit(worker);
    }

    /**
     * Stops the polling of the server for tasks.
     */
    public synchronized void stop()
    {
        // This only sets the flag and returns at once. The worker notices it at its next loop
        // check, which waits at most one second for a task unless a task is being handled.
        shutdown = true;
    }

    /**
     * Returns null until register succeeds.
     */
    public final String getAdapterId()
    {
        return adapterId;
    }

    public final RQMService getRQMService()
    {
        return service;
    }
}
