/*
 * Base for the data of one decision: each subclass names the implementation that handles it and
 * inherits a free-text intent field.
 */
package com.talnoro.ghTester.gui.decision;

/**
 * Base class for the data of a decision implementation.
 */
public abstract class DecisionPropertiesData implements Cloneable {

    private String intent;

    public abstract DecisionPropertiesImplementation<?> getImplementation();

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    @Override
    public DecisionPropertiesData clone() {
        try {
            // Shallow copy: every field, subclass fields included, is copied by reference.
            return (DecisionPropertiesData)super.clone();
        } catch(CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
