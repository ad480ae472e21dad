package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageTreeViewState;

import javax.swing.JTabbedPane;

/**
 * A BPM step panel with pages (config, filter, assert, store) that show one message: the state of its tree is
 * carried from page to page through one view model ({@link BpmMultipageChangeListener}).
 */
public interface MultipageEditor {

    JTabbedPane getTabbedPane();

    /** The filtered view of the page with that title, or null when the page has none. */
    FilteredView getFilteredTabComponent(String tabTitle);

    /** The editor of the config page. */
    MessageEditorPanel getConfigEditorComponent();

    MessageTreeViewState getFilteredViewModel();
}
