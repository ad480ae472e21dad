/*
 * Holds the full fixed-width configuration: the definition type, the padding string, the trim flag
 * and an ordered list of FixedWidthColumn entries. saveState writes these into a Config as
 * attributes plus one "column" child per entry, and restoreState rebuilds them from such a Config.
 * cloneProperties chains the two through an in-memory SimpleXMLConfig to produce an independent
 * copy.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FixedWidthProperties
{
    private static final String COLUMN = "column";
    private static final String NAME   = "name";
	private static final String OFFSET = "offset";
	private static final String WIDTH  = "width";

    private static final String PARSING_TYPE = "parsingType";
	private static final String TRIM_CELL_PADDING = "trim";
	private static final String PADDING_CHAR = "paddingChar";

	/**
	 * Order matters: the position of each entry becomes its column index in the data set and its
	 * row in the editor table.
	 */
	private final List<FixedWidthColumn> m_columns = new ArrayList<FixedWidthColumn>();
    /**
     * Columns always hold offset and width whatever the type; the type only tells the import
     * parser how to read its numbers.
     */
    private FixedWidthConfigType m_type = FixedWidthConfigType.OffsetLength;
	private boolean m_trimCellPadding;
	private String m_cellPaddingChar = "";
	
	public boolean isTrimCellPadding()
	{
		return m_trimCellPadding;
	}

	public void setTrimCellPadding(final boolean trimCellPadding)
	{
		m_trimCellPadding = trimCellPadding;
	}

	public void setCellPaddingChar(final String cellPaddingChar)
	{
		this.m_cellPaddingChar = cellPaddingChar;
	}

	public String getCellPaddingChar()
	{
		return m_cellPaddingChar;
	}
	
    public FixedWidthConfigType getType()
    {
        return m_type;
    }

    public void setType(final FixedWidthConfigType type)
    {
        this.m_type = type;
    }

	public Collection<FixedWidthColumn> getColumns()
	{
		// Returns the live list, so callers that change it change these properties.
		return m_columns;
	}
	
	public void clearColumns()
	{
		m_columns.clear();
	}
	
	public void addColumns(final Collection<FixedWidthColumn> columns)
	{
		for (final FixedWidthColumn col : columns)
		{
			m_columns.add(col);
		}
	}
	
	public void addColumn(final FixedWidthColumn column)
	{
		m_columns.add(column);
	}
	
	public void removeColumn(int index)
	{
		m_columns.remove(index);
	}
	
    public FixedWidthColumn getColumn(int index)
    {
        return m_columns.get(index);
    }

    public FixedWidthColumn getColumn(String name)
	{
		for (final FixedWidthColumn col : getColumns())
		{
			// Linear search that returns the first column with that name, or null when none
			// matches.
			if (col.getColumnName().equals(name))
			{
				return col;
			}
		}
		return null;
	}

	public int getColumnCount()
	{
		return m_columns.size();
	}

	public void saveState(final Config config)
	{
		// The type is stored by enum name so that restoreState can map it back with valueOf.
		config.setString(PARSING_TYPE, getType().toString());
		config.setString(PADDING_CHAR, getCellPaddingChar());
		config.set(TRIM_CELL_PADDING, isTrimCellPadding());
		for (final FixedWidthColumn col : getColumns())
		{
    		final Config colConfig = config.createNew();
			colConfig.setName(COLUMN);
			config.addChild(colConfig);
    		colConfig.setString(NAME,   col.getColumnName());
    		colConfig.set(OFFSET, col.getOffset());
    		colConfig.set(WIDTH,  col.getWidth());
		}
	}
	
	public void restoreState(final Config config)
	{
		clearColumns();

        try
        {
            // An unknown or unreadable type name falls back to OffsetLength instead of failing the
            // restore.
            setType(FixedWidthConfigType.valueOf(config.getString(
                                                                PARSING_TYPE,
                                                                FixedWidthConfigType.OffsetLength
                                                                   .toString())));
        }
        catch (final Exception e)
        {
            setType(FixedWidthConfigType.OffsetLength);
        }
		setCellPaddingChar(config.getString(PADDING_CHAR, ""));
		setTrimCellPadding(config.getBoolean(TRIM_CELL_PADDING, false));
		final Iterator columns = config.getChildrenWithName_iterator(COLUMN);
		while (columns.hasNext())
		{
			final Config columnConfig = (Config) columns.next();
			final FixedWidthColumn column = new FixedWidthColumn();
			// Missing name, offset or width attributes default to empty and 0.
			column.setColumnName(columnConfig.getString(NAME, ""));
			column.setOffset(columnConfig.getInt(OFFSET, 0));
			column.setWidth(columnConfig.getInt(WIDTH, 0));
			addColumn(column);
		}
	}
	
	public FixedWidthProperties cloneProperties()
	{
		// Round-tripping through a Config gives the copy new FixedWidthColumn objects, so editing
		// the copy's columns leaves this instance unchanged.
		final SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		FixedWidthProperties properties = new FixedWidthProperties();
		properties.restoreState(config);
		return properties;
	}
}
