/*
 * Builds one process-wide OpenTelemetry tracer that exports spans to Jaeger over gRPC, and hands
 * out adapters that share it. The tracer is created once during class initialization. It installs
 * the Jaeger propagation format globally, which the span adapter's trace-context extraction relies
 * on, and attaches an exporting span processor. Host, port and service name come from system
 * properties, then environment variables, then built-in defaults.
 */
package com.talnoro.ghTester.runtime.logging;

import io.grpc.ManagedChannelBuilder;
import io.opentelemetry.OpenTelemetry;
import io.opentelemetry.context.propagation.ContextPropagators;
import io.opentelemetry.context.propagation.DefaultContextPropagators;
import io.opentelemetry.exporters.jaeger.JaegerGrpcSpanExporter;
import io.opentelemetry.extensions.trace.propagation.JaegerPropagator;
import io.opentelemetry.sdk.OpenTelemetrySdk;
import io.opentelemetry.sdk.trace.export.SimpleSpanProcessor;
import io.opentelemetry.trace.Tracer;

public class JaegerTracerFactory {

    // Defaults
    private static final String OPENTELEM_INSTRUMENTATION_NAME = "integration.tester";
    private static final String JAEGER_AGENT_HOST = "JAEGER_AGENT_HOST";
    private static final String DEFAULT_JAEGER_AGENT_HOST = "localhost";
    private static final String JAEGER_AGENT_PORT = "JAEGER_AGENT_PORT";
    private static final int DEFAULT_JAEGER_AGENT_PORT = 14250; // for grpc
    private static final String JAEGER_SERVICE_NAME = "JAEGER_SERVICE_NAME";
    private static final String DEFAULT_SERVICE_NAME = "Integration Tester";

    // jaeger is configured using system properties or environment variables
    private static final Tracer tracer = createJaegerTracer();

    /**
     * Create a TracerAdapter which can create JaegerSpanAdapters. Uses system properties
     * or environment variables to configure the Jaeger tracer.
     *
     * @return a new TracerAdapter backed by a Jaeger tracer
     */
    public static TracerAdapter createTracer() {
        // Each call returns a new adapter with its own node-to-span map, but every adapter shares
        // the single static tracer.
        return new JaegerTracerAdapter(tracer);
    }

    private static Tracer createJaegerTracer() {
        ContextPropagators contextPropagators = DefaultContextPropagators.builder()
                .addHttpTextFormat(new JaegerPropagator())
                .build();
        OpenTelemetry.setPropagators(contextPropagators);
        // The gRPC channel uses plaintext, and SimpleSpanProcessor exports each span as it ends
        // rather than batching.
        JaegerGrpcSpanExporter jaegerExporter =
                JaegerGrpcSpanExporter.newBuilder()
                        .setServiceName(getJaegerServiceName())
                        .setChannel(ManagedChannelBuilder.forAddress(getHost(), getPort()).usePlaintext().build())
                        .build();
        OpenTelemetrySdk.getTracerProvider().addSpanProcessor(
                SimpleSpanProcessor.newBuilder(jaegerExporter).build());

        return OpenTelemetry.getTracerProvider().get(OPENTELEM_INSTRUMENTATION_NAME);
    }

    private static String getJaegerServiceName() {
        return getProperty(JAEGER_SERVICE_NAME, DEFAULT_SERVICE_NAME);
    }

    /**
     * Configuration for the Jaeger client for the host and port to send spans to
     */

    private static int getPort() {
        // An unset port gives null, which Integer.parseInt rejects with NumberFormatException just
        // as it rejects a non-numeric value such as "abc", so both fall back to 14250.
        String port = getProperty(JAEGER_AGENT_PORT, null);
        try {
            return Integer.parseInt(port);
        } catch (NumberFormatException ex) {
        }
        return DEFAULT_JAEGER_AGENT_PORT;
    }

    private static String getHost() {
        return getProperty(JAEGER_AGENT_HOST, DEFAULT_JAEGER_AGENT_HOST);
    }

    private static String getProperty(String key, String defaultValue) {
        // The environment value is only the default for the system-property lookup, so a property
        // wins. A property set to the empty string still counts as set, so it yields defaultValue
        // below and hides any environment value.
        String value = System.getProperty(key, System.getenv(key));
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return value;
    }
}
