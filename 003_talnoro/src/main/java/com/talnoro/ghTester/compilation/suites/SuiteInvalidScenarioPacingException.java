package com.talnoro.ghTester.compilation.suites;

/**
 * Unchecked exception carrying only the caller's message about invalid scenario pacing.
 */
public class SuiteInvalidScenarioPacingException extends RuntimeException {

    public SuiteInvalidScenarioPacingException(String msg) {
        super(msg);
    }
}
