package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

/**
 * Batches console output before passing it to every delegate. A batch is posted when the interval
 * has elapsed, when the next line would overflow the buffer, or on flush.
 */
public class BufferedAggregateTestOutputCallback extends AggregateTestOutputCallback {

    /** the callbacks that are registered with this */
    private final Iterable<TestOutputCallback> delegates;

    private final TimeProvider timeProvider;

    private final int batchIntervalMillis;
    private final int maxBufferSize;

    /** buffer to keep content before posting to server */
    private StringBuffer outputBuffer = null;
    /** latest time that post was done */
    private long lastPostTime = 0;

    /** posts any output still held in the buffer */
    @Override
    public void flush() {
        if (outputBuffer != null) {
            super.onConsoleOutput(outputBuffer.toString());
            // Clearing the buffer means the next line starts a fresh buffer without a leading
            // newline. lastPostTime is not updated by a flush.
            outputBuffer = null;
        }
    }

    @Override
    public void onConsoleOutput(final String line) {
        long currentTime = timeProvider.getCurrentTime();

        long size = line.length();
        // With a 1000 ms interval, a last post at 5000 and a call at 6200, the buffer is posted
        // before the line is added. With 90 chars buffered, a 100 maximum and a 20-char line, 110
        // > 100 also posts first. A single line longer than the maximum is still buffered whole.
        if ((lastPostTime > 0 && currentTime - lastPostTime > batchIntervalMillis) || (outputBuffer != null && outputBuffer.length()
                + size > maxBufferSize)) {
            // post existing string if some this time has elapsed
            if (outputBuffer != null && outputBuffer.length() > 0) {
                super.onConsoleOutput(outputBuffer.toString());
                lastPostTime = currentTime;
                // The buffer is reused after a post, and the new line starts it with no leading
                // newline.
                outputBuffer.setLength(0);
            }
            if (outputBuffer == null) {
                outputBuffer = new StringBuffer();
            }
            outputBuffer.append(line);
        } else {
            // only append the log line (unless first)
            // otherwise the line may already contain a cr
            if (outputBuffer == null) {
                outputBuffer = new StringBuffer();
            } else {
                // Lines are joined with "\n" only between them, so the first line in a buffer has
                // no separator.
                outputBuffer.append("\n");
            }
            outputBuffer.append(line);
        }

        // overall start of messages
        // just in case there has been a slow start (host or time)
        if (lastPostTime == 0) {
            // Interval timing starts at the first line, not at construction. A lastPostTime of 0
            // means nothing has been seen yet. The interval is only checked when a line arrives,
            // so output waits until the next line or flush().
            lastPostTime = currentTime;
        }
    }

    /**
     * Construct the instance with the specific delegate list, time provider and maximum buffer length
     *
     * @param delegates The other delegates that this instance will pass calls through to
     * @param timeProvider the time provider used to determine the current time
     * @param maxInterval the maximum time between calls to each delegate before a flush is issued
     * @param maxLength the maximum length of the buffered strings
     */
    BufferedAggregateTestOutputCallback(Iterable<TestOutputCallback> delegates, TimeProvider timeProvider, int maxInterval, int maxLength) {
        this.delegates = delegates;
        this.timeProvider = timeProvider;
        this.batchIntervalMillis = maxInterval;
        this.maxBufferSize = maxLength;
    }

    @Override
    protected Iterable<TestOutputCallback> delegates() {
        return delegates;
    }
}
