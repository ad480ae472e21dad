package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.utils.genericGUI.statepersistence.PagedComponentSerialisationPersistence;
import com.talnoro.utils.genericGUI.statepersistence.SerialisableComponent;

/**
 * Saves and restores the states of the components and the page that a {@link MultipageEditor} shows.
 */
public class BpmPagedComponentSerialisationPersistence extends PagedComponentSerialisationPersistence {

    public BpmPagedComponentSerialisationPersistence(SerialisableComponent[] components, MultipageEditor editor) {
        super(components, editor.getTabbedPane());
    }
}
