/*
 * Renders list cells so that an EditableResource is shown by the name of the application-model
 * item with the same ID; any other value gets the default Swing label rendering.
 */
package com.talnoro.ghTester.filemonitor;

import com.talnoro.ghTester.gui.EditableResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class EditableResourceCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof EditableResource) {
            EditableResource c = (EditableResource) value;
            // Replacing value before the super call keeps the default selection and focus styling
            // for the name.
            value = c.getProject().getApplicationModel().getItem(c.getID()).getName();
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
