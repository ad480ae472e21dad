/*
 * Draws a dependency resolution in a table cell much as the list renderer does, with a
 * DependenciesUtils icon and "Live System" for live resolutions. Unlike the list renderer, it
 * shows the stub name with its extension kept.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ResolutionTableCellRenderer extends DefaultTableCellRenderer {
	private final Project m_project;

	public ResolutionTableCellRenderer(Project project) {
		m_project = project;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		DependencyResolution resolution = (DependencyResolution)value;
		
		setIcon(DependenciesUtils.getIcon(resolution));
		if (resolution.isLiveSystem()) {
			setText("Live System");
		} else {
			IApplicationItem item = m_project.getApplicationModel().getItem(resolution.getStubID());
			
			// A stub id that matches no item in the application model is shown as "<stub deleted>"
			// instead of failing.
			if (item != null) {
				String stubName = item.getName();
				setText(stubName);
			} else {
				setText("<stub deleted>");
			}
		}
		return this;
	}
}
