/*
 * Holds one fixed-width field definition: a column name, the zero-based character offset where the
 * field starts, and its width in characters. The static factory sets all three in one call, while
 * the parser and the saved-state restore build instances through the setters instead.
 */
package com.talnoro.ghTester.testData.fixedwidth;

public class FixedWidthColumn
{
    private String m_columnName;
    private int m_offset;
    private int m_width;

    public static FixedWidthColumn createColumn(String columnName, int offset, int width)
    {
        FixedWidthColumn fixedWidthColumn = new FixedWidthColumn();
        fixedWidthColumn.setColumnName(columnName);
        fixedWidthColumn.setOffset(offset);
        fixedWidthColumn.setWidth(width);
        return fixedWidthColumn;
    }

    public String getColumnName()
    {
        return m_columnName;
    }

    public void setColumnName(String columnName)
    {
        this.m_columnName = columnName;
    }

    public int getOffset()
    {
        return m_offset;
    }

    public void setOffset(int offset)
    {
        this.m_offset = offset;
    }

    public int getWidth()
    {
        return m_width;
    }

    public void setWidth(int width)
    {
        this.m_width = width;
    }
}
