/*
 * Wraps a Process and forwards its streams; each wait, exit-value or destroy call runs the
 * overridable cleanup hook after the process call returns.
 */
package com.talnoro.ghTester.runtime.actions;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Wraps a {@link Process}, calling {@link #cleanup()} after each terminal operation.
 */
public class RunCommandProcess {
    private final Process process;

    public RunCommandProcess(Process process)
    {
        // A null process is rejected here, so no later call has to check for it.
        this.process = Objects.requireNonNull(process);
    }

    public OutputStream getOutputStream()
    {
        return process.getOutputStream();
    }

    public InputStream getInputStream()
    {
        return process.getInputStream();
    }

    public InputStream getErrorStream()
    {
        return process.getErrorStream();
    }

    public int waitFor() throws InterruptedException
    {
        int exitValue = process.waitFor();
        // cleanup runs only when waitFor returns normally; if it is interrupted, cleanup is
        // skipped.
        cleanup();
        return exitValue;
    }

    public boolean waitFor(final long timeout, final TimeUnit unit) throws InterruptedException
    {
        // cleanup runs even when the wait times out and false is returned.
        Boolean ret = process.waitFor(timeout, unit);
        cleanup();
        return ret;
    }

    public int exitValue()
    {
        // If the process is still running, Process.exitValue throws IllegalThreadStateException,
        // and cleanup is not reached.
        int exitValue = process.exitValue();
        cleanup();
        return exitValue;
    }

    public void destroy()
    {
        process.destroy();
        cleanup();
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void cleanup()
    {
    }
}
