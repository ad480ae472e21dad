package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilteredView;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the pages of a {@link MultipageEditor} in step: the page being left saves the state of its message
 * tree into the editor's view model, and the page being entered loads it. The first change treats page 0 as
 * the page left.
 */
public class BpmMultipageChangeListener implements ChangeListener {

    private final MultipageEditor m_editor;
    private int m_currentSelection = 0;

    public BpmMultipageChangeListener(MultipageEditor editor) {
        m_editor = editor;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        final JTabbedPane pane = m_editor.getTabbedPane();
        final int newSelection = pane.getSelectedIndex();
        if (m_currentSelection >= 0 && m_currentSelection < pane.getTabCount()) {
            final String previous = pane.getTitleAt(m_currentSelection);
            if (MultipageConstants.CONFIG_PAGE.equals(previous)) {
                FilteredView.updateModelFromView(m_editor.getFilteredViewModel(), null, m_editor.getConfigEditorComponent().getTree());
            } else {
                final FilteredView view = m_editor.getFilteredTabComponent(previous);
                if (view != null) {
                    view.viewClosed(m_editor.getFilteredViewModel());
                }
            }
        }
        if (newSelection >= 0) {
            final String next = pane.getTitleAt(newSelection);
            if (MultipageConstants.CONFIG_PAGE.equals(next)) {
                FilteredView.updateViewFromModel(m_editor.getFilteredViewModel(), null, m_editor.getConfigEditorComponent().getTree());
            } else {
                final FilteredView view = m_editor.getFilteredTabComponent(next);
                if (view != null) {
                    view.viewSelected(m_editor.getFilteredViewModel());
                }
            }
        }
        m_currentSelection = newSelection;
    }
}
