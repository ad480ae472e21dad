/*
 * Runs one task's test in a fresh temporary folder and reports the outcome. run() writes the
 * task's input parameters to a properties file and lets runTests start the launcher with paths for
 * input, output and log. It then maps the exit code or exception to a ResultState and calls
 * publish(), which uploads the log, records the result and output properties, links the result
 * into a suite log when there is one, and completes the task. Console chunks go both to an
 * in-memory copy and to postProgress, which rewrites the task message in RQM while the test runs.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.execution.adapter.framework.Result;
import com.talnoro.ghtester.rqm.execution.adapter.framework.ResultState;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAdapterTask;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAttachment;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMExecutionResult;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMExecutionResultEntry;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMTestSuiteLog;
import com.talnoro.utils.concurrent.CancellableExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs the test of one RQM adapter task with the RunTests launcher and sends the outcome to RQM: the
 * execution result with its console log attached, the task's output variables, and the task marked complete.
 * Known to the executor by the RQM task id, so that a cancel from RQM interrupts it.
 */
public class TestRunner implements CancellableExecutor.Identified {

    private static final Logger LOGGER = Logger.getLogger(TestRunner.class.getName());

    /** Read by the launcher: it writes its console log for RQM to the file in RQM_OUTOUT. */
    private static final String RQM_INVOCATION_VARIABLE = "RQM_INVOCATION";
    private static final String RQM_LOG_VARIABLE = "RQM_OUTOUT";
    /** The failed-tests bit of the launcher's exit code. */
    private static final int TESTS_FAILED = 1;
    /** The task's status code once it has run. */
    private static final int STATUS_COMPLETE = 200;
    private static final int BATCH_INTERVAL_MILLIS = 5000;
    private static final int MAX_BATCH_LENGTH = 4000;

    private final RQMService service;
    private final RQMAdapterTask task;
    private final String runTestsLocation;
    private final String ghtProjectBaseLocation;
    /**
     * May be null, which makes runTests create a new non-interactive helper for every run instead
     * of reusing one per project.
     */
    private final InteractiveRunTestsService runTestsService;

    public TestRunner(RQMService service, RQMAdapterTask task, Processor processor, String runTestsLocation,
            String ghtProjectBaseLocation, InteractiveRunTestsService runTestsService) {
        this.service = service;
        this.task = task;
        this.runTestsLocation = runTestsLocation;
        this.ghtProjectBaseLocation = ghtProjectBaseLocation;
        this.runTestsService = runTestsService;
    }

    @Override
    public String getId() {
        return task.getTaskId();
    }

    @Override
    public void run() {
        // Taken before the temporary folder is made, so setup time falls inside the start/end span
        // given to Result.
        final long start = System.currentTimeMillis();
        // Declared outside the try so the finally block can remove the folder even when a later
        // step throws.
        File workDir = null;
        try {
            workDir = Files.createTempDirectory("rqm-task").toFile();
            final File input = new File(workDir, "input.properties");
            final File output = new File(workDir, "output.properties");
            final File log = new File(workDir, "console.log");
            writeProperties(task.getInputParameters(), input);

            // Keeps every chunk, each followed by a line separator. It serves as the log when the
            // launcher writes none, and it also collects the exception text on an IOException.
            final StringBuilder console = new StringBuilder();
            // Each chunk goes both to the in-memory console and to postProgress, so RQM shows
            // recent output while the test is still running.
            final BufferedAggregateTestOutputCallback callback = new BufferedAggregateTestOutputCallback(
                    Arrays.<TestOutputCallback>asList(s -> console.append(s).append(System.lineSeparator()), this::postProgress), new DefaultTimeProvider(),
                    BATCH_INTERVAL_MILLIS, MAX_BATCH_LENGTH);

            ResultState state;
            try {
                final int exitCode = runTests(input, output, log, callback);
                // Only exact values count: 0 is PASSED, 1 is FAILED, and anything else, e.g. 3 or
                // -1, is ERROR.
                state = exitCode == 0 ? ResultState.PASSED : exitCode == TESTS_FAILED ? ResultState.FAILED : ResultState.ERROR;
            } catch (InterruptedException e) {
                // An interrupt still leads to a published result, marked INCOMPLETE.
                state = ResultState.INCOMPLETE;
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Unable to run the test of task " + task.getTaskId(), e);
                // The exception text joins the console so it reaches the attached log when the
                // launcher wrote none.
                console.append(e.toString());
                state = ResultState.ERROR;
            }
            // Flushed before console is read below, so output still held by the callback can reach
            // it first.
            callback.flush();
            // The launcher's own RQM log wins; the captured console text replaces it only when the
            // file is missing or empty.
            if (!log.exists() || log.length() == 0) {
                Files.write(log.toPath(), console.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reached for every state set above, so RQM gets a result for ERROR and INCOMPLETE
            // runs as well.
            publish(new Result(state, start, System.currentTimeMillis()), log, output);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to report the result of task " + task.getTaskId(), e);
        } finally {
            // Deletes only the folder's direct children, which covers the flat files named above,
            // then the folder itself; the results of delete are not checked.
            if (workDir != null) {
                for (File f : workDir.listFiles()) {
                    f.delete();
                }
                workDir.delete();
            }
        }
    }

    /**
     * @return the launcher's exit code
     */
    private int runTests(File input, File output, File log, TestOutputCallback callback) throws IOException, InterruptedException {
        // Builds e.g. -project <base>/Shop/Shop.ghp -environment Dev -run test-id-1 -input …
        // -output … -rqmLogFile …, leaving out -environment when the task has none.
        final List<String> args = new ArrayList<String>();
        // findProjectFile throws when no project file exists, so run() reports ERROR without ever
        // starting the launcher.
        args.addAll(Arrays.asList("-project", findProjectFile().getPath()));
        if (task.getTestEnvironment() != null) {
            args.addAll(Arrays.asList("-environment", task.getTestEnvironment()));
        }
        // The test id is preferred; the test path is used only when the id is null.
        args.addAll(Arrays.asList("-run", task.getTestId() != null ? task.getTestId() : task.getTestPath()));
        args.addAll(Arrays.asList("-input", input.getPath(), "-output", output.getPath(), "-rqmLogFile", log.getPath()));

        final Map<String, String> env = new HashMap<String, String>();
        env.put(RQM_INVOCATION_VARIABLE, "true");
        env.put(RQM_LOG_VARIABLE, log.getPath());

        if (runTestsService == null) {
            return new RunTestsHelper(runTestsLocation, false, 0, env).run(args, callback);
        }
        final String project = task.getProjectName();
        // Helpers are keyed by project name, so tasks of the same project share one launcher
        // process while it stays alive.
        RunTestsHelper helper = runTestsService.getRunTestsHelperForProject(project);
        // A missing or dead helper is deregistered by name and replaced by an interactive one
        // using the service's process timeout; it starts with the environment map built for this
        // task.
        if (helper == null || !helper.isAlive()) {
            runTestsService.deregisterRunTestsHelper(project);
            helper = new RunTestsHelper(runTestsLocation, true, runTestsService.getProcessTimeout(), env);
            runTestsService.registerRunTestsHelper(project, helper);
        }
        try {
            return helper.run(args, callback);
        } catch (IOException | InterruptedException e) {
            helper.terminate();
            runTestsService.deregisterRunTestsHelper(helper);
            throw e;
        }
    }

    /**
     * The project file: {@code <base>/<name>/<name>.ghp}, else the first {@code <name>.ghp} one folder below the
     * base.
     */
    private File findProjectFile() throws IOException {
        final String name = task.getProjectName();
        final File base = new File(ghtProjectBaseLocation);
        // E.g. base /p and name Shop give /p/Shop/Shop.ghp.
        final File expected = new File(new File(base, name), name + ".ghp");
        if (expected.isFile()) {
            return expected;
        }
        // Only folders directly under the base are searched. listFiles gives no order, so which
        // match wins among several is not fixed. A base that is not a directory yields null and
        // leads straight to the exception.
        final File[] folders = base.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                final File candidate = new File(folder, name + ".ghp");
                if (candidate.isFile()) {
                    return candidate;
                }
            }
        }
        throw new IOException("No project " + name + ".ghp under " + base.getAbsolutePath());
    }

