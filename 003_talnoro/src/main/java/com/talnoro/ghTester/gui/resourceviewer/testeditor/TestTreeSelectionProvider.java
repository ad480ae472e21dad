/*
 * Publishes the test editor's tree selection as a JFace selection. Every tree selection change is
 * turned, on a later pass of the Swing event thread, into a TestEditorSelection that is built from
 * the lead path, the test definition's ID and the docked action editor if there is one. The shared
 * SelectionProviderSupport keeps the current selection and notifies the registered JFace
 * listeners.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.roots.SelectionProviderSupport;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;

class TestTreeSelectionProvider implements ISelectionProvider {
    private final SelectionProviderSupport m_selection = new SelectionProviderSupport();

    public TestTreeSelectionProvider(final TestEditor<?> editor) {
        if (editor == null) {
            throw new IllegalArgumentException(GHMessages.TestTreeSelectionProvider_cannotConstruct);
        }

        // The editor must already have a controller and a view here, since the listener attaches
        // to that tree at construction.
        final TestTree tree = editor.getController().getView();
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // The selection is built later rather than inside the event, so the lead path and
                // docking state are read after the current event has finished.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Stays null unless the action editor is docked, in which case the
                        // editor's docked instance goes into the selection.
                        ActionEditor<?> viewer = null;

                        if (TestEditorPreferencesAccessor.isActionEditorDocked()) {
                            viewer = editor.getDockedActionEditor();
                        }

                        // The editor's resource is cast to TestDefinition to take its ID, so this
                        // provider only suits editors of test definitions.
                        setSelection(TestEditorSelection.createSelectionBasedPath(tree.getSelectionPath(), viewer, ((TestDefinition) editor.getResource()).getID()));
                    }
                });
            }
        });
    }

    /*
     * ISelectionProvider implementation. Delegates to internal class for listening.
     */
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        m_selection.addSelectionChangedListener(listener);
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        m_selection.removeSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return m_selection.getSelection();
    }

    /**
     * Replaces the stored selection, and the support object notifies listeners. The tree listener
     * uses the same route.
     */
    public void setSelection(ISelection selection) {
        m_selection.setSelection(selection);
    }
}
