/*
 * Writes stub statistics as a plain-text HTTP reply body, with one line per counter for each
 * report, placed between start and end marker lines. The constructor sets the headers and keeps
 * the stream of reports, which sendBody consumes once. For each report, serialiseReport builds one
 * label block from the report's labels and passes it to writeCounter for each of its five counter
 * lines.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.ghTester.runtime.stats.StubStatsReport;
import com.talnoro.webserver.Reply;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubStatsReply extends Reply {
    private static final byte[]  BODY_START = asBytes("# Stub Statisics START\n");
    private static final byte[]  BODY_END = asBytes("# Stub Statisics END\n");

    private static final byte[]  SPACE = asBytes(" ");
    private static final byte[]  NEWLINE = asBytes("\n");

    private static final byte[]  QUEUE_DEPTH = asBytes("stub_queue_depth");
    private static final byte[]  TOTAL_CREATED = asBytes("stub_created_total");
    private static final byte[]  TOTAL_STARTED = asBytes("stub_started_total");
    private static final byte[]  TOTAL_COMPLETED = asBytes("stub_completed_total");
    private static final byte[]  TOTAL_FAILED = asBytes("stub_failed_total");

    /**
     * A stream can be traversed only once, so sending the body a second time would fail on the
     * already consumed stream.
     */
    final Stream<StubStatsReport> reports;

    public StubStatsReply(Stream<StubStatsReport> reports) {
        addHeader("Content-Type", "text/plain;charset=utf-8");
        addHeader("Connection", "close");

        this.reports = reports;
    }

    @Override
    protected void sendBody(OutputStream os) throws IOException {

        os.write(BODY_START);

        // forEach cannot throw checked exceptions, so serialiseReport wraps any IOException in
        // UncheckedIOException and this block rethrows the original IOException.
        try {
            reports.forEach((stubReport) -> serialiseReport(stubReport, os));
        } catch (UncheckedIOException uioe) {
            throw uioe.getCause();
        }

        os.write(BODY_END);
    }

    private void serialiseReport(StubStatsReport report, OutputStream os) {
        byte[] labels = null;
        Map<?, ?> stubLabels = report.getStubLabels();
        // A null or empty label map gives no label block; otherwise the entries are joined as, for
        // example, {name="a",env="b"}.
        if (stubLabels != null && !stubLabels.isEmpty()) {
            labels = asBytes(stubLabels.entrySet().stream()
                    .map(e -> e.getKey() + "=\"" + e.getValue() + "\"")
                    .collect(Collectors.joining(",", "{", "}")));
        }

        try {
            // Each call writes one line such as stub_queue_depth{name="a"} 3, with the labels
            // placed between the counter name and the space.
            writeCounter(os, QUEUE_DEPTH, labels, asBytes(report.getQueueDepth()));
            writeCounter(os, TOTAL_CREATED, labels, asBytes(report.getCreatedCount()));
            writeCounter(os, TOTAL_STARTED, labels, asBytes(report.getStartedCount()));
            writeCounter(os, TOTAL_COMPLETED, labels, asBytes(report.getCompletedCount()));
            writeCounter(os, TOTAL_FAILED, labels, asBytes(report.getFailedCount()));
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    private static byte[] asBytes(int value) {
        return asBytes(String.valueOf(value));
    }

    private static byte[] asBytes(long value) {
        return asBytes(String.valueOf(value));
    }

    private static byte[] asBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void writeCounter(OutputStream os, byte[] name, byte[] label, byte[] value) throws IOException  {
        // An empty value skips the whole line, so no counter name or label is written for it.
        if (value.length == 0) {
            return;
        }

        os.write(name);
        if (label != null) {
            os.write(label);
        }
        os.write(SPACE);
        os.write(value);
        os.write(NEWLINE);
    }
}
