/*
 * Builds tracers that all share one lazily created client log. The log is created only when the
 * CISTERNA_CONFIG environment variable is set and not blank; without it the log stays null and is
 * passed as null to the fluent logger. Both create methods synchronize on the class, so the log is
 * created at most once.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.runtime.logging.ctrdp.ApiFluentFactory;
import com.hcl.onetest.results.log.client.IClientLog;
import com.hcl.onetest.results.log.fluent.FluentLog;
import com.hcl.onetest.results.log.lib.LogClient;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class CtrdpTracerFactory { 

    private static IClientLog log = null;

    public synchronized static TestLogger createTracer() {
        if (log == null && StringUtils.isNotBlank(System.getenv( "CISTERNA_CONFIG" ))) {
            log = LogClient.withEnvironment().createLog();
            Logger.getLogger(CtrdpTracerFactory.class.getName()).log(Level.INFO, "Logging to environment: " + System.getenv( "CISTERNA_CONFIG" ));
        }

        // The parameterless form gives the tracer an empty root activity ID.
        return new CtrdpTracerAdapter(FluentLog.from(ApiFluentFactory.class).newLogger(log, ApiFluentFactory.class.getClassLoader()), "");      
    }
        
    public synchronized static TestLogger createTracer(String rootActivityId) {
        if (log == null && StringUtils.isNotBlank(System.getenv("CISTERNA_CONFIG"))) {
            log = LogClient.withEnvironment().createLog();
            Logger.getLogger(CtrdpTracerFactory.class.getName()).log(Level.INFO, "Logging to environment: " + System.getenv("CISTERNA_CONFIG"));
        }

        return new CtrdpTracerAdapter(FluentLog.from(ApiFluentFactory.class).newLogger(log, ApiFluentFactory.class.getClassLoader()), rootActivityId);
    }

    public static IClientLog getLog() {
        return log;
    }

    /**
     * Does nothing if no log was created, and the field is not reset after closing.
     */
    public static void close() {
        if (null != log ) {
            log.flush();
            log.close();
        }
    }
}
