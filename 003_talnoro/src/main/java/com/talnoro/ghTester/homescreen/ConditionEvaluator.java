/*
 * Decides whether a condition string holds, for gating home-screen content.
 */
package com.talnoro.ghTester.homescreen;

public interface ConditionEvaluator {

    boolean evaluateCondition(String condition);

}
