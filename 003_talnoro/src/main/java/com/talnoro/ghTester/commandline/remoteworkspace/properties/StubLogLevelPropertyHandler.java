/*
 * Applies a console log level given under the "stub.log.level" input property to a launch.
 * doSetProperties parses the value, and only when it names a valid level passes it to
 * processLogLevel, which stores it on a multi-operation stub suite's context and recurses into its
 * stub jobs, or sets it on a single job's test task.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.MultiOpStubSuiteJob;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StubLogLevelPropertyHandler extends DefaultPropertyHandler {

    private static Logger log = LoggerFactory.getLogger(StubLogLevelPropertyHandler.class.getName());

    public static final String LOG_LEVEL = "stub.log.level";

    private final ILaunch task;

    StubLogLevelPropertyHandler(ILaunch task) {
        this.task = task;
    }

    @Override
    protected Map<String, Object> doSetProperties(Map<String, Object> inputProperties) {

        Map<String, Object> handledProps = new HashMap<String, Object>();

        ConsoleWriter.Level level = parseLevel(inputProperties);
        if (level != null) {
            processLogLevel(task, level);
            // The raw input value, not the parsed level, is what gets reported as handled.
            handledProps.put(LOG_LEVEL, inputProperties.get(LOG_LEVEL));
        }
        return handledProps;
    }

    @SuppressWarnings("unchecked")
    private static void processLogLevel(ILaunch job, ConsoleWriter.Level level) {
        if (job instanceof MultiOpStubSuiteJob) {
            ((MultiOpStubSuiteJob) job).getContext().setVariableValue("__stubMultiOpLogLevelProperty", level);
            Collection<ILaunch> stubs = ((MultiOpStubSuiteJob) job).getStubJobs();
            if (stubs != null) {
                for (ILaunch stub : stubs) {
                    processLogLevel(stub, level);
                }
            }
            return;
        }

        // Jobs without a test task are left unchanged.
        TestTask testTask = job.getData().getTestTask();
        if (testTask != null) {
            overrideLogLevel(testTask, level);
        }
    }

    /**
     * Sets the level on the context's logger when present and on its console writer, then records
     * the level's string form in the compile context's input-tags Properties when that object
     * exists.
     */
    public static void overrideLogLevel(final TestTask testTask, ConsoleWriter.Level level) {
        TestContext context = testTask.getContext();
        if (level == null || context == null) {
            return;
        }
        if (context.getLogger() != null) {
            context.getLogger().setConsoleLevel(level);
        }
        context.setConsoleWriterLevel(level);

        // Update the log level in the compile context input properties too
        Object inputPropertiesObject = context.getCompileContext().getProperty("com.greenhat.input.tags");
        if (inputPropertiesObject instanceof Properties) {
            Properties props = (Properties) inputPropertiesObject;
            props.put(LOG_LEVEL, level.toString());
        }
    }

    /**
     * Only a String value is parsed, by exact enum constant name via valueOf; a missing or
     * non-String value returns null quietly, while an unknown name throws, is logged, and returns
     * null.
     */
    public static ConsoleWriter.Level parseLevel(Map<?, ?> inputProperties) {
        Object levelValue = null;
        try {
            levelValue = inputProperties.get(LOG_LEVEL);
            if (levelValue instanceof String) {
                return ConsoleWriter.Level.valueOf((String) levelValue);
            }
        } catch (Exception e) {
            log.log(Level.ERROR, "Could not set log level to" + levelValue);

        }
        return null;
    }
}
