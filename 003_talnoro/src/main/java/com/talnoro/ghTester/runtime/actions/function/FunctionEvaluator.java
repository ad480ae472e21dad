/*
 * Contract for objects that evaluate a function text for a test task, plus engine-name constants
 * and two prebuilt engines for the legacy expression language and Groovy.
 */
package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.script.execution.EvaluationEngine;

public interface FunctionEvaluator {

    public static final String ECMA = GHMessages.FunctionEvaluator_ecma;
    public static final String LEGACY = GHMessages.FunctionEvaluator_legacy;
    public static final String GROOVY_SCRIPTING_ENGINE = GHMessages.FunctionEvaluator_groovyScriptingEngine;
    public static final String GROOVY =  GHMessages.FunctionEvaluator_groovy;

    /**
     * The legacy engine passes the same name for both constructor arguments.
     */
    public static final EvaluationEngine LEGACY_ENGINE = new EvaluationEngine(LEGACY, LEGACY);
    public static final EvaluationEngine GROOVY_ENGINE = new EvaluationEngine(GROOVY_SCRIPTING_ENGINE, GROOVY);

    Object eval(TestTask task) throws Exception;
}
