/*
 * Callback fired when a probe usage in the tree changes.
 */
package com.talnoro.ghTester.gui.resourceviewer.probetree;

public interface ProbeTreeListener {
    void valueChanged();
}
