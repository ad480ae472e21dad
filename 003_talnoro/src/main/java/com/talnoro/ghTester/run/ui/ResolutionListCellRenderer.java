/*
 * Draws one dependency resolution in a list or combo box. The default renderer first sets colours
 * and selection. The icon then comes from DependenciesUtils, and the text is either "Live System"
 * or the stub's name from the project's application model with its file extension removed.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ResolutionListCellRenderer extends DefaultListCellRenderer {
	private final Project m_project;

	public ResolutionListCellRenderer(Project project) {
		m_project = project;
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		DependencyResolution resolution = (DependencyResolution)value;
		
		setIcon(DependenciesUtils.getIcon(resolution));
		if (resolution.isLiveSystem()) {
			setText("Live System");
		} else {
			String stubName = m_project.getApplicationModel().getItem(resolution.getStubID()).getName();
			setText(FileUtilities.trimExtension(stubName));
		}
		return this;
	}
}
