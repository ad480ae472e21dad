/*
 * Toolbar or menu action that appends a generated-name row through the table's model. The model is
 * cast once in the constructor, so the table must already hold an AbstractWatchSQLValuesTableModel
 * when this is built, or a ClassCastException is thrown; a model set on the table later is not
 * picked up.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class AddValueAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public  final static String ICON_PATH = "com/talnoro/ghTester/images/add.png";
    private final JTable table;
    private final AbstractWatchSQLValuesTableModel model;

    public AddValueAction(JTable table) {
        super(GHMessages.AddValueAction_add, GeneralGUIUtils.getIcon(ICON_PATH));
        this.table = table;
        this.model = (AbstractWatchSQLValuesTableModel) table.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        model.add(table);
    }
}
