/*
 * Watches a directory for file-system events on one named file and, on each trigger, reads a JSON
 * run configuration and brings the set of running stubs into line with it. The constructor takes
 * the file to read, the watched name and directory, and the trigger event kind from the URI path
 * and query. start() launches a watcher thread that first waits for projectOpened() to obtain the
 * runtime client, so setWorkspaceModel must be called before projectOpened. For each configuration
 * whose version is newer than the last one applied, listed stubs are started or updated and
 * unlisted ones are stopped; the server is notified once every listed stub has reported ready or
 * failed, or the wait times out. runningStubs and pendingRoutingJobIds are shared between the
 * watcher thread, runtime client callbacks and job status callbacks.
 */
package com.talnoro.ghTester.commandline.controller;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.commandline.PatternRunTarget;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.RunTargetEnvironmentDecorator;
import com.talnoro.ghTester.commandline.controller.RunConfiguration.PassThroughConfig;
import com.talnoro.ghTester.commandline.controller.RunConfiguration.ResponseTimeConfig;
import com.talnoro.ghTester.commandline.controller.RunConfiguration.Stub;
import com.talnoro.ghTester.commandline.remoteworkspace.JobInfo;
import com.talnoro.ghTester.commandline.remoteworkspace.StartTaskResult;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.RuntimeClient.StubStartListener;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;
import com.hcl.test.qs.resultsregistry.ResultStatus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Monitors a file for changes to a list of required stub executions. Each time the
 * file is updated with a newer version, the listed stubs are started (or updated) and
 * stubs no longer listed are stopped.
 * <p/>
 * This class manages all the required executions for each stub version separately
 * (e.g. if stub.a failed to start, stub.b in the same file would still be started).
 */
public class FileController implements RuntimeClient.JobRoutingListener {
    private final static Logger LOGGER = Logger.getLogger(FileController.class.getName());

    /**
     * Set by every constructor call and never cleared, so inUse() reports true once any instance
     * has been created in this JVM.
     */
    private static volatile boolean instanceExists;

    /**
     * Released once by projectOpened after the runtime client is configured; the watcher thread
     * blocks on it before reading the file for the first time.
     */
    private final CountDownLatch projectOpenLatch = new CountDownLatch(1);
    private RuntimeClient client;
    private boolean started;
    private Path dirToWatch;
    private String fileToMonitor;
    /**
     * Replaced only by a recognised monitorevent query value.
     */
    private WatchEvent.Kind<Path> eventTypeForTrigger = StandardWatchEventKinds.ENTRY_CREATE;
    /**
     * Always the file that is parsed, even when a different file name is the one being watched.
     */
    private final Path fileToRead;
    /**
     * Both waits default to 120 seconds and can be raised or lowered by system properties in the
     * constructor, but never below 30.
     */
    private long projectOpenWaitSecs = 120;
    private long stubsStartWaitSecs = 120;
    private volatile WorkspaceModel model;
    /**
     * Holds only stubs whose start task was accepted, keyed by stub id and environment name; it is
     * concurrent because job completion callbacks remove entries from other threads.
     */
    private final Map<StubKey, ExecutingStub> runningStubs = new ConcurrentHashMap<>();
    /**
     * Starts at -1, so the first configuration with version 0 or higher is applied; it only
     * advances after the server has been notified.
     */
    private long versionApplied = -1;

    private Thread watcherThread;
    /**
     * Volatile so the watcher thread sees a stop request made from another thread.
     */
    private volatile boolean stop = false;
    private final boolean sysOutDebug;

    /**
     * Job ids of started stubs still waiting for routing; an id leaves the set when routing is
     * applied, when its stub is superseded or when its job completes.
     */
    private final Set<String> pendingRoutingJobIds = new CopyOnWriteArraySet<>();

