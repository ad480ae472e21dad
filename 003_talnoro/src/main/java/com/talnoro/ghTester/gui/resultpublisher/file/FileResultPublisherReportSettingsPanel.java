/*
 * Edits the prefix in a file publisher's report settings through a single tag-aware text field.
 * The field is built in the constructor, so setValue and applyTo can rely on it. Both methods cast
 * the settings to the file publisher report type. validateInput accepts any input because it
 * always returns normally.
 */
package com.talnoro.ghTester.gui.resultpublisher.file;

import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.file.FileResultPublisherReportSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.throwable.GHException;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;

public class FileResultPublisherReportSettingsPanel extends ResultPublisherReportSettingsEditor {

	private ScrollingTagAwareTextField m_subjectTF;

	public FileResultPublisherReportSettingsPanel(TagDataStore tagDataStore) {
		X_initUI(tagDataStore);
	}

	private void X_initUI(TagDataStore tagDataStore) {
		// Uses the tag data store supplied by the caller rather than building one from a project.
		m_subjectTF = new ScrollingTagAwareTextField(tagDataStore);
		m_subjectTF.setToolTipText(GHMessages.FileResultPublisherReportSettingsPanel_prefixTooltip);
		
		setLayout(new TableLayout(new double[][]{{5,TableLayout.PREFERRED,5,TableLayout.FILL,5},
												 {5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5}}));
		
		add(new JLabel(GHMessages.FileResultPublisherReportSettingsPanel_prefix), "1,1");
		add(m_subjectTF, "3,1");
	}
	
	@Override
	public void validateInput() throws GHException {
	}

	@Override
	public void applyTo(ResultPublisherReportSettings reportSettings) {
		FileResultPublisherReportSettings settings = (FileResultPublisherReportSettings) reportSettings;
		// Stores the prefix trimmed, so an empty or whitespace-only field stores an empty string.
		settings.setPrefix(m_subjectTF.getText().trim());
	}
	
	@Override
	public void setValue(ResultPublisherReportSettings reportSettings) {
		FileResultPublisherReportSettings settings = (FileResultPublisherReportSettings) reportSettings;
		m_subjectTF.setText(settings.getPrefix());
		
	}
}
