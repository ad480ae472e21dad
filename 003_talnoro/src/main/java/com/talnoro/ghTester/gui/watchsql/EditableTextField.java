/*
 * Tag-aware text field whose right-click menu gains an Edit entry at the top that calls the
 * supplied EditHandler's launchEditor. Everything else about the field comes from
 * TagAwareTextField.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareTextField;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class EditableTextField extends TagAwareTextField {
    private static final long serialVersionUID = 1L;
    private final EditHandler handler;

    public EditableTextField(final TagDataStore tagDataStore, EditHandler handler) {
        super(tagDataStore);
        this.handler = handler;
    }

    @SuppressWarnings("serial")
    @Override
    public JPopupMenu createRightClickMenu() {
        JPopupMenu menu = super.createRightClickMenu();
        // When the superclass gives no menu, null is returned unchanged and no Edit entry exists.
        if (menu != null) {
            AbstractAction action = new AbstractAction(GHMessages.EditableTextField_edit) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    handler.launchEditor();
                }
            };

            // Inserted at index 0 so Edit appears above the superclass's own entries.
            menu.insert(action, 0);
        }
        return menu;
    }
}
