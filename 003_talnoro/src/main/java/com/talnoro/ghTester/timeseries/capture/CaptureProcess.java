/*
 * Runs an external command and streams its output, line by line, to a callback. start splits the
 * command string into arguments and launches the process. The constructor then starts one reader
 * thread per output stream, plus a watcher thread that waits for both readers before reporting the
 * exit code. The one callback therefore receives stdout and stderr lines from two different
 * threads, and processExited from a third.
 */
package com.talnoro.ghTester.timeseries.capture;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StreamGobbler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CaptureProcess {

    /**
     * Shared across instances so each watcher thread gets a distinct name, e.g. CaptureProcess-0,
     * then CaptureProcess-1.
     */
    private static final AtomicInteger id = new AtomicInteger(0);

    private final Process process;

    private final CaptureDataCallback callback;

    final Thread stdoutStreamThread;
    final Thread stderrStreamThread;

    private CaptureProcess(Process process, CaptureDataCallback callback) {
        this.process = process;
        this.callback = callback;
        stdoutStreamThread = StreamGobbler.follow(new BufferedInputStream(process.getInputStream()), new StreamGobbler.Callback() {

            @Override
            public void onLine(String line, boolean discardedEOL) {
                CaptureProcess.this.callback.stdout(line);
            }

        });
        stderrStreamThread = StreamGobbler.follow(new BufferedInputStream(process.getErrorStream()), new StreamGobbler.Callback() {

            @Override
            public void onLine(String line, boolean discardedEOL) {
                CaptureProcess.this.callback.stderr(line);
            }

        });

        setupExitHandler();
    }

    private void setupExitHandler() {
        new Thread("CaptureProcess-" + id.getAndIncrement()) {
            @Override
            public void run() {
                try {
                    // Both readers are joined first so every stdout and stderr line has been
                    // delivered before processExited is called.
                    stderrStreamThread.join();
                    stdoutStreamThread.join();
                    callback.processExited(process.waitFor());
                } catch (InterruptedException ie) {
                    // If interrupted, the interruption is only logged and processExited is never
                    // called for this process.
                    Logger.getLogger(getClass().getName())
                            .log(
                                    Level.SEVERE,
                                    "Interrupted waiting for capture process (" + getName() + ")",
                                    ie
                            );
                }
            }
        }.start();
    }

    public static CaptureProcess start(final String command, final CaptureDataCallback cb) {
        try {
            // The command is split on whitespace, keeping double-quoted parts together.
            Process p = Runtime.getRuntime().exec(splitCommand(command));
            return new CaptureProcess(p, cb);
        } catch (final IOException ioe) {
            // A launch failure, such as an unknown executable, is reported as an invalid command
            // argument, keeping the IOException as the cause.
            throw new IllegalArgumentException(MessageFormat.format(GHMessages.CaptureProcess_commandIsNotValid, command), ioe);
        }
    }

    /**
     * Splits on unquoted whitespace and drops the quote characters; for example, "a b" -r x gives
     * [a b, -r, x]. hasToken lets an empty pair of quotes yield an empty argument, while runs of
     * spaces yield none.
     */
    private static String[] splitCommand(String command) {
        List<String> args = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;
        for (char c : command.toCharArray()) {
            if (c == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (hasToken) {
                    args.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
            } else {
                current.append(c);
                hasToken = true;
            }
        }
        if (hasToken) {
            args.add(current.toString());
        }
        return args.toArray(new String[0]);
    }

    /**
     * Destroys the process, waits for both readers to drain, and returns the exit code; the
     * watcher thread still calls processExited as well.
     */
    public int stopAndWaitForExit() throws InterruptedException {
        process.destroy();
        stderrStreamThread.join();
        stdoutStreamThread.join();
        return process.waitFor();
    }

    public void stop() {
        // Returns without waiting; the exit is reported later through processExited on the watcher
        // thread.
        process.destroy();
    }

    public interface CaptureDataCallback {
        void stderr(String line);
        void stdout(String line);
        void processExited(int exitCode);
    }
}
