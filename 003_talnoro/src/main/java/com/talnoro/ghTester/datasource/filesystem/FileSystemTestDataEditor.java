/*
 * Shows and saves a DirectoryDataSourceDefinition in a lazily built FileSystemTestDataPanel, which
 * gets the resource's properties, this editor, the tag support and the parent component.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.tags.TagSupport;

import java.awt.Component;

import javax.swing.JComponent;

public class FileSystemTestDataEditor extends AbstractResourceViewer<DirectoryDataSourceDefinition> {
	
	private FileSystemTestDataPanel m_panel;

	private final TagSupport m_tagSupport;
	
	public FileSystemTestDataEditor(DirectoryDataSourceDefinition definition, TagSupport tagSupport) {
		super(definition);
		m_tagSupport = tagSupport;
	}
	
	@Override
	public JComponent getComponent(Component parent) {
		// The panel is built on the first call only and the same instance is returned afterwards.
		if (m_panel == null){
			m_panel = new FileSystemTestDataPanel(getResource().getProperties(), this,m_tagSupport, parent);
		}
		return m_panel;
	}

	@Override
	public void doSave() {
		// getComponent must have run before saving, because only it creates m_panel.
		m_panel.applyChanges();
	}
}
