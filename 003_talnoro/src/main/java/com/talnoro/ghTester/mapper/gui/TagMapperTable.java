/*
 * Table for tag mappings with single-row selection. Columns whose class is Mapping, which the
 * model reports for its data column, use the tag mapper editor and renderer. The editor gets the
 * mapper and the allowed mapping IDs.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.ghTester.mapper.Mapping;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

public class TagMapperTable extends JTable
{	
    public TagMapperTable(TagMapperTableModel model, int[] mappingIDs)
    {
		super(model);

		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDefaultEditor(Mapping.class, new TagMapperCellEditor(model.getMapper(), mappingIDs));
		setDefaultRenderer(Mapping.class, new TagMapperCellRenderer());

		this.setRowHeight(20);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled)
    {
    	super.setEnabled(enabled);
    	setCellSelectionEnabled(enabled);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
    {
        Component c = super.prepareRenderer(renderer, row, column);
        // Every rendered cell copies the table's enabled state, so cells are drawn disabled
        // whenever the table is.
        c.setEnabled(isEnabled());
        return c;
    }
}
