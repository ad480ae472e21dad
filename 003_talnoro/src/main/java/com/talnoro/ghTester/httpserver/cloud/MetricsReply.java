/*
 * Builds a plain-text metrics page from a stream of stub statistics reports, with one gauge sample
 * for queue depth and one counter sample for created count per report. The constructor only sets
 * headers and keeps the stream. sendBody then walks the stream once, writing each report's sample
 * lines into two in-memory buffers, and afterwards emits each buffer under its own TYPE line
 * between start and end marker lines. A metric whose buffer stays empty gets no TYPE line at all,
 * so an empty stream yields only the two markers. The buffers are instance state and a Stream can
 * be traversed only once, so each instance sends its body once.
 */
package com.talnoro.ghTester.httpserver.cloud;

import com.talnoro.ghTester.runtime.stats.StubStatsReport;
import com.talnoro.webserver.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Exposes data from a stream of {@link StubStatsReport}s as a
 * text based OpenMetrics exposition for scraping by prometheus.
 *
 * An example exposition looks like this:
 * <p>
 * <code>
 * # Metrics start
 * # TYPE http_requests_total counter
 * http_requests_total{method="post",code="200"} 1027
 * http_requests_total{method="post",code="400"} 3
 * # TYPE http_request_duration_in_seconds histogram
 * http_request_duration_in_seconds_bucket{method="get",le="0.5"} 4599
 * http_request_duration_in_seconds_bucket{method="get",le="1"} 8479
 * http_request_duration_in_seconds_bucket{method="get",le="1.5"} 9513
 * http_request_duration_in_seconds_bucket{method="get",le="2"} 9814
 * # Metrics end
 * </code>
 * </p>
 */
public class MetricsReply extends Reply {

    private static final byte[] BODY_START = asBytes("# Metrics start\n");
    private static final byte[] BODY_END = asBytes("# Metrics end\n");
    private static final byte[] SPACE = asBytes(" ");
    private static final byte[] NEWLINE = asBytes("\n");
    private static final byte[] TYPE_PREFIX = asBytes("# TYPE ");

    private static final byte[] COUNTER_SUFFIX = asBytes(" counter");
    private static final byte[] GAUGE_SUFFIX = asBytes(" gauge");

    private static final byte[] REQUESTS_BACKLOG = asBytes("onetest_stub_rq_backlog");
    private static final byte[] TOTAL_REQUESTS = asBytes("onetest_stub_rq_total");

    final Stream<StubStatsReport> reports;

    /**
     * The metric type in this category is a Gauge (value that can go up and down).
     */
    private final ByteArrayOutputStream queueDepths = new ByteArrayOutputStream(64);

    /**
     * The metric type in this category is a Counter (increasing value over time).
     */
    private final ByteArrayOutputStream createdTotals = new ByteArrayOutputStream(64);

    public MetricsReply(Stream<StubStatsReport> reports) {
        addHeader("Content-Type", "text/plain;charset=utf-8");
        addHeader("Connection", "close");

        this.reports = reports;
    }

    @Override
    protected void sendBody(OutputStream os) throws IOException {
        os.write(BODY_START);

        try {
            // Samples are buffered rather than written straight to os because each metric's TYPE
            // line must come before all of its samples, and the two metrics interleave per report.
            reports.forEach(report -> produceMetricValues(report));

            writeMetricGauge(os, REQUESTS_BACKLOG, queueDepths.toByteArray());
            writeMetricCounter(os, TOTAL_REQUESTS, createdTotals.toByteArray());
        } catch (UncheckedIOException uioe) {
            // produceMetricValues runs inside a lambda that cannot throw checked exceptions, so it
            // wraps IOException; unwrapping it here restores the declared IOException for callers.
            throw uioe.getCause();
        }

        os.write(BODY_END);
    }

    private void produceMetricValues(StubStatsReport report) {
        byte[] labels = null;
        Map<String,String> stubLabels = report.getStubLabels();
        // A null or empty label map leaves labels null, which gives an unlabelled sample such as
        // onetest_stub_rq_total 5.
        if (stubLabels != null && ! stubLabels.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(stubLabels.entrySet().stream()
                .map(e -> createLabelString(e))
                .collect(Collectors.joining(",")));

            // For labels stub=a and env=x this gives {stub="a",env="x"}; the order follows the
            // map's entry iteration.
            labels = asBytes(String.format("{%s}", sb.toString()));
        }

        try {
            writeMetricValue(queueDepths, REQUESTS_BACKLOG, labels, asBytes(report.getQueueDepth()));
            writeMetricValue(createdTotals, TOTAL_REQUESTS, labels, asBytes(report.getCreatedCount()));
        } catch (IOException ioe) {
            throw new UncheckedIOException(ioe);
        }
    }

    /**
     * @return The label property="value" pair
     */
    private String createLabelString(Map.Entry<String, String> entry) {
        StringBuilder sb = new StringBuilder();
        // Backslashes are escaped first so the backslashes added for quotes and newlines are not
        // doubled; the value a"b becomes a\"b.
        sb.append(entry.getKey()).append("=\"")
                .append(entry.getValue()
                        .replace("\\", "\\\\")
                        .replace("\"", "\\\"")
                        .replace("\n", "\\n"))
                .append("\"");
        return sb.toString();
    }

    private static byte[] asBytes(int value) {
        return asBytes(String.valueOf(value));
    }

    private static byte[] asBytes(long value) {
        return asBytes(String.valueOf(value));
    }

    private static byte[] asBytes(String str) {
        return str.getBytes(StandardCharsets.UTF_8);
    }

    private static void writeMetricCounter(OutputStream os, byte[] name, byte[] metricValues)
        throws IOException {

        // If we have no metrics values let's not bother writing out the counter
        if (metricValues.length == 0) {
            return;
        }

        os.write(TYPE_PREFIX);
        os.write(name);
        os.write(COUNTER_SUFFIX);
        os.write(NEWLINE);
        // metricValues already ends with a newline from each sample, so this extra NEWLINE leaves
        // a blank line after the block.
        os.write(metricValues);
        os.write(NEWLINE);
    }

    private static void writeMetricGauge(OutputStream os, byte[] name, byte[] metricValues)
        throws IOException {

        // If we have no metrics values let's not bother writing out the gauge
        if (metricValues.length == 0) {
            return;
        }

        os.write(TYPE_PREFIX);
        os.write(name);
        os.write(GAUGE_SUFFIX);
        os.write(NEWLINE);
        os.write(metricValues);
        os.write(NEWLINE);
    }

    private static void writeMetricValue(OutputStream os, byte[] name, byte[] label, byte[] value)
        throws IOException {

        // Skips the sample entirely if the value rendered to no bytes.
        if (value.length == 0) {
            return;
        }

        // Produces the name, the optional label block, a space and the value, e.g.
        // onetest_stub_rq_backlog{stub="a"} 3.
        os.write(name);
        if (label != null) {
            os.write(label);
        }
        os.write(SPACE);
        os.write(value);
        os.write(NEWLINE);
    }
}