    /**
     * Example: a URI path ending in run.json with query
     * monitorfile=trigger.txt&monitorevent=modify reads run.json but rereads it whenever
     * trigger.txt is modified in the same directory.
     */
    public FileController(URI uri) throws UnsupportedEncodingException {
        instanceExists = true;
        this.fileToRead = Paths.get(uri.getPath());
        this.fileToMonitor = fileToRead.getFileName().toString();

        String query = uri.getQuery();
        if (query != null) {
            String[] params = query.split("&");
            for (String param : params) {
                // Only exact name=value pairs count: "a=b=c" splits into three parts and "a=" into
                // one, so both are ignored.
                String[] nvp = param.split("=");
                if (nvp.length == 2) {
                    String name = URLDecoder.decode(nvp[0], "UTF-8");
                    String val = URLDecoder.decode(nvp[1], "UTF-8");
                    if (name.equals("monitorfile")) {
                        this.fileToMonitor = val;
                    } else if (name.equals("monitorevent")) {
                        // Any other monitorevent value leaves the current trigger kind unchanged.
                        if ("create".equals(val)) {
                            this.eventTypeForTrigger = StandardWatchEventKinds.ENTRY_CREATE;
                        } else if ("modify".equals(val)) {
                            this.eventTypeForTrigger = StandardWatchEventKinds.ENTRY_MODIFY;
                        } else if ("delete".equals(val)) {
                            this.eventTypeForTrigger = StandardWatchEventKinds.ENTRY_DELETE;
                        }
                    }
                }
            }
        }

        // A value that is not a number keeps the default of 120; a valid value under 30, such as
        // "10", is raised to 30.
        String projectOpenWaitTimeOverride = System.getProperty("project.open.timeout.secs");
        if (projectOpenWaitTimeOverride != null) {
            try {
                this.projectOpenWaitSecs = Long.parseLong(projectOpenWaitTimeOverride);
                if (this.projectOpenWaitSecs < 30) {
                    this.projectOpenWaitSecs = 30;
                }
            } catch (NumberFormatException nfe) {
                // Use default ...
            }
        }

        // Same parsing and lower bound as the project open timeout.
        String startStubsWaitTimeOverride = System.getProperty("start.stubs.timeout.secs");
        if (startStubsWaitTimeOverride != null) {
            try {
                this.stubsStartWaitSecs = Long.parseLong(startStubsWaitTimeOverride);
                if (this.stubsStartWaitSecs < 30) {
                    this.stubsStartWaitSecs = 30;
                }
            } catch (NumberFormatException nfe) {
                // Use default ...
            }
        }

        // An absolute monitorfile makes its parent the watched directory and keeps only its file
        // name for matching; a relative one is watched in the directory of the file to read.
        Path monPath = Paths.get(this.fileToMonitor);
        if (monPath.startsWith(File.separator)) {
            this.fileToMonitor = monPath.getFileName().toString();
            this.dirToWatch = monPath.getParent();
        } else {
            this.dirToWatch = fileToRead.getParent();
        }
        // Debug messages go to standard output only when filecontroller.debug is exactly "true".
        this.sysOutDebug = "true".equals(System.getProperty("filecontroller.debug"));
    }


    public static boolean inUse() {
        return instanceExists;
    }

    public void setWorkspaceModel(WorkspaceModel model) {
        this.model = model;
    }

    /**
     * Enables the runtime client on the model's project, subscribes to routing notifications and
     * releases the watcher. If enabling throws, the latch stays closed and the watcher gives up
     * after projectOpenWaitSecs.
     */
    public void projectOpened() {
        if(this.model == null) {
            LOGGER.log(Level.SEVERE, "Model not set when project opened");
        }

        try {
            this.client = this.model.getProject().enableRuntimeClient();
            this.client.addJobRoutingListener(this);
            this.projectOpenLatch.countDown();
        } catch (GHException e) {
            LOGGER.log(Level.SEVERE, "An exception occurred configuring runtime client", e);
        }
    }

    /**
     * Only the first call creates the watcher thread; later calls return at once.
     */
    public synchronized void start() {
        if (this.started) {
            return;
        }

        this.started = true;

        this.watcherThread = new Thread(() -> startWatching());
        this.watcherThread.start();
    }

    /**
     * The flag is set before the interrupt so that the watcher, on catching InterruptedException,
     * sees it and returns without logging an error.
     */
    public synchronized void stop() {
        this.stop = true;
        this.watcherThread.interrupt();
    }

    Path getDirToWatch() {
        return this.dirToWatch;
    }

    String getFileToMonitor() {
        return this.fileToMonitor;
    }

    WatchEvent.Kind<Path> getEventTypeForTrigger() {
        return this.eventTypeForTrigger;
    }

    Path getFileToRead() {
        return this.fileToRead;
    }

