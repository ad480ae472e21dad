package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.runtime.TestTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * This class provides ways to execute a ECMAScript.
 */
public class ECMAScriptExecutor extends BaseECMAScriptExecutor {

    /**
     * Extends the scope with nothing, so scripts see only the functions, behaviour instances and
     * tags the base class adds.
     */
    public static final EvaluationEngine RHINO_ENGINE = new EvaluationEngine("Mozilla Rhino", "ECMAScript");
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void extendScriptExecutor(Context context, ScriptableObject scope, TestTask testTask) {
        // Nothing to extend.
    }
}
