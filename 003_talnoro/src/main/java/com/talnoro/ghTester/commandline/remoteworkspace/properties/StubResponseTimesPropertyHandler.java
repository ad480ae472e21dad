/*
 * Overrides stub response-time settings from input properties. resolveOverrides groups
 * distribution, minimum and maximum keys by operation suffix, processOverrides stores the result
 * on multi-operation stub suite contexts and applies it to each stub's test task, and
 * doSetProperties reports the handled keys plus an update timestamp when one was produced.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.perfprofile.PhaseNotifier;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.MultiOpStubSuiteJob;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class StubResponseTimesPropertyHandler extends DefaultPropertyHandler {

    /**
     * One operation's override: a distribution type and minimum and maximum as strings, where null
     * means keep the stub's current value.
     */
    public static class ResponseTimeOverride {
        protected final int distType;
        protected final String min;
        protected final String max;

        public ResponseTimeOverride(int dist, String min, String max) {
            this.distType = dist;
            this.min = min;
            this.max = max;
        }
    }

    protected static final String MAX_TIME = "stub.maxResponseTime";
    protected static final String MIN_TIME = "stub.minResponseTime";
    protected static final String DISTRIBUTION = "stub.responseDistribution";

    protected static final String ALL_OPERATIONS = "*";

    private static final String UPDATED = "stub.responseTimeUpdated";

    private final ILaunch task;

    StubResponseTimesPropertyHandler(ILaunch task) {
        this.task = task;
    }

    @Override
    protected Map<String, Object> doSetProperties(Map<String, Object> inputProperties) {
        Map<String, Object> handledProps = new HashMap<String, Object>();

        Map<String, ResponseTimeOverride> overrides = resolveOverrides(inputProperties, handledProps);

        // Called even when nothing was parsed; a suite with stub jobs still returns a fresh
        // timestamp, while a single job then returns 0.
        long updateTime = processOverrides(task, overrides);
        if (updateTime > 0) {
            handledProps.put(UPDATED, updateTime);
        }
        return handledProps;
    }

    private static long processOverrides(ILaunch job, Map<String, ResponseTimeOverride> overrides) {
        long updateTime = 0;
        if (job instanceof MultiOpStubSuiteJob) {
            ((MultiOpStubSuiteJob) job).getContext().setVariableValue("__stubMultiOpResponseTimeMapProperty", overrides);

            Collection<ILaunch> stubs = ((MultiOpStubSuiteJob) job).getStubJobs();
            if (stubs != null) {
                for (ILaunch stub : stubs) {
                    // Stub results are ignored; the suite's timestamp depends only on having at
                    // least one stub job.
                    processOverrides(stub, overrides);
                }
                if (stubs.size() > 0) {
                    updateTime = System.currentTimeMillis();
                    ((MultiOpStubSuiteJob) job).getContext().setVariableValue("__stubResponseTimeUpdated", updateTime);
                }
            }
            return updateTime;
        }

        TestTask testTask = job.getData().getTestTask();
        if (testTask != null) {
            updateTime = overrideResponseTimeSettings(testTask, overrides);
        }
        return updateTime;
    }

    /**
     * Returns 0 without changes when the map is null, the context has no current operation id, or
     * neither that operation nor "*" has an override; otherwise updates the stub's sleep settings
     * and returns the time of the change.
     */
    public static long overrideResponseTimeSettings(final TestTask testTask, Map<String, ResponseTimeOverride> overrides) {

        if(overrides == null) {
            return 0;
        }

        String operationId = testTask.getContext().getVariableValue(String.class, "__stubOperation");
        if(operationId == null) {
            return 0;
        }

        // An operation-specific entry wins, so "getQuote" uses its own override while other
        // operations fall back to "*".
        ResponseTimeOverride override = overrides.getOrDefault(operationId, overrides.get(ALL_OPERATIONS));
        if(override == null) {
            return 0;
        }

        SleepActionProperties props = getResponseProperties(testTask);

        // Missing bounds keep the current settings, so an override with only a maximum of "500"
        // leaves the existing minimum in place.
        final String min = override.min != null ? override.min : props.getMin();
        final String max = override.max != null ? override.max : props.getMax();

        // Sets a flag in the context and stops the stored phase notifier, dropping its listeners,
        // before the new bounds are applied; a notifier absent from the context is skipped.
        testTask.getContext().setVariableValue("__stubPreventPhaseListenerProperty", Boolean.TRUE);

        PhaseNotifier pn = getPhaseNotifier(testTask);
        if (pn!=null) {
            pn.stop();
            pn.removeAllListeners();
        }

        props.setMax(max);
        props.setMin(min);
        props.setDistType(override.distType);
        testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(MessageFormat.format(GHMessages.StubResponseTimesPropertyHandler_changingResponseTime, props.getDescription())));
        
        long updateTime = System.currentTimeMillis();
        testTask.getContext().setVariableValue("__stubResponseTimeUpdated", updateTime);

        return updateTime;
    }

    /**
     *
     * @param inputProperties the input properties
     * @param handled handled properties are added to this as side-effect. Should not be null
     * @return the response time overrides keyed by operation id
     */
    protected Map<String, ResponseTimeOverride> resolveOverrides(Map<String, Object> inputProperties, Map<String, Object> handled) {

        Map<String, ResponseTimeOverride> overrides = new HashMap<String, ResponseTimeOverride>();

        // Only suffixes that have a distribution key produce an override; min and max keys without
        // a matching distribution are neither read nor reported as handled.
        Set<String> operationSuffixes = inputProperties.keySet().stream()
                               .filter(k -> k.startsWith(DISTRIBUTION))
                               .map(s -> s.substring(DISTRIBUTION.length()))
                               .collect(Collectors.toSet());

        operationSuffixes.stream().forEach(opSuffix -> {
            Object distTypeObj = inputProperties.get(DISTRIBUTION+opSuffix);
            String distType = String.valueOf(distTypeObj);
            handled.put(DISTRIBUTION+opSuffix, distTypeObj);
            try {
                String opId = opSuffix;
                // An empty suffix targets all operations as "*", and a leading dot is stripped, so
                // "stub.responseDistribution.getQuote" yields operation "getQuote"; other suffixes
                // are used as they stand.
                if ("".equals(opId)) {
                    opId = ALL_OPERATIONS;
                } else if (opId.startsWith(".")) {
                    opId = opId.substring(1);
                }
                // For example distribution "1" and min "100" with no suffix, plus ".getQuote"
                // distribution "2" and max "500", give "*" as (1, "100", null) and "getQuote" as
                // (2, null, "500").
                Object minObj = inputProperties.get(MIN_TIME + opSuffix);
                Object maxObj = inputProperties.get(MAX_TIME + opSuffix);
                String min = getValue(minObj, null);
                String max = getValue(maxObj, null);
                if (min != null) {
                    handled.put(MIN_TIME + opSuffix, minObj);
                }
                if (max != null) {
                    handled.put(MAX_TIME + opSuffix, maxObj);
                }
                // The parse happens last, so a non-numeric distribution, including a missing value
                // read as "null", is logged and yields no override, yet its distribution, min and
                // max keys are already recorded as handled.
                overrides.put(opId, new ResponseTimeOverride(Integer.valueOf(distType), min, max));
            } catch (NumberFormatException e) {
                Logger.getLogger(StubResponseTimesPropertyHandler.class.getName()).log(Level.WARNING, distType + " is not a number");
            }
        });
        return overrides;
    }

    private static String getValue(final Object value, String defaultValue) {
        return value == null ? defaultValue : String.valueOf(value);
    }

    private static SleepActionProperties getResponseProperties(TestTask testTask) {
        return testTask.getContext().getVariableValue(SleepActionProperties.class, "__stubResponseTimeProperty");
    }

    private static PhaseNotifier getPhaseNotifier(TestTask testTask) {
        return testTask.getContext().getVariableValue(PhaseNotifier.class, "__stubPhaseNotifierProperty");
    }
}