    /**
     * Body of the watcher thread: it waits for the project, processes the file once, then rereads
     * it on each matching event until stopped.
     */
    private void startWatching() {

        // Wait for project to be opened ...
        try {
            // On timeout the execution is marked LAUNCH_FAILED with a first-failure message, and
            // the watcher exits without ever reading the file.
            boolean open = projectOpenLatch.await(projectOpenWaitSecs, TimeUnit.SECONDS);
            if (!open) {
                String message = MessageFormat.format("Maximum wait time of {0} seconds reached waiting for project to open", projectOpenWaitSecs);
                LOGGER.log(Level.SEVERE, message);
                final ServerExecutionHelper helper = ServerExecutionHelper.getInstance();
                helper.setFirstFailureErrorMessage(message);
                helper.updateExecStatus(ResultStatus.LAUNCH_FAILED);
                return;
            }
        } catch (InterruptedException e) {
            // An interruption without a stop request is logged, and watching then proceeds as if
            // the project had opened.
            if (this.stop) {
                return;
            }
            LOGGER.log(Level.SEVERE, "Unexpected interruption when waiting for project to open");
        }

        try {
            // Registering before the first read means a change written while that read is in
            // progress still queues an event.
            WatchService watchService = FileSystems.getDefault().newWatchService();
            this.dirToWatch.register(watchService, this.eventTypeForTrigger);

            // Process the file on first run
            processStubsFile(this.fileToRead.toFile());

            WatchKey key;
            // take() blocks until the watched directory produces a key, so the loop costs nothing
            // between events.
            while (!this.stop && (key = watchService.take()) != null) {
                for (WatchEvent<?> event : key.pollEvents()) {
                    if (this.stop) {
                        return;
                    }
                    WatchEvent<Path> pathEvent = (WatchEvent<Path>) event;
                    Path affected = pathEvent.context();

                    outputDebug("Watch event " + event.kind() + " occurred for: " + affected);
                    // Event contexts are paths relative to the watched directory; only those
                    // ending with the monitored name cause a reread of fileToRead.
                    if (affected != null && affected.endsWith(this.fileToMonitor)) {
                        processStubsFile(this.fileToRead.toFile());
                    }
                }
                // Without a reset the key stays signalled-but-unready and no further events would
                // be delivered.
                key.reset();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while watching for config file updates: " + e, e);
        } catch (InterruptedException e) {
            if (this.stop) {
                return;
            }
            LOGGER.log(Level.SEVERE, "Unexpected interruption when watching for config file updates");
        }
    }

    /**
     * A missing file is skipped quietly. Unknown JSON properties are tolerated, and a
     * configuration whose version is not newer than versionApplied is parsed but otherwise
     * ignored, so rewriting the same version restarts nothing.
     */
    private void processStubsFile(File file) {

        if (!Files.exists(file.toPath())) {
            outputDebug("Stubs file " + file + " does not exist");
            return;
        }

        outputDebug("Processing stubs configuration file " + file);
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        StubStartListener stubReadyListener = null;
        try {
            RunConfiguration meta = mapper.readValue(file, RunConfiguration.class);

            long configVersion = meta.getVersion();
            if (configVersion > this.versionApplied) {

                // We need to wait for all the required stubs in this version to start before updating the runtime server
                CountDownLatch allReady = new CountDownLatch(1);
                // Each ready or failure callback removes entries matching both stub id and
                // environment. Example: with stubs a and b listed, a ready followed by b failed
                // empties the list and releases allReady.
                List<Stub> awaited = new ArrayList<>(meta.getStubs());

                // With no listed stubs no listener is registered and the later wait is skipped,
                // but the server is still notified.
                if (!meta.getStubs().isEmpty()) {
                    stubReadyListener = new StubStartListener() {

                        @Override
                        public void onStubStartFailed(String stubId, String environmentName) {
                            // Callbacks can arrive on other threads and awaited is a plain
                            // ArrayList, so removal and the emptiness check are done under its
                            // lock.
                            synchronized (awaited) {
                                awaited.removeIf(s -> {
                                    if (s.getStubId().equals(stubId) && s.getEnvironmentName().equals(environmentName)) {
                                        return true;
                                    }
                                    return false;
                                });
                                if (awaited.isEmpty()) {
                                    allReady.countDown();
                                }
                            }
                        }

                        @Override
                        public void onStubReady(String stubId, String environmentName) {
                            synchronized (awaited) {
                                awaited.removeIf(s -> {
                                    if (s.getStubId().equals(stubId) && s.getEnvironmentName().equals(environmentName)) {
                                        return true;
                                    }
                                    return false;
                                });
                                if (awaited.isEmpty()) {
                                    allReady.countDown();
                                }
                            }
                        }
                    };
                    // Registered before any stub is started, so readiness reported straight away
                    // (including the synchronous stubReady for already-running stubs) is not
                    // missed.
                    client.addStubStartListener(stubReadyListener);
                }

                // Begins as a copy of every running stub; runStub removes each one that is still
                // listed, so what remains afterwards is exactly what must be stopped.
                Map<StubKey, ExecutingStub> superflousStubs = new HashMap<>(runningStubs);
                boolean allStarted = true;
                for (Stub stub : meta.getStubs()) {
                    boolean started = runStub(stub, superflousStubs, client);
                    if (!started) {
                        allStarted = false;
                    }
                }

                // Stale stubs are stopped only after all listed stubs have been started or
                // updated.
                for (ExecutingStub stale : superflousStubs.values()) {
                    stopStub(stale);

                    // Remove the runtime data of a stub that is no longer required
                    client.removeStubData(stale.getStub().getStubId(), stale.getStub().getEnvironmentName(), stale.getStub().getJobId());
                    // stop waiting for routing on this job when it is being superseded
                    pendingRoutingJobIds.remove(stale.getStub().getJobId());
                }

                // A failed start does not block the version: the remaining stubs still run and the
                // server is still notified.
                if (!allStarted) {
                    LOGGER.log(Level.SEVERE, "Failed to start all required stubs");
                }

                // Signal completion to runtime server
                // Will wait for up to 2 minutes for stubs to be ready (timeout can be set by property start.stubs.timeout.secs)
                try {
                    // A timeout is not treated as an error; the debug message records whether the
                    // full period elapsed.
                    if (!meta.getStubs().isEmpty()) {
                        outputDebug("Waiting for stubs to be ready");
                        boolean done = allReady.await(stubsStartWaitSecs, TimeUnit.SECONDS);
                        outputDebug("Finished waiting for stubs to be ready. Waited for full period: " + !done);
                    }

                    // versionApplied advances only after notification; an interruption leaves it
                    // unchanged, so the same version is processed again on the next event and
                    // stubs it already started are found running.
                    client.notifyServer(configVersion);
                    this.versionApplied = configVersion;
                } catch (InterruptedException e) {
                    LOGGER.log(Level.WARNING, "Interruption waiting for stubs to be ready");
                }
            }
        } catch (Exception ex) {
            // Parse or processing failures are logged and leave versionApplied unchanged.
            LOGGER.log(Level.SEVERE, "Exception processing run configuration: " + ex);
        } finally {
            // The listener is removed on every path, so callbacks for one version never release a
            // later version's latch.
            if(this.client != null && stubReadyListener != null) {
                this.client.removeStubStartListener(stubReadyListener);
            }
        }
    }

    @Override
    public void onRoutingAppliedForJob(String jobId) {
        // The status becomes RUNNING only for jobs still pending; repeated or unknown ids are
        // ignored because remove returns false.
        if(pendingRoutingJobIds.remove(jobId)) {
            ServerExecutionHelper.getInstance().updateExecStatus(jobId, ResultStatus.RUNNING);
        }
    }

    /**
     * Stub properties are copied first, then response-time properties, then the execution id, so
     * later entries overwrite earlier ones. Example: operation key "op1" with property delay=100
     * yields "delay.op1"=100, while key "*" yields "delay"=100.
     */
    protected Map<String, Object> getStubProperties(Stub stub) {
        Map<String, Object> properties = new HashMap<>();
        if( stub.getProperties() != null ) {
            properties.putAll(stub.getProperties());
        }

        // Add response time configs if present; each property key gets the suffix .<operation>
        // unless the operation is * (wildcard for all operations)
        Map<String, ResponseTimeConfig> responseTimeConfigs = stub.getRepsonseTimeConfigs();
        if( responseTimeConfigs != null ) {
            responseTimeConfigs.entrySet().stream().forEach(
                e -> {
                    final String suffix = !"*".equals(e.getKey()) ? "." + e.getKey() : "";
                    if(e.getValue() != null) {
                        e.getValue().getProperties().entrySet().stream().forEach(p -> properties.put(p.getKey() + suffix, p.getValue()));
                    }
                }
            );
        }

        properties.put("stub.server.executionId", stub.getJobId());
        return properties;
    }

    /**
     * Mutates the stored Stub instead of replacing it, so the comparison on the next version uses
     * these values and the Stub identity held by StubPhaseListener still matches. Pass-through
     * configs are not copied.
     */
    private void copyStubProperties(Stub fromStub, Stub toStub) {
        toStub.setProperties(fromStub.getProperties());
        toStub.setResponseTimeConfigs(fromStub.getRepsonseTimeConfigs());
    }

    /**
     * Synchronized with stopStub. It returns true when the stub was already running or its start
     * task was accepted, and false after a compilation failure or an exception.
     */
    private synchronized boolean runStub(Stub stub, Map<StubKey, ExecutingStub> superflousStubs, RuntimeClient client) {
        ExecutingStub requestedStub = new ExecutingStub(stub);

        // Matching uses only stub id and environment name, so a listed stub with a new job id
        // reuses the running task instead of starting another.
        ExecutingStub existingStub = superflousStubs.get(new StubKey(stub));
        if (existingStub != null) {
            // Still required, so it is not superfluous
            superflousStubs.remove(new StubKey(stub));

            outputDebug("Stub " + stub.getStubId() + " already running");

            // Compare the newly requested properties with the previous configuration and
            // propagate them to the existing stub if they differ.
            Map<String, Object> existingProps = getStubProperties(existingStub.getStub());
            Map<String, Object> requiredProps = getStubProperties(stub);

            // The execution id is part of both maps, so a changed job id alone counts as a
            // difference and is pushed to the task.
            if (!existingProps.equals(requiredProps)) {
                outputDebug("Updating properties for stub " + stub.getStubId());
                copyStubProperties(stub, existingStub.getStub());
                model.setProperties(existingStub.getTaskId(), requiredProps);
            }
            // An already-running stub is reported ready at once so that its entry is cleared from
            // the version's awaited list.
            client.stubReady(stub.getStubId(), stub.getEnvironmentName());
            return true;
        }

        // A blank environment name leaves the plain pattern target; otherwise the target is
        // wrapped with the environment and a handler that throws EnvironmentNotFoundException.
        RunTarget target = new PatternRunTarget(stub.getStubId());
        if (StringUtils.isNotBlank(stub.getEnvironmentName())) {
            target = new RunTargetEnvironmentDecorator(target, stub.getEnvironmentName(), ENV_NOT_FOUND_HANDLER);
        }

        boolean started = false;
        // Passed to startTask and counted down on every normal return, after the task id is
        // recorded or the failure is reported.
        CountDownLatch startLatch  = new CountDownLatch(1);
        try {
            // Register the required stub with the runtime client before starting it
            client.addRequiredStub(stub.getStubId(), stub.getEnvironmentName(), stub.getJobId(), stub.getTransportRoutingIds());
            outputDebug("Starting stub " + stub.getStubId() + " for job " + stub.getJobId());
            StartTaskResult resp = model.startTask(target, getStubProperties(stub), new StubPhaseListener(stub), startLatch, null, Collections.emptyList(), getPassThroughProperties(stub), null,
                                JobInfo.defaultStatusReporter());
            // A stub that failed to compile is not added to runningStubs, so a later version tries
            // to start it again.
            if (resp.isCompilationFailed()) {
                // Signal to the runtime client that the stub has failed so that it will not wait for it to be ready.
                ServerExecutionHelper.getInstance().updateExecStatus(stub.getJobId(), ResultStatus.LAUNCH_FAILED);
                client.stubStartFailed(stub.getStubId(), stub.getEnvironmentName());
            }
            else {
                requestedStub.setTaskId(resp.getTaskId());
                this.runningStubs.put(new StubKey(stub), requestedStub);
                // The job stays pending until routing is applied, at which point its status
                // changes to RUNNING.
                pendingRoutingJobIds.add(stub.getJobId());
                started = true;
            }
        }
        catch (Exception e) {
            // Falls back to toString() so that exceptions without a message still produce useful
            // status text.
            String message = (e.getMessage() != null ? e.getMessage() : e.toString());
            LOGGER.log(Level.SEVERE,"An exception occured running stub "+stub.getStubId()+": " + message);
            ServerExecutionHelper.getInstance().updateExecStatus(stub.getJobId(), ResultStatus.LAUNCH_FAILED, message);
            client.stubStartFailed(stub.getStubId(), stub.getEnvironmentName());
        }
        startLatch.countDown();
        return started;
    }

    /**
     * Removes the stub from runningStubs before stopping its task, under the same lock as runStub.
     */
    private synchronized void stopStub(ExecutingStub executingStub) {
        outputDebug("Stopping stub " + executingStub.getStub().getStubId() + " in environment " + executingStub.getStub().getEnvironmentName());
        this.runningStubs.remove(new StubKey(executingStub.getStub()));
        this.model.stopTask(executingStub.getTaskId(), true);
    }

    /**
     * Behaviour names must match a PassThroughBehaviour constant; otherwise valueOf throws inside
     * runStub's try block and the stub is marked LAUNCH_FAILED.
     */
    private Map<String, PassThroughProperties> getPassThroughProperties(Stub stub) {
        Map<String, PassThroughProperties> passThroughProperties = new HashMap<>();

        Map<String, PassThroughConfig> configs = stub.getPassThroughConfigs();
        if (configs != null) {
            configs.entrySet().stream().forEach(e -> {
                PassThroughProperties passThrough = new PassThroughProperties(e.getValue().getTransportType());
                passThrough.setBehaviour(PassThroughBehaviour.valueOf(e.getValue().getBehaviour()));

                Map<String, String> properties = e.getValue().getProperties();
                if (properties != null) {
                    // Property pairs are loaded into a SimpleXMLConfig, and that config is loaded
                    // into the property set for the chosen behaviour.
                    SimpleXMLConfig config = new SimpleXMLConfig();
                    properties.entrySet().stream().forEach(prop -> config.set(prop.getKey(), prop.getValue()));

                    passThrough.getBehaviourProperties(PassThroughBehaviour.valueOf(e.getValue().getBehaviour())).load(config);
                }

                passThroughProperties.put(e.getKey(), passThrough);
            });
        }

        return passThroughProperties;
    }

    /**
     * Every message is always logged at FINEST; only the debug switch adds the "FC: " copy on
     * standard output.
     */
    private void outputDebug(String message) {
        if (this.sysOutDebug) {
            System.out.println("FC: " + message);
        }

        LOGGER.log(Level.FINEST, message);

    }

    /**
     * Carries the missing environment name as its message.
     */
    private static class EnvironmentNotFoundException extends RuntimeException {
        public EnvironmentNotFoundException(String environment) {
            super(environment);
        }
    }

    /**
     * Turns an unresolved environment name into an exception rather than a null environment.
     */
    private static final Function<String, Environment> ENV_NOT_FOUND_HANDLER = new Function<String, Environment>() {
        @Override
        public Environment apply(String environment) {
            throw new EnvironmentNotFoundException(environment);
        }
    };

    /**
     * Pairs a stub's configuration with the task id returned by startTask; the Stub reference is
     * what StubPhaseListener compares by identity.
     */
    private static class ExecutingStub {
        private final Stub stub;
        private volatile int taskId;

        public ExecutingStub(Stub stub) {
            this.stub = stub;
        }

        public Stub getStub() {
            return this.stub;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }
    }

    /**
     * Identifies a stub by id and environment name only, with null-safe equality, so job id and
     * properties never affect lookups.
     */
    static class StubKey {
        private final String id;
        private final String envName;

        StubKey(Stub stub) {
            this.id = stub.getStubId();
            this.envName = stub.getEnvironmentName();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((envName == null) ? 0 : envName.hashCode());
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof StubKey)) {
                return false;
            }
            StubKey other = (StubKey) obj;
            if (envName == null) {
                if (other.envName != null) {
                    return false;
                }
            } else if (!envName.equals(other.envName)) {
                return false;
            }
            if (id == null) {
                if (other.id != null) {
                    return false;
                }
            } else if (!id.equals(other.id)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Listens for completion of the stub's job. If the job fails before reaching the ready or started phase,
     * its execution status is set to launch failed.
     */
    private class StubPhaseListener implements JobStatusListener {
        private final Stub stub;

        private StubPhaseListener(Stub stub) {
            this.stub = stub;
        }

        /**
         * On COMPLETED, the job leaves the pending routing set and runningStubs. It is marked
         * LAUNCH_FAILED only if it failed without having been READY or STARTED; a failure after
         * STARTED leaves its status unchanged.
         */
        @Override
        public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
            if( JobPhase.COMPLETED == currentPhase ) {
                // stop waiting for routing once the job has completed
                pendingRoutingJobIds.remove(stub.getJobId());
                // forget the finished task so a later version starts the stub again
                runningStubs.values().removeIf(running -> running.getStub() == stub);
                if( JobState.FAILED == currentState && ( JobPhase.READY != previousPhase && JobPhase.STARTED != previousPhase ) ) {
                    ServerExecutionHelper.getInstance().updateExecStatus(stub.getJobId(), ResultStatus.LAUNCH_FAILED);
                }
            }
        }
    }

}
