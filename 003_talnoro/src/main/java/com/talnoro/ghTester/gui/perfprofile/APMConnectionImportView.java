package com.talnoro.ghTester.gui.perfprofile;

import javax.swing.JPanel;

/**
 * Swing view that a provider builds for an APMConnectionImportPresenter.
 */
public interface APMConnectionImportView {
    /**
     * Return the Java Swing panel representing the picture corresponding to this panel.
     * @return the generated panel
     */
    JPanel getImportPanel();
}
