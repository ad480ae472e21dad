/*
 * Edits a table cell with a combo box backed by a single ResolutionLocationComboBoxModel that
 * lives as long as the editor. loadItems refills that model with the options the table model
 * offers for a row, and it must be called before the editor is shown for that row. Closing the
 * popup commits the edit and cancelling abandons it; the committed value is the combo box's
 * selected resolution.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.run.dependencies.DependencyResolution;

import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ResolutionLocationTableCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	private final DependencyTableModel tableModel;
	private final ResolutionLocationComboBoxModel model;

	public ResolutionLocationTableCellEditor(DependencyTableModel tableModel) {
		super(new JComboBox());

		this.tableModel = tableModel;
		model = new ResolutionLocationComboBoxModel();
		getComboBox().setRenderer(new ResolutionLocationListCellRenderer());
		getComboBox().setModel(model);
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

	public void loadItems(int row, DependencyResolution dependencyResolution, boolean isLocal) {

		List<DependencyResolution> locations = tableModel.getLocationOptions(row, isLocal);

		model.setLocations(locations);
	}

	@Override
	public Object getCellEditorValue() {
		// The combo box delegates to its model, so this is the model's selected
		// DependencyResolution.
		return getComboBox().getSelectedItem();
	}

	public JComboBox getComboBox() {
		return (JComboBox) getComponent();
	}

	public ResolutionLocationComboBoxModel getModel() {
		return model;
	}
}
