package com.talnoro.ghTester.gui.workspace.preferences;

import javax.swing.JPanel;

/**
 * An abstract interface for providing preferences editors to the main preferences editor
 *
 */
interface PreferencesEditorComponent {
    /**
     * Return the editors component
     * @return the component
     */
    JPanel getComponent();

    /**
     * Commit any or all changes to external storage
     */
    void applyChanges();
}
