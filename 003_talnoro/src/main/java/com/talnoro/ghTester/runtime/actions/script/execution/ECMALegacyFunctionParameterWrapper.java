package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.expressions.Function;

/**
 * This wraps anything into a Function for its use within the legacy functions.
 */
public class ECMALegacyFunctionParameterWrapper extends Function {
    /**
     * Returned unchanged on every evaluation; the expression context is ignored.
     */
    private final Object param;

    public ECMALegacyFunctionParameterWrapper(Object param) {
        this.param = param;
    }

    @Override
    public Object evaluate(Object expressionContext) {
        return param;
    }
}
