/*
 * Connects the action editor framework to the editing panel. The panel is built lazily on the
 * first getComponent call, and any edit in it marks the editor dirty. doSave copies the panel's
 * values into the definition's properties.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.Component;

import javax.swing.JComponent;

class NetworkVirtualisationActionEditor extends AbstractActionEditor<NetworkVirtualisationActionDefinition> {

    private NetworkVirtualisationActionEditorPanel editorPanel;
    /**
     * Creates a new editor for a network virtualisation action.
     *
     * @param resource the action definition to edit.
     */
    public NetworkVirtualisationActionEditor(final NetworkVirtualisationActionDefinition resource) {
        super(resource);
    }

    @Override
    protected JComponent getComponent(final Component parent) {
        // The panel is built only once, so later calls return the same panel along with the values
        // typed into it.
        if (editorPanel == null) {
            editorPanel = new NetworkVirtualisationActionEditorPanel(getResource());
            EditNotifier.create(new EditNotifier.OnEditHandler() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onEdit() {
                    // Marks the editor as having unsaved changes, so a save and then doSave
                    // follow.
                    fireDirty();
                }
            }, editorPanel);
        }
        return editorPanel;
    }

    @Override
    public void doSave() {
        // If the editor was never shown there is no panel, and saving leaves the properties as
        // they are.
        if (editorPanel != null) {
            editorPanel.applyChanges();
        }
    }

}
