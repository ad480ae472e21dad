/*
 * Describes the file-based result publisher to the rest of the program. Given an id, it hands out
 * fresh settings, report settings, editor panels and runtime publisher objects. Every factory
 * method below builds a new instance on each call, so callers never share these objects through
 * the definition.
 */
package com.talnoro.ghTester.project.resultpublisher.file;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.gui.resultpublisher.file.FileResultPublisherEditorPanel;
import com.talnoro.ghTester.gui.resultpublisher.file.FileResultPublisherReportSettingsPanel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.AbstractResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherSettings;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisher;
import com.talnoro.ghTester.runtime.resultpublisher.file.FileResultPublisher;
import com.talnoro.tags.TagDataStore;

public class FileResultPublisherDefinition extends AbstractResultPublisherDefinition {

	/**
	 * Read once from the message bundle when the class is initialised.
	 */
	public static final String DESCRIPTION = GHMessages.FileResultPublisherDefinition_fileResultPublisher;

	public FileResultPublisherDefinition(String id) {
		super(id);
	}

	@Override
	protected ResultPublisherSettings createSettings() {
		return new FileResultPublisherSettings();
	}

	@Override
	public ResultPublisherEditor getSettingsEditor(Project project) {
		return new FileResultPublisherEditorPanel(project);
	}

	/**
	 * The publisher, project and resource arguments are not used here; only the tag data store
	 * reaches the panel.
	 */
	@Override
	public ResultPublisherReportSettingsEditor getReportSettingsEditor(ResultPublisherDefinition publisher,
			Project project, EditableResource resource, TagDataStore tdsSource) {
		return new FileResultPublisherReportSettingsPanel(tdsSource);
	}

	@Override
	public ResultPublisherReportSettings createReportSettings() {
		return new FileResultPublisherReportSettings();
	}

	@Override
	public ResultPublisher getResultPublisher() {
		return new FileResultPublisher();
	}
}
