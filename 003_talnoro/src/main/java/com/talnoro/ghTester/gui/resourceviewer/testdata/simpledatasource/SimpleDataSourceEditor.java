/*
 * Resource viewer for file-based data source definitions that builds an EditorPanel on first
 * request and links it to the viewer. The panel's "editorpanelupdated" property change marks the
 * viewer dirty, saving pushes the panel's edits into the definition, and disposal closes the panel
 * before the viewer itself. Subclasses change the panel and the file filter through
 * createEditorPanel and getFileFilter; the default pairs the definition with a fixed-width panel
 * and accepts four delimited-text extensions.
 */
package com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource;

import com.talnoro.ghTester.datasource.file.AbstractFileDataSourceDefinition;
import com.talnoro.ghTester.datasource.file.FileDataSourceDefinition;
import com.talnoro.ghTester.datasource.fixedwidth.FixedWidthPanel;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.filechooser.FileFilter;

public class SimpleDataSourceEditor extends AbstractResourceViewer<AbstractFileDataSourceDefinition> {	

    public static String ICON_PATH = "com/talnoro/ghTester/images/RIT_48.png";

	/**
	 * Null until getComponent is first called; doSave, dispose and fireConfigurationChanged skip
	 * the panel while it is null.
	 */
	private EditorPanel<? extends AbstractFileDataSourceDefinition> m_editorPanel;

	private final TagSupport m_tagSupport;

	public SimpleDataSourceEditor(AbstractFileDataSourceDefinition definition, TagSupport ts) {
		super(definition);
		// The viewer starts in the not-dirty state; after that, only the panel's update event
		// marks it dirty.
		clearDirty();
		m_tagSupport = ts;
	}

	@Override
	public void doSave() {
		if(m_editorPanel != null){
			m_editorPanel.applyChanges();
		}
	}
	
	@Override
	public void dispose() {
		
		// First, disconnect the Test Data Viewer. If we call super's dispose
		// first, then the editor may be closed before we're completely done with
		// the resource, leading to possible NPE's when restoring state
		if (m_editorPanel != null) {
			m_editorPanel.closeDataSourcePanel();
			m_editorPanel.dispose();
		}
		
		super.dispose();
	}

	@Override
	public JComponent getComponent(Component parent) {

		if(m_editorPanel == null){
			// Built once and reused, so the parent passed on later calls has no effect on the
			// panel.
			m_editorPanel = createEditorPanel(X_getParentFrame(parent), m_tagSupport, getFileFilter());
			m_editorPanel.addPropertyChangeListener("editorpanelupdated", new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					fireDirty();
				}
			});
		}
		return m_editorPanel;
	}

	protected EditorPanel<? extends AbstractFileDataSourceDefinition> createEditorPanel(Window window,
			TagSupport tagSupport,
			FileFilter fileFilter) {
		return new EditorPanel<AbstractFileDataSourceDefinition>(window,
				tagSupport, fileFilter, (FileDataSourceDefinition) getResource(), new FixedWidthPanel(this));
	}

	public void fireConfigurationChanged(){
		if(m_editorPanel != null){
			m_editorPanel.fireConfigurationChanged();
		}
	}

	protected FileFilter getFileFilter(){
		return new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				// Directories are accepted so the chooser can move into them.
				if(pathname.isDirectory()){
					return true;
				}
				
				// Pattern.matches must cover the whole path and is case-insensitive:
				// "data/Input.CSV" matches, but "notes.csv.bak" does not.
				return Pattern.matches("(?i).*\\.(csv|tsv|dat|prn)", pathname.getPath());
			}
			
			@Override
			public String getDescription() {
				return GHMessages.SimpleDataSourceEditor_dataFiles;
			}
		};
	}

	private Window X_getParentFrame(Component parent) {
		return GeneralGUIUtils.getWindowForParent(parent);
	}
}
