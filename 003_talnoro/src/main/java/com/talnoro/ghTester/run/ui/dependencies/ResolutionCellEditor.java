/*
 * Edits a table cell through a combo box whose list model is rebuilt for each operation, and
 * returns the selected list item rather than the raw cell value. setOperationId must run before
 * the cell is edited, because it is the only place the model is created, and both
 * getTableCellEditorComponent and getResolution read that model. Closing the popup commits the
 * edit and cancelling it abandons the edit, so a single pick ends editing without another
 * keystroke.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ResolutionCellEditor extends DefaultCellEditor {

	private final Project project;
	private final MultiOperationReferenceContributor morc;

	/**
	 * Null until setOperationId is first called; each later call replaces it with a new model
	 * rather than updating it.
	 */
	private DependencyResolutionListModel model;

	public ResolutionCellEditor(Project project, MultiOperationReferenceContributor morc) {
		super(new JComboBox());

		this.project = project;
		this.morc = morc;
		getComboBox().setRenderer(new ResolutionListCellRenderer());
		getComboBox().addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				stopCellEditing();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				cancelCellEditing();
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		// Fails if setOperationId has not yet created the model.
		model.setSelectedItem(value);

		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	public void setOperationId(String operationId) {
		model = new DependencyResolutionListModel(project, morc, operationId);
		getComboBox().setModel(model);
	}

	@Override
	public Object getCellEditorValue() {
		return getResolution();
	}

	public JComboBox getComboBox() {
		return (JComboBox) getComponent();
	}

	public DependencyResolutionListModel.DependencyResolutionListModelItem getResolution() {
		return model.getSelectedItem();
	}
}
