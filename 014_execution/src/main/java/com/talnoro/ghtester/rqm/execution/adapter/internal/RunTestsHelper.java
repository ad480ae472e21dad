package com.talnoro.ghtester.rqm.execution.adapter.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs tests through the RunTests launcher, one process per run, or, when interactive, one process kept open
 * for a project: the launcher is started with {@code -interactive}, prints {@code ExitCode:N} after each batch,
 * then reads the arguments of the next batch as one line on its input, until {@code exit} or its idle
 * timeout. Console output goes to the callback line by line.
 */
public class RunTestsHelper {

    private static final Logger LOGGER = Logger.getLogger(RunTestsHelper.class.getName());

    static final String EXIT_CODE_PREFIX = "ExitCode:";
    private static final String EXIT_COMMAND = "exit";
    /** How long stop() waits for the process to end after the exit command. */
    private static final long STOP_WAIT_SECONDS = 30;

    private final String runTestsLocation;
    private final boolean interactive;
    private final int idleTimeoutSeconds;
    private final Map<String, String> environment;

    private volatile Process process;
    private BufferedReader output;
    private Writer input;

    /**
     * @param runTestsLocation the RunTests launcher
     * @param interactive whether to keep the process open between runs
     * @param idleTimeoutSeconds the idle time after which an interactive process ends by itself
     * @param environment variables added to the launcher's environment
     */
    public RunTestsHelper(String runTestsLocation, boolean interactive, int idleTimeoutSeconds, Map<String, String> environment) {
        this.runTestsLocation = runTestsLocation;
        this.interactive = interactive;
        this.idleTimeoutSeconds = idleTimeoutSeconds;
        this.environment = environment;
    }

    /**
     * Runs one batch with the given launcher arguments and waits for its exit code.
     *
     * @return the batch's exit code
     * @throws IOException when the launcher cannot be started, or ends without an exit code
     */
    public synchronized int run(List<String> args, TestOutputCallback callback) throws IOException, InterruptedException {
        // The launcher splits an input line at whitespace, so arguments that hold any go to a new process.
        if (interactive && isAlive() && args.stream().noneMatch(a -> a.matches("(?s).*\\s.*"))) {
            input.write(String.join(" ", args) + System.lineSeparator());
            input.flush();
        } else {
            stop();
            final List<String> command = new ArrayList<String>();
            command.add(runTestsLocation);
            command.addAll(args);
            if (interactive) {
                command.add("-interactive");
                command.add("-idleTimeout");
                command.add(String.valueOf(idleTimeoutSeconds));
            }
            final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
            builder.environment().putAll(environment);
            process = builder.start();
            output = new BufferedReader(new InputStreamReader(process.getInputStream(), Charset.defaultCharset()));
            input = new OutputStreamWriter(process.getOutputStream(), Charset.defaultCharset());
        }
        String line;
        while ((line = output.readLine()) != null) {
            if (Thread.interrupted()) {
                terminate();
                throw new InterruptedException();
            }
            if (line.startsWith(EXIT_CODE_PREFIX)) {
                return Integer.parseInt(line.substring(EXIT_CODE_PREFIX.length()).trim());
            }
            callback.onConsoleOutput(line);
        }
        // The process ended: a one-off run ends after its batch and gives its exit code this way.
        final int code = process.waitFor();
        if (interactive) {
            throw new IOException("RunTests ended without an exit code, with process exit code " + code);
        }
        return code;
    }

    /** Whether the process of an interactive helper is still running. */
    public boolean isAlive() {
        return process != null && process.isAlive();
    }

    /**
     * Asks the process to end, and waits for it.
     */
    public void stop() throws InterruptedException {
        if (!isAlive()) {
            return;
        }
        try {
            input.write(EXIT_COMMAND + System.lineSeparator());
            input.flush();
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "Could not send the exit command to RunTests", e);
        }
        if (!process.waitFor(STOP_WAIT_SECONDS, TimeUnit.SECONDS)) {
            terminate();
        }
    }

    /** Ends the process at once. */
    public void terminate() {
        if (process != null) {
            process.destroyForcibly();
        }
    }
}
