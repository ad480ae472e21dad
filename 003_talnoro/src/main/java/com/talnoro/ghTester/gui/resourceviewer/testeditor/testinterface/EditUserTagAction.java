/*
 * Opens a TagEditorPane edit dialog, backed by the store, for the tag selected in the table, using
 * ReSelectSelectionStrategy.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.tags.gui.components.TagTable;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.ReSelectSelectionStrategy;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

public class EditUserTagAction extends AbstractUserTagAction {

    public EditUserTagAction(TagTable table, boolean isInput) {
        super(
            new ActionAppearance.Builder()
                .name("Edit")
                .icon("com/talnoro/a3/a3GUI/images/edit.png")
                .build(),
            table, 
            ReSelectSelectionStrategy.getInstance(), 
            isInput);
    }

    @Override
    protected List<Integer> doAction(ActionEvent e) {
        // Only the row from getSelectedRow is edited, even when several rows are selected; with
        // none selected no dialog opens. No indices are returned in either case.
        String tagName = getSelectedTagName();
        if (tagName != null) {
            TagEditorPane pane = new TagEditorPane(getStore());
            pane.showEditDialog(getTable(), tagName);
        }
        
        return Collections.emptyList();
    }

}
