package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Allows the implementing code to delegate event firing to the containing
 * panel.
 *
 */
public class ConfigurationPanel extends JPanel {

    /**
     * Listener list in registration order; contains() uses equals, so a listener equal to one
     * already added is never added twice.
     */
    private final ArrayList<ConfigurationPanelListener> m_listeners = new ArrayList<ConfigurationPanelListener>();

    /**
     * Adds a configuration listener. This will not add an already added listener.
     * 
     * @param l 
     *            the listener to add. This cannot be <code>null</code>.
     */
    public void addConfigurationPanelListener(ConfigurationPanelListener l) {
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    /**
     * Removes a configuration listener.
     * 
     * @param l 
     *            the listener to remove. This cannot be <code>null</code>.
     */
    public void removeConfigurationPanelListener(ConfigurationPanelListener l) {
        m_listeners.remove(l);
    }

    /**
     * Notifies all listeners that the data has changed.
     */
    protected void fireDataChanged() {
        // Listeners are notified in registration order. They must not add or remove listeners from
        // within dataChanged, because the ArrayList iterator is fail-fast.
        for (ConfigurationPanelListener listener : m_listeners) {
            listener.dataChanged();
        }
    }
    
}
