/*
 * Holds the fixed-width settings: the ordered column definitions, the parsing type and the
 * padding-trim options. saveState writes them into a Config as attributes plus one child per
 * column, and restoreState rebuilds them from such a Config, with defaults for anything absent.
 * cloneProperties chains the two through a fresh SimpleXMLConfig to produce an independent copy
 * with new column objects.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FixedWidthProperties {

    private static final String COLUMN = "column";
	private static final String NAME = "name";
	private static final String OFFSET = "offset";
	private static final String WIDTH = "width";
    private static final String PARSING_TYPE = "parsingType";
	private static final String TRIM_CELL_PADDING = "trim";
	private static final String PADDING_CHAR = "paddingChar";
	
	private final List<FixedWidthColumn> m_columns = new ArrayList<FixedWidthColumn>();
	
	/**
	 * OffsetLength until set otherwise or restored.
	 */
	private FixedWidthConfigType m_type = FixedWidthConfigType.OffsetLength;
	
	/** Whether or not to trim any padding character from the cell data **/
	private boolean m_trimCellPadding;
	
	/** If m_trimCellPadding is true this is the char to remove from each cell **/
	private String m_cellPaddingChar = "";

	public FixedWidthProperties() {

	}
	
	

	public boolean isTrimCellPadding() {
		return m_trimCellPadding;
	}



	public void setTrimCellPadding(boolean trimCellPadding) {
		this.m_trimCellPadding = trimCellPadding;
	}



	public void setCellPaddingChar(String cellPaddingChar) {
		this.m_cellPaddingChar = cellPaddingChar;
	}



	public String getCellPaddingChar() {
		return m_cellPaddingChar;
	}



	public FixedWidthConfigType getType() {
        return m_type;
    }

    public void setType(FixedWidthConfigType type) {
        this.m_type = type;
    }

    public Collection<FixedWidthColumn> getColumns() {
        // Returns the live list, so callers that change it change these settings.
        return m_columns ;
    }
    
    public void clearColumns() {
        m_columns.clear();
    }
    
    /**
     * Appends in iteration order after any existing columns; it does not clear first.
     */
    public void addColumns(Collection<FixedWidthColumn> columns) {
        for (FixedWidthColumn col : columns) {
            m_columns.add(col);
        }
    }

    public void addColumn(FixedWidthColumn column) {
        m_columns.add(column);
    }
    
    public void removeColumn(int index) {
        m_columns.remove(index);
    }
    
    public FixedWidthColumn getColumn(int index) {
        return m_columns.get(index);
    }
    /**
     * Linear search returning the first column with that exact name, or null.
     */
    public FixedWidthColumn getColumn(String name){
    	for (FixedWidthColumn col : getColumns()) {
			if(col.getColumnName().equals(name)){
				return col;
			}
		}
    	return null;
    }

    /**
     * @return the number of columns
     */
    public int getColumnCount() {
        return m_columns.size();
    }

	public void saveState(Config config) {
	    config.set(PARSING_TYPE, getType().toString());
        config.set(PADDING_CHAR, getCellPaddingChar());
        config.set(TRIM_CELL_PADDING, isTrimCellPadding());
		for (FixedWidthColumn col : getColumns()) {
			// Each column becomes a child named column holding its name, offset and width.
			Config colConfig = config.createNew();
			colConfig.setName(COLUMN);
			config.addChild(colConfig);
			colConfig.set(NAME, col.getColumnName());
			colConfig.set(OFFSET, col.getOffset());
			colConfig.set(WIDTH, col.getWidth());
		}
	}

	public void restoreState(Config config) {
		// Existing columns are dropped first, so restoring replaces rather than merges.
		clearColumns();
		
        try {
            setType(FixedWidthConfigType.valueOf(config.getString(PARSING_TYPE, FixedWidthConfigType.OffsetLength.toString())));
        } catch (Exception e) {
            setType(FixedWidthConfigType.OffsetLength);
        }
        
        setCellPaddingChar(config.getString(PADDING_CHAR, ""));
        
        setTrimCellPadding(config.getBoolean(TRIM_CELL_PADDING, false));
		
		List<Config> columns = config.getChildrenCalled(COLUMN);
		for (Iterator<Config> iterator = columns.iterator(); iterator.hasNext();) {
			Config columnConfig = iterator.next();
			FixedWidthColumn column = new FixedWidthColumn();
			// A column missing attributes gets an empty name and zero offset and width.
			column.setColumnName(columnConfig.getString(NAME, ""));
			column.setOffset(columnConfig.getInt(OFFSET, 0));
			column.setWidth(columnConfig.getInt(WIDTH, 0));
			addColumn(column);
		}
	}
	
	public FixedWidthProperties cloneProperties() {
	    // Round-tripping through a new config copies the type, padding settings and columns and
	    // builds new column objects, so edits to the copy leave this instance alone.
	    SimpleXMLConfig config = new SimpleXMLConfig();
	    saveState(config);
	    FixedWidthProperties properties = new FixedWidthProperties();
	    properties.restoreState(config);
	    return properties;
	}
	
	 
}
