package com.talnoro.ghTester.gui.decision;

/**
 * Used by eval to turn each expression's result into pass or fail.
 */
public interface EvalServices {
    /** Evaluate the given native language expression into a boolean value. */
    boolean booleanValue(String expr, Object value) throws Exception;
}
