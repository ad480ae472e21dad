/*
 * Feeds two line-oriented text streams, one tagged START and one tagged END, into a shared
 * LatencyDataProcessor through a LatencyTextProcessor, one non-blank line at a time. Callers
 * choose between two modes. processInStep interleaves the two streams on the calling thread, while
 * processInParallel reads each stream on its own thread. Both modes flush the data processor when
 * they finish.
 */
package com.talnoro.ghTester.timeseries.latency;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LatencyTextStreamProcessor {

    private final BufferedReader start;
    private final BufferedReader end;

    private final LatencyTextProcessor ltp;
    private final LatencyDataProcessor ldp;

    private LatencyTextStreamProcessor(LatencyDataProcessor ldp, LatencyTextProcessor ltp, InputStream start, InputStream end) {
        super();
        this.ldp = ldp;
        this.ltp = ltp;
        this.start = new BufferedReader(new InputStreamReader(start));
        this.end = new BufferedReader(new InputStreamReader(end));
    }

    public static LatencyTextStreamProcessor forIdTabSecondsStreams(LatencyDataProcessor ldp, LatencyTextProcessor ltp, InputStream start, InputStream end) {
        return new LatencyTextStreamProcessor(ldp, ltp, start, end);
    }

    /**
     * Reads one line from each stream per pass, so lines go on in alternating START, END order
     * until one stream runs out, after which the other is drained alone; for example, three start
     * lines and one end line are passed as S, E, S, S.
     */
    public void processInStep() throws IOException {
        try {
            boolean startDone = false;
            boolean endDone = false;
            while ( ! startDone || ! endDone) {
                if ( ! startDone) startDone = processLine(start, DataAdder.DataAdders.START);
                if ( ! endDone) endDone = processLine(end, DataAdder.DataAdders.END);
            }
        } finally {
            try { start.close(); } catch (IOException ignored) {}
            try { end.close(); } catch (IOException ignored) {}
            ldp.flush();
        }
    }

    public void processInParallel() {
        Thread startThread = new Thread(new StreamProcessor(start, DataAdder.DataAdders.START));
        Thread endThread = new Thread(new StreamProcessor(end, DataAdder.DataAdders.END));
        startThread.start();
        endThread.start();
        try {
            // Both threads are joined before the flush, so the flush sees every line from both
            // streams unless the wait is interrupted.
            startThread.join();
            endThread.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } finally {
            ldp.flush();
        }
    }

    private class StreamProcessor implements Runnable {

        private final BufferedReader reader;
        private final DataAdder adder;

        public StreamProcessor(BufferedReader reader, DataAdder adder) {
            super();
            this.reader = reader;
            this.adder = adder;
        }

        @Override
        public void run() {
            try {
                while ( ! processLine(reader, adder)) {
                    // keep reading until the stream is exhausted
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Returns true only at end of stream; a blank or whitespace-only line is skipped but still
     * counts as a read and returns false, so the caller keeps reading.
     */
    private boolean processLine(BufferedReader reader, DataAdder dataAdder) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return true;
        }
        if ( ! line.trim().equals("")) { // don't try and parse blank lines
            dataAdder.add(ltp, line, ldp);
        }
        return false;
    }

}
