package com.talnoro.ghTester.gui.resourceviewer.performancetest;

/**
 * Defines a listener for configuration panels.
 * 
 *
 */
public interface ConfigurationPanelListener {

    /**
     * This invoked when the configuration has been changed.
     */
    void dataChanged();
}
