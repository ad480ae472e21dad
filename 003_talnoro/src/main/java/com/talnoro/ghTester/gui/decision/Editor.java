/*
 * Contract a decision editor meets: it yields edited data, body and toolbar components,
 * testability, and property-change listener registration.
 */
package com.talnoro.ghTester.gui.decision;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public interface Editor {

    DecisionPropertiesData createData();

    JComponent createBody();

    JComponent createToolbar();

    boolean isTestable();

    void addPropertyChangeListener(PropertyChangeListener arg0);

    void removePropertyChangeListener(PropertyChangeListener arg0);

}