    /** Shows the latest console output as the task's message in RQM. */
    private void postProgress(String output) {
        // Writes the whole task with the latest chunk as its message; an RQMServiceException is
        // logged at FINE only, so a failed progress write does not stop the test.
        try {
            task.setMessage(output);
            service.write(task);
        } catch (RQMServiceException e) {
            LOGGER.log(Level.FINE, "Could not post progress of task " + task.getTaskId(), e);
        }
    }

    private void publish(Result result, File log, File output) throws Exception {
        // Order matters: the attachment goes first so its URI can be put on the result, then the
        // result, then the suite log, and the task last.
        final RQMExecutionResult executionResult = new RQMExecutionResult(result, task);
        executionResult.setExecutionWorkItem(task.getExecutionWorkItem());
        executionResult.setRemoteScriptURL(task.getRemoteScriptURL());

        final RQMAttachment attachment = new RQMAttachment(log.getPath(), service.getConnectionDetails().getProjectAlias());
        // The upload response is parsed for the attachment URI; when none is found, the result is
        // sent without an attachment.
        attachment.parseUploadResponse(service.write(attachment));
        if (attachment.getAttachmentURI() != null) {
            executionResult.setAttachment(attachment.getAttachmentURI().toString());
        }

        // Empty when the launcher wrote no output file, so output variables are optional.
        final Properties outputProperties = readProperties(output);
        executionResult.setOutputProperties(outputProperties);

        final RQMExecutionResultEntry entry = new RQMExecutionResultEntry();
        // The response to the result write is parsed into an entry and stored on the task before
        // the suite log step reads task.getResultURL().
        entry.parse(service.write(executionResult));
        task.updateResult(entry);

        final String suiteLogURL = task.getSuiteLogURL();
        if (suiteLogURL != null) {
            // Only for tasks with a suite log: it is read, given this task's result URL resolved
            // against the service root, and written back.
            final RQMTestSuiteLog suiteLog = new RQMTestSuiteLog(service.read(suiteLogURL, null));
            suiteLog.addResultURL(service.getRootURI().resolve(task.getResultURL()).toString());
            service.write(suiteLog);
        }

        task.setOutputProperties(outputProperties);
        // Clearing the message removes the last progress chunk; progress 100 with STATUS_COMPLETE
        // and this final write mark the task done.
        task.setMessage(null);
        task.setProgress(100, STATUS_COMPLETE);
        service.write(task);
    }

    private static void writeProperties(Map<String, String> values, File file) throws IOException {
        final Properties properties = new Properties();
        // Properties is a Hashtable, so a null key or value in the map makes putAll throw a
        // NullPointerException.
        properties.putAll(values);
        try (OutputStream os = new FileOutputStream(file)) {
            properties.store(os, null);
        }
    }

    private static Properties readProperties(File file) throws IOException {
        final Properties properties = new Properties();
        // A missing output file gives empty Properties instead of an exception.
        if (file.isFile()) {
            try (InputStream is = new FileInputStream(file)) {
                properties.load(is);
            }
        }
        return properties;
    }
}
