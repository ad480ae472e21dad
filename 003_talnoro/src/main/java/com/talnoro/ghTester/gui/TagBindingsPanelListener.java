package com.talnoro.ghTester.gui;

/**
 * Listener definition to allow {@link TagBindingsPanel} instances to trigger
 * events.
 *
 */
public interface TagBindingsPanelListener {
    /**
     * Listen for the bindings panel to be changed in some way.
     */
    public void bindingsPanelChanged();
}
