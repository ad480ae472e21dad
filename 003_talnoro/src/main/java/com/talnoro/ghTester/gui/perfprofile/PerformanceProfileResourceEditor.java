/*
 * Edits a performance profile resource in a tabbed pane with a settings tab and a documentation
 * tab. getComponent creates both page providers and their tabs on every call, and doSave asks each
 * existing provider to write its changes back.
 */
package com.talnoro.ghTester.gui.perfprofile;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.resources.perfprofile.PerformanceProfileResource;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class PerformanceProfileResourceEditor extends AbstractResourceViewer<PerformanceProfileResource>{

	private PageProvider settings;
	private PageProvider docs;
	private JTabbedPane pane;

	public PerformanceProfileResourceEditor(PerformanceProfileResource resource) {
		super( resource );
	}

	@Override
	public JComponent getComponent(Component parent) {
		settings = new PerformanceProfileSettingsPanel(this);
		docs = DocumentationPanel.FACTORY.newInstance(this);
		pane = new JTabbedPane();
		pane.addTab( settings.getName(), settings.getComponent());
		pane.addTab(docs.getName(), docs.getComponent());

		return pane;
	}

	/**
	 * The null checks let a save that runs before getComponent do nothing instead of failing;
	 * settings are applied before documentation.
	 */
	@Override
	public void doSave() {
		if(settings != null) {
			settings.applyChanges();
		}
		if(docs != null) {
			docs.applyChanges();
		}
	}
}
