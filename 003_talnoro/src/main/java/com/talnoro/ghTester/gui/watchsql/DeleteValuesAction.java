/*
 * Action that deletes the table's selected rows through its model. The constructor casts
 * table.getModel() to AbstractWatchSQLValuesTableModel, so any other model type throws
 * ClassCastException, and later model replacements are not seen.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class DeleteValuesAction extends AbstractAction {
    private final JTable table;
    private final AbstractWatchSQLValuesTableModel model;

    public DeleteValuesAction(JTable table) {
        super(GHMessages.DeleteValuesAction_delete, ImageRegistry.getImage(SharedImages.DELETE_2));
        this.table = table;
        this.model = (AbstractWatchSQLValuesTableModel) table.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        model.delete(table);
    }
}
