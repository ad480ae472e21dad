/*
 * Edits a table cell with a combo box of dependency resolutions for one operation. Call
 * setOperationId before editing: it swaps in a new DependencyResolutionListModel built from the
 * project, the contributor and the operation id. ResolutionListCellRenderer draws each entry.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.project.core.Project;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class ResolutionCellEditor extends DefaultCellEditor {
	private final Project m_project;
	private final MultiOperationReferenceContributor m_morc;

	public ResolutionCellEditor(Project project, MultiOperationReferenceContributor morc) {
		super(new JComboBox());
		m_project = project;
		m_morc = morc;
		getComboBox().setRenderer(new ResolutionListCellRenderer(project));
	}
	
	public void setOperationId(String operationId) {
		DependencyResolutionListModel model = new DependencyResolutionListModel(m_project, m_morc, operationId);
		getComboBox().setModel(model);
	}
	
	@Override
	public Object getCellEditorValue() {
		// Returns the selected object itself rather than its text.
		return getComboBox().getSelectedItem();
	}

	public JComboBox getComboBox() {
		return (JComboBox)getComponent();
	}

	public DependencyResolution getResolution() {
		return (DependencyResolution)getComboBox().getSelectedItem();
	}
}
