/*
 * Turns input properties whose keys start with "tag." into tag overrides and applies them to a
 * launch. doSetProperties strips the prefix to collect tag values, then processTags walks the
 * launch: a multi-operation stub suite stores the whole map in its context and recurses into each
 * stub job, while any other job hands the map to overrideInputTags for its test task. The entries
 * returned as handled keep their original prefixed keys.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.properties;

import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.MultiOpStubSuiteJob;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class StubInputTagsPropertyHandler extends DefaultPropertyHandler {

    private final static Logger LOGGER = Logger.getLogger(StubInputTagsPropertyHandler.class.getName());

    private static final String PROPERTY_PREFIX = "tag.";
    private final ILaunch task;

    StubInputTagsPropertyHandler(ILaunch task) {
        this.task = task;
    }

    @Override
    public Map<String, Object> doSetProperties(Map<String, Object> inputProperties) {

        Map<String, Object> handledProps = new HashMap<String, Object>();
        Map<String, Object> inputTags = new HashMap<String, Object>();

        for (Map.Entry<String, Object> entry : inputProperties.entrySet()) {
            if (entry.getKey().startsWith(StubInputTagsPropertyHandler.PROPERTY_PREFIX)) {
                // For example the key "tag.userId" with value 42 yields tag "userId" = 42 and is
                // reported as handled under "tag.userId".
                String tagName = entry.getKey().substring(StubInputTagsPropertyHandler.PROPERTY_PREFIX.length());
                inputTags.put(tagName, entry.getValue());
                handledProps.put(entry.getKey(), entry.getValue());
            }
        }
        // Runs only when a key matched, so tags stored on suite jobs are kept otherwise.
        if (!inputTags.isEmpty()) {
            processTags(task, inputTags);
        }
        return handledProps;
    }

    @SuppressWarnings("unchecked")
    private static void processTags(ILaunch job, Map<String, Object> inputTags) {

        // Recursion means suites nested among the stub jobs are handled the same way; a null stub
        // collection just stops after storing the map.
        if (job instanceof MultiOpStubSuiteJob) {
            ((MultiOpStubSuiteJob) job).getContext().setVariableValue("__stubMultiOpInputTagsMapProperty", inputTags);
            Collection<ILaunch> stubs = ((MultiOpStubSuiteJob) job).getStubJobs();
            if (stubs != null) {
                for (ILaunch stub : stubs) {
                    processTags(stub, inputTags);
                }
            }
            return;
        }

        // Jobs without a test task are skipped.
        TestTask testTask = job.getData().getTestTask();
        if (testTask != null) {
            overrideInputTags(testTask, inputTags);
        }
    }

    /**
     * Writes each tag as both current and default value in the context's tag store, and mirrors it
     * into the compile context's input-tags Properties when that object exists; a task with no
     * context is ignored.
     */
    public static void overrideInputTags(final TestTask testTask, Map<String, Object> inputTags)
    {
        TestContext context = testTask.getContext();
        if (context == null) {
            return;
        }
        TagDataStore tagDataStore = context.getTagDataStore();
        // Make sure we update both the context and the compileContext.
        Object inputPropertiesObject = context.getCompileContext().getProperty("com.greenhat.input.tags");
        Properties inputProperties = null;
        if ( inputPropertiesObject instanceof Properties ) {
            inputProperties = (Properties) inputPropertiesObject;
        }
        for (Map.Entry<String, Object> entry : inputTags.entrySet()) {
            String tagName = entry.getKey();
            Object tagValue = entry.getValue();
            try {
                tagDataStore.setValue(tagName, tagValue);
                tagDataStore.getTag(tagName).setDefaultValue(tagValue);

                if ( inputProperties != null ) {
                    inputProperties.put(tagName, tagValue);
                }
            }
            catch (TagNotFoundException e) {
                LOGGER.severe("Unable to override input tag " + tagName + " Tag does not exist");
            }
        }
    }
}
