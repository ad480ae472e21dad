package com.talnoro.ghTester.schema.wizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Support class that manages the selection listeners of a schema wizard
 * selection component.
 */
public class ISchemaWizardSelectionComponentSupport {
    
    /** The list of selection listeners */
    private final List<ISchemaWizardSelectionListener> m_listeners;
    
    /**
     * Create new support component.
     */
    public ISchemaWizardSelectionComponentSupport() {
        m_listeners = new ArrayList<ISchemaWizardSelectionListener>();
    }
    
    /**
     * Add listener for selection events.
     * 
     * @param listener The listener to be added.
     */
    public void addSelectionListener(ISchemaWizardSelectionListener listener) {
        // Adding a listener twice has no effect, so each listener is told at most once per event,
        // in the order it was added.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }
    
    /**
     * Remove listener for selection events.
     * 
     * @param listener The listener to be removed.
     */
    public void removeSelectionListener(ISchemaWizardSelectionListener listener) {
        m_listeners.remove(listener);
    }
    
    /**
     * Fire selection event to all listeners.
     */
    public void fireSelectionEvent() {
        // This walks the live ArrayList, so a listener that adds or removes listeners inside
        // selectionMade makes the iterator throw ConcurrentModificationException.
        for (Iterator<ISchemaWizardSelectionListener> iSelectionListener = m_listeners.iterator(); iSelectionListener.hasNext();) {
            ISchemaWizardSelectionListener selectionListener = iSelectionListener
                    .next();
            selectionListener.selectionMade();
        }
    }
    
    /**
     * @return true if all listeners allow a new selection.
     */
    public boolean allowSelection() {
        // Stops at the first listener that refuses, so later listeners are not asked. With no
        // listeners the answer is true.
        for (Iterator<ISchemaWizardSelectionListener> iSelectionListener = m_listeners
                .iterator(); iSelectionListener.hasNext();) {
            ISchemaWizardSelectionListener selectionListener = iSelectionListener
                    .next();
            if (!selectionListener.allowNewSelection()) {
                return false;
            }
        }
        
        return true;
    }
}
