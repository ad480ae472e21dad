/*
 * Unchecked exception whose message names a parallel scenario that held a suite or another
 * scenario.
 */
package com.talnoro.ghTester.compilation.suites;

import com.talnoro.ghTester.gui.scenario.Scenario;

public class SuiteNestedParallelException extends RuntimeException {

    public SuiteNestedParallelException(Scenario scenario) {
        super("Scenario '" + scenario.getName() +"' contained a Test Suite or another Scenario");
    }

}
