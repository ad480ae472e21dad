/*
 * Action that moves the selected rows down one place through the table's model. The model is cast
 * in the constructor, so the table must already hold an AbstractWatchSQLValuesTableModel, and a
 * model swapped in later is ignored.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class MoveDownValuesAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    public  final static String ICON_PATH = "com/talnoro/ghTester/images/arrow_down_green.png";
    private final JTable table;
    private final AbstractWatchSQLValuesTableModel model;

    public MoveDownValuesAction(JTable table) {
        super(GHMessages.MoveDownValuesAction_move, GeneralGUIUtils.getIcon(ICON_PATH));
        this.table = table;
        this.model = (AbstractWatchSQLValuesTableModel) table.getModel();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        model.moveRowsDown(table);
    }

}
