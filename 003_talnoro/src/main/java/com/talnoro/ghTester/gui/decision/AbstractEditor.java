/*
 * Base for editors that report two bound properties, dirty and testable, through one
 * PropertyChangeSupport whose source is the editor; subclasses call the protected setters to
 * announce changes.
 */
package com.talnoro.ghTester.gui.decision;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class AbstractEditor implements Editor {

    public static final String PROPERTY_DIRTY = "dirty";
    public static final String PROPERTY_TESTABLE = "testable";

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private boolean testable = false;

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public boolean isTestable() {
        return testable;
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    protected void setDirty(boolean dirty) {
        // Passing !dirty as the old value makes old and new always differ, so every call reaches
        // listeners, even repeated calls with the same value.
        support.firePropertyChange(PROPERTY_DIRTY, !dirty, dirty);
    }

    protected void setTestable(boolean testable) {
        boolean before = isTestable();
        this.testable = testable;
        boolean after = isTestable();

        // PropertyChangeSupport drops events whose old and new values are equal, so listeners hear
        // only real changes of testable.
        support.firePropertyChange(PROPERTY_TESTABLE, before, after);
    }

}
