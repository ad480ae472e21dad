/*
 * Shows a list of functions as a read-only two-column Swing table with one row per function. The
 * first column takes the function's toString and the second its getSyntax.
 */
package com.talnoro.ghTester.functions.ui;

import com.talnoro.ghTester.expressions.Function;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of the functions that tags and expressions can call: the name shown and the
 * syntax of each.
 */
class FunctionsTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<Function> functions;

    /**
     * The list is kept by reference, so row count and cells are read from it as it stands on each
     * call.
     */
    FunctionsTableModel(List<Function> functions) {
        this.functions = functions;
    }

    @Override
    public int getRowCount() {
        return functions.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? GHMessages.FunctionsTableModel_function : GHMessages.FunctionsTableModel_syntax;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Function function = functions.get(row);
        // Any column other than 0 gives the syntax, which matches the two columns that
        // getColumnCount reports.
        return column == 0 ? function.toString() : function.getSyntax();
    }
}
