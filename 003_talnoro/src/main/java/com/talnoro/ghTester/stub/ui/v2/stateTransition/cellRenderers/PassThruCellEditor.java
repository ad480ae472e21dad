/*
 * Pass-through column editor. Editing is allowed only when the selected transition's input action
 * root has a parent whose resource is a SwitchActionDefinition with valid pass-through properties.
 * The editing component is a PassThruCellRenderer view of the value; clicking it opens an
 * OK/Cancel dialog, and OK stores the result and stops editing while Cancel cancels. The
 * properties field is shared by the editor component, its click listener and getCellEditorValue.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition.cellRenderers;

import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.passthrough.PassThroughEditorPanel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionTable;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTable;

class PassThruCellEditor extends TransitionTableDefaultCellEditor {

    private final TagDataStore store;
    /**
     * Holds the value handed to the editor, then the user-confirmed replacement;
     * getCellEditorValue returns it.
     */
    private PassThroughProperties properties;

    public PassThruCellEditor(final StateTransitionTable.TransitionTableComponent table, Project project, TagDataStore store) {
        super(table, project);
        this.store = store;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        EventHandler selectedItem = getTable().getSelectedTransition();
        if (selectedItem != null) {
            if(selectedItem.getInputAction() != null) {
                TestNodeResource resource = selectedItem.getInputAction().getRoot().getParent().getResource();
                if(resource instanceof SwitchActionDefinition) {
                    SwitchActionDefinition def = (SwitchActionDefinition)resource;
                    // This local shadows the field; it is only used for the validity test and does
                    // not change the editor's value.
                    PassThroughProperties properties = def.getPassThroughProperties();
                    if(properties.isValid()) {
                        return super.isCellEditable(anEvent);
                    }
                }

            }
        }

        return false;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {

        if(value instanceof PassThroughProperties) {
            // The no-argument renderer enables every row, so the editor looks like the rendered
            // cell; each call builds a new renderer and attaches a new listener.
            Component component = new PassThruCellRenderer().getTableCellRendererComponent(table, value, isSelected, true, row, column);
            this.properties = (PassThroughProperties)value;

            component.addMouseListener(new MouseAdapter(){
                @Override
                public void mouseClicked(MouseEvent e) {

                    // The field is read at click time, so the dialog starts from the value last
                    // given to this editor.
                    PassThroughProperties newProps = getUserConfirmedProperties(table, properties, store);

                    if(newProps != null) {
                        properties = newProps;

                        // Stopping the edit makes the table read getCellEditorValue, which now
                        // returns the confirmed properties.
                        fireEditingStopped();
                    }
                    else {
                        fireEditingCanceled();
                    }

                }
            });



            return component;
        }

        // Values that are not PassThroughProperties get no editor component.
        return null;
    }

    @Override
    public Object getCellEditorValue() {
        return properties;
    }

    /**
     * Returns the panel's applied properties only when OK is pressed; Cancel or closing the dialog
     * gives null.
     */
    private static PassThroughProperties getUserConfirmedProperties(Component parent, PassThroughProperties properties, TagDataStore store) {
        PassThroughEditorPanel panel = new PassThroughEditorPanel(properties, store);

        if(JOptionPane.showConfirmDialog(parent, panel, GHMessages.PassThroughPanel_passthroughConfiguration, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            return panel.apply();
        }
        return null;
    }
}
