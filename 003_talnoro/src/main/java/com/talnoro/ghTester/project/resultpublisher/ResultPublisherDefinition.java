package com.talnoro.ghTester.project.resultpublisher;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherEditor;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherReportSettingsEditor;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisher;
import com.talnoro.tags.TagDataStore;

/**
 * Represents a definition of a result publisher type.
 * This type can be a file publisher, email publisher etc.
 */
public interface ResultPublisherDefinition {

	/**
	 * @return the description of this result publisher definition
	 */
	public String getDescription();

	/**
	 * @return the settings for this definition
	 */
	public ResultPublisherSettings getSettings();

	/**
	 * @return newly created report settings for the result publisher
	 */
	public ResultPublisherReportSettings createReportSettings();

	/**
	 * Returns the editor for this publisher's own settings in the given project. Those settings
	 * are shared by every resource, unlike the report settings edited per resource through
	 * getReportSettingsEditor. Use getSettingsEditor to set up the publisher and
	 * getReportSettingsEditor for what one resource publishes.
	 */
	public ResultPublisherEditor getSettingsEditor(final Project project);

	/**
	 * returns an editor used for the editing of the report settings for the
	 * result publisher. This is used for editing the settings of the result
	 * publisher of a specific editable resource.
	 *
	 * @return an editor used for the editing of the report settings for the
	 *         result publisher. This is used for editing the settings of the
	 *         result publisher of a specific editable resource.
	 */
	public ResultPublisherReportSettingsEditor getReportSettingsEditor(ResultPublisherDefinition publisher, Project project, EditableResource resource, TagDataStore tagDataStore);

	/**
	 * @return returns a deep clone of this definition
	 */
	public ResultPublisherDefinition deepClone();

	/**
	 * @return returns the result publisher reponsible for publishing the
	 *         results
	 */
	public ResultPublisher getResultPublisher();

	/**
	 * @return whether this publisher definition matches another
	 */
	public abstract boolean definitionMatches(ResultPublisherDefinition defn);
}
