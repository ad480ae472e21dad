/*
 * Lazily builds one shared StubMetricsSchema logger from the STUB_METRICS_CISTERNA_CONFIG
 * environment variable, or returns null when that variable is unset, warning about the gap at most
 * once. Callers share the cached instance through the static, synchronized getSchema, and must
 * handle the null result.
 */
package com.talnoro.ghTester.server.cisterna;

import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.hcl.onetest.results.log.client.IClientLog;
import com.hcl.onetest.results.log.client.LogConfiguration;
import com.hcl.onetest.results.log.fluent.FluentLog;
import com.hcl.onetest.results.log.lib.LogClient;

import java.util.logging.Logger;

/**
 * Helper for interfacing with Cisterna for reporting server stub metrics.
 */
public class CisternaStubMetrics {

    private static final Logger LOGGER = Logger.getLogger(CisternaStubMetrics.class.getName());

    private static StubMetricsSchema schema;
    /**
     * Set on the first unconfigured call whether or not the server is licensed, so later calls
     * never warn.
     */
    private static boolean loggedNoConfig;

    public static synchronized StubMetricsSchema getSchema() {
        String envVarValue = System.getenv("STUB_METRICS_CISTERNA_CONFIG");
        if (envVarValue == null) {
            if (!loggedNoConfig && ServerLicenseCheck.isServerLicensed()) {
                LOGGER.warning("No stub usage will be reported to server due to missing configuration");
            }
            loggedNoConfig = true;
            return null;
        }

        LogConfiguration config = LogConfiguration.parse(envVarValue);

        // Allow the connection to retry indefinitely, every 30 seconds.
        config = config.addOption("retries", "2147483647,30s");

        // The configuration is parsed on every configured call, but only the first one builds the
        // logger; later calls return the cached schema.
        if (schema == null) {
            IClientLog log = LogClient.withConfiguration(config).createLog();
            schema = FluentLog.from(StubMetricsSchema.class).newLogger(log, StubMetricsSchema.class.getClassLoader());
        }
        return schema;
    }
}
