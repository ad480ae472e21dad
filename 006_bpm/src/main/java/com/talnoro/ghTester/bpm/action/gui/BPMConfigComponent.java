package com.talnoro.ghTester.bpm.action.gui;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * The panel that edits the properties of a BPM step, as an {@link AbstractBPMActionEditor} shows it. It tells
 * its change listeners of every edit, so that the editor can mark itself dirty.
 */
public interface BPMConfigComponent {

    /** The component to show. */
    JComponent getComponent();

    /**
     * Commits any edit still in progress.
     *
     * @return true if every edit could be committed
     */
    boolean stopEditing();

    void addComponentChangeListener(ChangeListener listener);
}
