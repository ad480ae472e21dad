/*
 * String keys naming the test, environment, scenario and suite tracing contexts, plus the suite
 * path attribute key.
 */
package com.talnoro.ghTester.runtime.logging;

public class TracingConstants {

    public static final String TEST_CONTEXT = "Test";
    public static final String ENVIRONMENT_CONTEXT = "Environment";
    public static final String SCENARIO_CONTEXT = "Scenario";
    public static final String SUITE_CONTEXT = "Suite";
    public static final String SUITE_PATH = "path";

}
