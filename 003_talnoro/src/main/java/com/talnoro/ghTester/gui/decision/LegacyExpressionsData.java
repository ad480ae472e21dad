/*
 * Holds a list of expression strings and a flag saying whether they combine by OR rather than AND,
 * and names LegacyExpressionsImplementation as their behaviour.
 */
package com.talnoro.ghTester.gui.decision;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LegacyExpressionsData extends DecisionPropertiesData {

    private List<String> expressions;
    private boolean orExpressions;

    public LegacyExpressionsData() {
        setOrExpressions(false);
        setExpressions(new ArrayList<String>());
    }

    public LegacyExpressionsData(List<String> expressions, boolean orExpressions) {
        // Keeps the given list itself, so changes made through the caller's reference show up here
        // too.
        this.expressions = expressions;
        this.orExpressions = orExpressions;
    }

    public LegacyExpressionsData(String expression) {
        // Collections.singletonList is immutable, so this list cannot be added to until
        // setExpressions or clone replaces it.
        this(Collections.singletonList(expression), false);
    }

    @Override
    public LegacyExpressionsData clone() {
        LegacyExpressionsData copy = (LegacyExpressionsData) super.clone();
        // super.clone shares the list reference. Copying it into a new ArrayList lets the clone be
        // edited without touching the original, and it also makes an immutable source list mutable
        // in the copy.
        copy.expressions = new ArrayList<String>(copy.expressions);
        return copy;
    }

    /**
     * @return the expressions
     */
    public List<String> getExpressions() {
        return expressions;
    }

    @Override
    public DecisionPropertiesImplementation<?> getImplementation() {
        return LegacyExpressionsImplementation.INSTANCE;
    }

    /**
     * @return the orExpressions
     */

    public boolean isOrExpressions() {
        return orExpressions;
    }

    /**
     * @param expressions the expressions to set
     */
    public void setExpressions(List<String> expressions) {
        this.expressions = expressions;
    }

    /**
     * @param orExpressions the orExpressions to set
     */
    public void setOrExpressions(boolean orExpressions) {
        this.orExpressions = orExpressions;
    }

}
