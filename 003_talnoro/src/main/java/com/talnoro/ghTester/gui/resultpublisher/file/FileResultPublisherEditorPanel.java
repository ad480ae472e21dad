/*
 * Edits the location setting of a file result publisher in a project, using a label and a
 * tag-aware text field with a Browse button, laid out in a table layout. The constructor builds
 * the UI, and building it creates the text field through getFilePath. That is why loadSettings,
 * saveSettings and isValidInput can use the field directly afterwards. Settings move in and out
 * through casts to the file publisher settings type. The Browse action writes the chosen
 * directory's absolute path back into the same field.
 */
package com.talnoro.ghTester.gui.resultpublisher.file;

import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherSettings;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.StringUtils;

public class FileResultPublisherEditorPanel extends ResultPublisherEditor {
	
	/**
	 * Created lazily by getFilePath and shared by the settings methods and the browse action.
	 */
	private ScrollingTagAwareTextField  m_filepathTF;
	
	private final Action m_browseAction = new BrowseAction();
	
	
	public FileResultPublisherEditorPanel(Project project) {
		super(project);
		// Building the layout during construction is what makes m_filepathTF non-null before any
		// settings are loaded or saved.
		X_initUI();
	}
	
	private void X_initUI() {
		// The columns are 5px gaps around a preferred-width label column and a fill-width field
		// column. There are seven preferred rows separated by 5px gaps, but only row 1 is used.
		double[][] size = new double[][]{{5,TableLayout.PREFERRED,5,TableLayout.FILL,5},
										 {5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5}};
		setLayout(new TableLayout(size));
		
		// Cells are given as "column,row": the label goes in column 1 and the path panel in column
		// 3, both in row 1.
		add(new JLabel(GHMessages.FileResultPublisherEditorPanel_location), "1,1");
		add(getFilePathPanel(), "3,1");
	}
	
	private JComponent getFilePathPanel() {
		// The nested layout gives the text field all spare width and the button its preferred
		// width, with a 5px gap column between them.
		JPanel panel = new JPanel(new TableLayout(new double[][]{{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		panel.add(getFilePath(), "0,0");
		JButton browseButton = new JButton(m_browseAction);
		panel.add(browseButton, "2,0");
		return panel;
	}


	protected ScrollingTagAwareTextField getFilePath() {
		// Creates the field only on the first call, backed by a tag data store for the editor's
		// project, so later calls return the same instance.
		if(m_filepathTF == null){
	        m_filepathTF = new ScrollingTagAwareTextField(new ProjectTagDataStore(getProject()));
	    	m_filepathTF.setToolTipText(GHMessages.FileResultPublisherEditorPanel_locationTooltip);
		}
		return m_filepathTF;
	}

	@Override
	public void loadSettings(ResultPublisherSettings pubSettings) {
		// The cast throws ClassCastException if settings of another publisher type are passed in.
		FileResultPublisherSettings settings = (FileResultPublisherSettings) pubSettings;
		m_filepathTF.setText(settings.getLocation());
	}

	@Override
	public void saveSettings(ResultPublisherSettings pubSettings) {
		FileResultPublisherSettings settings = (FileResultPublisherSettings) pubSettings;
		// Trims surrounding whitespace before storing, so "  /tmp/out  " is saved as "/tmp/out".
		settings.setLocation(m_filepathTF.getText().trim());
	}
	
	@Override
	public boolean isValidInput() {
		// Rejects empty and whitespace-only text; no trim is needed here because isNotBlank
		// already treats "   " as blank.
		return StringUtils.isNotBlank(m_filepathTF.getText());
	}
	
	private class BrowseAction extends AbstractAction {
		public BrowseAction() {
			super(GHMessages.FileResultPublisherEditorPanel_browse);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			GHFileChooser fileChooser = new GHFileChooser();
	        
	        
	        // Only directories pass this filter, and removing the accept-all filter below leaves
	        // it as the only choice.
	        fileChooser.setFileFilter(new FileFilter() {
	            @Override
	            public boolean accept(File pathname) {
	                return pathname.isDirectory();
	            }

	            @Override
	            public String getDescription() {
	                return GHMessages.FileSystemTestDataPanel_directories;
	            }
	        });
	        fileChooser.removeChoosableFileFilter(fileChooser.getAcceptAllFileFilter());
	        
	        
	        // Together with the filter, this limits the selection to directories.
	        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
	        
	        final File file;
	        
	        // Seeds the dialog from the current field text; the default file is set only when that
	        // path exists, so empty text or a path not on disk opens the chooser at its own
	        // default.
	        file = new File(getFilePath().getText());
	        
	        if(file.exists()) {
	        	fileChooser.setDefaultFile(file);
	        }
	        
	        
	        
	        // On approval the field is overwritten with the absolute path; any other result leaves
	        // the text unchanged.
	        if (fileChooser.showDialog(FileResultPublisherEditorPanel.this, GHMessages.FileResultPublisherEditorPanel_select) == JFileChooser.APPROVE_OPTION){
	            getFilePath().setText(fileChooser.getSelectedFile().getAbsolutePath());
	        }
		}
		
	}
}
