/*
 * Callbacks the values table model uses to refresh the toolbar and report edits.
 */
package com.talnoro.ghTester.gui.watchsql;

import javax.swing.JTable;

public interface ValuesChangeHandler {

    void updateToolbar(JTable table);

    void setIgnoreToolbarUpdates(boolean b);

    void handleValuesModified(JTable table);

}
