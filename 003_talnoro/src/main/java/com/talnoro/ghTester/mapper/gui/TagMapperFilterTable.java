/*
 * Table for filter rows with single-row selection. Column 1 gets a renderer and an editor built
 * from the mapper's tag data store. The editor also receives the validate actions registered for
 * filtering data sets, plus the base directory.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.ghTester.gui.JTreeTable.cellEditors.FilterCellEditor;
import com.talnoro.tags.gui.components.TagAwareCellRenderer;

import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class TagMapperFilterTable extends JTable
{
	public TagMapperFilterTable(TagMapperFilterTableModel model, TaggedFilePathUtils.BaseDirectory baseDirectory)
	{
		super(model);

		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getColumnModel().getColumn(1).setCellRenderer(new TagAwareCellRenderer(model.getMapper().getTagDataStore()));
		// The lookup result is cast to a raw List to match the editor's parameter type.
		getColumnModel().getColumn(1).setCellEditor(new FilterCellEditor(model.getMapper().getTagDataStore(), (List) ValidateAction.SUPPORTED_ACTIONS.get(ValidateAction.ValidateActionTypes.FILTER_DATA_SET), baseDirectory));

		this.setRowHeight(25);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// setCellSelectionEnabled(true) allows both row and column selection. Enabling the table
		// therefore switches it to single-cell selection, and disabling turns selection off.
		setCellSelectionEnabled(enabled);
	}
}
