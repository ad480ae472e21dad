/*
 * Holds a component's selection listeners in the order they were added, without duplicates, and
 * gives the component two calls. fireSelectionEvent tells each listener that a selection was made,
 * and allowSelection asks the listeners before a change.
 */
package com.talnoro.ghTester.gui.wizards.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides most support needed by most implementations of a
 * <code>ISchemaWizardSelectionComponent</code>.
 */
public class ISchemaWizardSelectionComponentSupport implements ISchemaWizardSelectionComponent {

    private final List<ISchemaWizardSelectionListener> m_listeners = new ArrayList<>();

    @Override
    public void addSelectionListener(ISchemaWizardSelectionListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void removeSelectionListener(ISchemaWizardSelectionListener listener) {
        m_listeners.remove(listener);
    }

    public void fireSelectionEvent() {
        for (ISchemaWizardSelectionListener listener : m_listeners) {
            listener.selectionMade();
        }
    }

    public boolean allowSelection() {
        for (ISchemaWizardSelectionListener listener : m_listeners) {
            // Stops at the first listener that vetoes; with no listeners the change is allowed.
            if (!listener.allowNewSelection()) {
                return false;
            }
        }

        return true;
    }
}
