/*
 * Built from a JDBC ResultSet and a FormattingStrategy handed to ResultSetModel, adding lookups
 * over the model's stored JDBC type codes, a comma-separated text dump, and default names for
 * unnamed columns. SQLActionUtils converts the stored codes to A3 types and reads rows from here
 * when building messages.
 */
package com.talnoro.ghTester.resources.sql;

import com.talnoro.ghTester.datasource.TestDataSets;
import com.talnoro.ghTester.datasource.database.ResultSetModel;
import com.talnoro.type.Type;

import java.sql.ResultSet;
import java.sql.SQLException;

/** 
 * Wrapper class around the result set model.
 * Also expose some methods that aren't public in the super class.
 */ 
public class FixedResultSet extends ResultSetModel {
    /**
     * Create FixedResultSet using the supplied ResultSet.
     */
    public FixedResultSet(final ResultSet rs, FormattingStrategy formattingStrategy) throws SQLException {
        super(rs, formattingStrategy);
    }
    
    /**
     * Indexes the types array directly with a zero-based column, so an out-of-range index throws,
     * unlike getJDBCType.
     */
    public Type getColumnType(int index) {
        int type = super.types[index];
        return SQLActionUtils.convertJDBCTypeToA3Type(type);
    }

    /**
     * Emits a header line of column names, then one line per row with no trailing newline; strings
     * are quoted, line feeds stripped, and nulls print as null. Columns a,b with one row (x, 5)
     * give a,b then "x",5.
     */
    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();
        int colCount = getColumnCount();
        int rowCount = getRowCount();

        for (int col = 0; col < colCount; col++) {
            buff.append(getColumnName(col));
            if (col != colCount - 1) {
                buff.append(',');
            } else {
                buff.append('\n');
            }
        }

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                Object value = getValueAt(row, col);

                // add double quotes if string
                if ((value != null) && (value instanceof String)) {
                    value = "\"" + value + "\"";
                }

                // remove all '\n', otherwise it will not look good
                if ((value != null) 
                    && (value.toString().indexOf('\n') != -1)) {
                    value = value.toString().replaceAll("\n", "");
                }
                    
                buff.append(value);
                if (col != colCount - 1) {
                    buff.append(',');
                } 
                else {
                    if (row != rowCount - 1) {
                        buff.append('\n');
                    }
                }
            }
        }

        return buff.toString();
    }
    
    @Override
    protected String getName(String name, int i) {
        // Missing or empty names are replaced by TestDataSets' default name for position i.
        if (name == null || name.isEmpty()) {
            name = TestDataSets.getDefaultColumnName(i);
        }
        return name;
    }
    
    // calculate the column index from the column names of the model
    public int getColumnIndex(String columnName) {
        return getColumns().indexOf(columnName);
    }
        
    public int getJDBCType(int col) {
        // Returns -1 instead of throwing when col is outside 0 to columnCount-1.
        if (col >= 0 && col < getColumnCount()) {
            return super.types[col];
        }
        
        return -1;
    }
}
