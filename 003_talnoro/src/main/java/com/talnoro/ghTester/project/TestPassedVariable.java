/*
 * Exposes whether the current test passed as TEST/PASSED by delegating to the TestTask given to
 * setTestTask; TestResultVariable reuses hasPassed for its text.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.system.SystemVariable;

public class TestPassedVariable extends SystemVariable {

    public static final String ID = "TEST/PASSED";
    private TestTask m_task;

    /**
     * With no task set, the test counts as passed.
     */
    static boolean hasPassed(TestTask task) {
        if (task == null) {
            return true;
        }
        return task.hasPassed();
    }

    public TestPassedVariable() {
        super(ID, GHMessages.TestPassedVariable_runningATest);
    }

    @Override
    public Boolean getValue() {
        return hasPassed(m_task);
    }

    public void setTestTask(TestTask testTask) {
        this.m_task = testTask;
    }
}
