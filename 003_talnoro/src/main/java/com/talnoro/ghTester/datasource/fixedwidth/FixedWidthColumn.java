/*
 * Holds one fixed-width field definition: a name, the character offset where the field starts in a
 * line, and its width in characters. Values are stored as given, with no range checks, and
 * createColumn just runs the three setters on a new instance.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

public class FixedWidthColumn {
    private String m_columnName;
    private int m_offset;
    private int m_width;

    public static FixedWidthColumn createColumn(String name, int offset, int width) {
        FixedWidthColumn column = new FixedWidthColumn();
        column.setColumnName(name);
        column.setOffset(offset);
        column.setWidth(width);
        return column;
    }

    public String getColumnName() {
        return m_columnName;
    }

    public void setColumnName(String columnName) {
        this.m_columnName = columnName;
    }

    public int getOffset() {
        return m_offset;
    }

    public void setOffset(int offset) {
        this.m_offset = offset;
    }

    public int getWidth() {
        return m_width;
    }

    public void setWidth(int width) {
        this.m_width = width;
    }

}
