/*
 * Builds a ResultContext for a test task from three identifiers, each resolved on its own: the
 * suite id and suite execution id come from the SuiteContext returned by the task context's
 * getAncestorOrSelf, and the resource execution id comes from the task's own execution future.
 * Both futures are read with a blocking get, so a call can wait until those ids are available. A
 * null context, a missing suite context, a null future or value, or an interrupted or failed wait
 * gives null for that id instead of throwing.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.results.model.ResultContext;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TestTasks {

    /**
     * A null from one lookup does not stop the others, so the context can hold any mix of null and
     * non-null ids.
     */
    public static ResultContext createResultContext(TestTask testTask) {

        String suiteId = getSuiteIdFrom(testTask);
        String suiteExecutionId = getSuiteExecutionIdFrom(testTask);
        String resourceExecutionId = getResourceExecutionIdFrom(testTask);

        return new ResultContext(suiteId, suiteExecutionId, resourceExecutionId);
    }

    private static String getResourceExecutionIdFrom(TestTask testTask) {
        Object executionObject = null;
        try {
            Future<Object> executionFutureObject = testTask.getExecutionId();
            if (executionFutureObject != null) {
                // Blocks until the future completes; if the wait is interrupted or the task
                // failed, executionObject stays null.
                executionObject = executionFutureObject.get();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        // A non-null result is turned into text, so a Long of 42 becomes "42".
        return executionObject == null ? null : String.valueOf(executionObject);
    }

    private static String getSuiteIdFrom(TestTask testTask) {
        TestContext testContext = testTask.getContext();

        if (testContext != null) {
            SuiteContext suiteContext = testContext.getAncestorOrSelf(SuiteContext.class);
            // A context with no SuiteContext gives a null suite id instead of an error.
            return suiteContext == null ? null : suiteContext.getSuiteId();
        }

        return null;
    }

    private static String getSuiteExecutionIdFrom(TestTask testTask) {
        TestContext testContext = testTask.getContext();

        if (testContext != null) {
            SuiteContext suiteContext = testContext.getAncestorOrSelf(SuiteContext.class);
            if (suiteContext != null) {
                // The stack trace is printed on an interrupted or failed wait, and the method
                // falls through to the final return null.
                Future<Object> executionFutureObject = suiteContext.getExecutionID();
                if (executionFutureObject != null) {
                    try {
                        Object executionObject = executionFutureObject.get();

                        return executionObject == null ? null : String.valueOf(executionObject);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

}
